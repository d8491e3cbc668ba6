/*
 * Shows the recommended-friends list. onCreate reads the stored user id, inflates the layout once
 * and wraps it in RecomFriendListView. It also starts a background HandlerThread, prepares the
 * drop-down popup, registers a connectivity receiver and reads the usertype argument. onCreateView
 * starts a red-bag claim task, which shows a confirmation dialog on "success". onVisible runs when
 * the fragment is or becomes visible: it fetches the list when a user id exists, then installs a
 * fresh controller as adapter owner and item listener. The connectivity receiver toggles the
 * disconnected hint in the list header, and onDestroy unregisters the receiver and quits the
 * thread.
 */
package com.elvezo.android.recom;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.elvezo.android.R;
import com.elvezo.android.yuan.YuanFriend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiguang.chat.activity.fragment.BaseFragment;
import jiguang.chat.controller.MenuItemController;
import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.view.MenuItemView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import tools.InterfaceUtils;

import uitls.ShowDialog;

/**
 * 推荐缘友列表，使用ListView实现，
 * 有用户ID时调用后台接口查询推荐缘友。
 */
public class RecomFriendListFragment extends BaseFragment {

    private static List<YuanFriend> mDatas;
    private Activity mContext;
    private View listView;
    private RecomFriendListView yuanFriendListView;
    private RecomFriendListController yuanFriendListController;

    private PopupWindow mMenuPopWindow;
    private View mMenuView;
    private MenuItemView mMenuItemView;
    private MenuItemController mMenuController;

    private HandlerThread mThread;
    private BackgroundHandler mBackgroundHandler;
    private NetworkReceiver mReceiver;
    private boolean isPermissionRequested;
    /**
     * Static, so it is shared by every instance of this fragment; each onCreate reassigns it.
     */
    private static SharedPreferences preferences;
    /**
     * Holds "" when no id is stored. onVisible then skips the network fetch.
     */
    private String ybid;
    //url地址
    private static String getRecomUrl = "https://www.api-host.example/fate-treasure/fate/yuan/grecom.action";
    //领取缘友红包的接口地址
    private static String recieveYuanBagsUrl = "https://www.api-host.example/fate-treasure/fate/my/recieveredbag.action";
    private static String sender;
    /**
     * Set from the arguments, or "" when there are none. It is passed as the second fetch
     * parameter and as the controller's store flag.
     */
    private String usertype;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        preferences = mContext.getSharedPreferences("userInfo", mContext.MODE_PRIVATE);
        //从本地存储获取用户ID
        ybid = preferences.getString("ybid", "");
        // Inflating against the activity_index container gives the root proper layout params.
        // attachToRoot false leaves the view unattached, and onCreateView returns it.
        listView = getActivity().getLayoutInflater().inflate(R.layout.fragment_yuanfriend_list,
                (ViewGroup) getActivity().findViewById(R.id.activity_index), false);
        yuanFriendListView = new RecomFriendListView(listView, getActivity(), this);
        // initModule must run before onVisible or the network receiver fire, because both use the
        // header and list views it looks up.
        yuanFriendListView.initModule();

        // getLooper() waits until the started thread has prepared its looper. onDestroy quits this
        // thread.
        mThread = new HandlerThread("IndexActivity");
        mThread.start();
        mBackgroundHandler = new BackgroundHandler(mThread.getLooper());

        //初始化下拉menu
        mMenuView = getActivity().getLayoutInflater().inflate(R.layout.drop_down_menu, null);
        mMenuPopWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMenuItemView = new MenuItemView(mMenuView);
        //初始化下拉弹窗的布局的控件
        mMenuItemView.initModule();
        //初始化广播接收器
        initReceiver();
        //接收消息 usertype
        if (getArguments() == null) {
            usertype="";
        } else {
            usertype = getArguments().getString("usertype");
        }
        // setUserVisibleHint can arrive before onCreate, while yuanFriendListView is still null,
        // and is then ignored. This check loads the list in that case.
        if (getUserVisibleHint()) {
            onVisible();
        }

    }

    public static RecomFriendListFragment newInstance(String usertype, String ct) {
        final Bundle args = new Bundle();
        args.putString("usertype", usertype);
        args.putString("ct", ct);
        final RecomFriendListFragment fragment = new RecomFriendListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //领取缘友红包（step1）
        RecieveMyYuanBagsTask recieveMyYuanBagsTask = new RecieveMyYuanBagsTask();
        recieveMyYuanBagsTask.setListener(new RecieveMyYuanBagsTask.OnResponseListener<String>() {
            @Override
            public void onResponse(String res) {
                // sender is set from this task's response in onPostExecute, just before this
                // listener runs, so the dialog text uses this response's sender.
                if ("success".equals(res)) {
                    ShowDialog showDialog = new ShowDialog();
                    //显示领取红包成功（step3）
                    showDialog.showConfirm(mContext, "缘友红包", "恭喜！缘友【" + sender + "】发来的红包已存入您的小金库",
                            new ShowDialog.OnBottomClickListener() {
                                @Override
                                public void positive() {

                                }

                                @Override
                                public void negative() {

                                }

                            });
                }
            }
        });
        recieveMyYuanBagsTask.execute(ybid);

        // listView is inflated once in onCreate and returned again each time the view is
        // recreated. If it still sits in an old parent, it is detached first; adding a view that
        // already has a parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) listView.getParent();

        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return listView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check skips hints that arrive before onCreate has built the view wrapper.
        if (this.getUserVisibleHint() && yuanFriendListView != null) {
            onVisible();
        }
    }

    /**
     * This may run each time the fragment becomes visible. Each run starts a new fetch and
     * replaces the controller, its adapter and the listeners.
     */
    protected void onVisible() {
        //加载列表(step2)
        if(!StringUtil.isEmpty(ybid)) {
            GetMyYuanFriendTask getMyYuanFriendTask = new GetMyYuanFriendTask();
            getMyYuanFriendTask.setListener(new GetMyYuanFriendTask.OnResponseListener<List<YuanFriend>>() {
                @Override
                public void onResponse(List<YuanFriend> list) {
                    // Runs on the main thread from onPostExecute. The list is null when the
                    // request or parsing failed, and the controller then shows the empty-state
                    // text.
                    yuanFriendListController = new RecomFriendListController(yuanFriendListView,
                            RecomFriendListFragment.this, mWidth, list, usertype, "f", ybid);
                    yuanFriendListView.setListener(yuanFriendListController);
                    yuanFriendListView.setItemListeners(yuanFriendListController);
                }
            });
            // The argument order matches doInBackground: params[0] is the user id and params[1] is
            // the usertype.
            getMyYuanFriendTask.execute(ybid,usertype);
        }else {
            // With no stored id, no request is made, and a null list gives the empty-state text
            // right away.
            yuanFriendListController = new RecomFriendListController(yuanFriendListView,
                    RecomFriendListFragment.this, mWidth, null, usertype, "f", ybid);
            yuanFriendListView.setListener(yuanFriendListController);
            yuanFriendListView.setItemListeners(yuanFriendListController);
        }
    }

    private void initReceiver() {
        mReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy.
        mContext.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        dismissPopWindow();
    }

    public void dismissPopWindow() {
        // Needs the popup created in onCreate; calling this earlier would hit a null field.
        if (mMenuPopWindow.isShowing()) {
            mMenuPopWindow.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        mContext.unregisterReceiver(mReceiver);
        // quit() stops the looper and discards any messages still queued on the background
        // handler.
        mThread.quit();
        super.onDestroy();
    }

    /**
     * Handles messages on mThread's looper, not on the main thread.
     */
    private class BackgroundHandler extends Handler {
        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.what;
        }
    }

    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores null intents and any action other than a connectivity change.
            if (intent == null || !intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }

            ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // A null active network shows the disconnected icon and hint in the list header; any
            // active network hides them.
            if (info == null) {
                yuanFriendListView.showHeaderView();
            } else {
                yuanFriendListView.dismissHeaderView();
            }
        }
    }


    /**
     * Takes the user id and usertype, POSTs them to the recommendation endpoint, and parses the
     * "yfs" JSON array into YuanFriend objects with fastjson.
     */
    static class GetMyYuanFriendTask extends android.os.AsyncTask<String, String, List<YuanFriend>> {
        private List<YuanFriend> yfs;
        private OnResponseListener<List<YuanFriend>> listener;   // 声明回调接口对象

        /**
         * 默认的构造函数
         */
        public GetMyYuanFriendTask() {

        }

        //设置回调接口
        public void setListener(OnResponseListener<List<YuanFriend>> listener) {
            this.listener = listener;
        }


        @Override
        protected List<YuanFriend> doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("ybid745ru", params[0]);
            param.put("usertype",params[1]);
            String jsonStr = InterfaceUtils.submitPostData(param, "utf-8", getRecomUrl);
            JSONObject resJson = InterfaceUtils.parseEasyJson(jsonStr);
            try {
                // The value is discarded, but a missing "res" still throws, which skips the list
                // parsing.
                resJson.getString("res");
                String yfsall = resJson.getString("yfs");
                // An empty "yfs" string leaves yfs null, so the listener receives null rather than
                // an empty list.
                if (!StringUtil.isEmpty(yfsall)) {
                    yfs = JSON.parseArray(yfsall, YuanFriend.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return yfs;
        }

        @Override
        protected void onPostExecute(List<YuanFriend> list) {
            super.onPostExecute(list);
            if (listener != null) {
                listener.onResponse(list);// 业务执行完成后调用回调接口
            }
        }

        // 自定义回调接口
        public interface OnResponseListener<T> {
            void onResponse(T result);
        }
    }

    /**
     * Claims pending red bags for the id in params[0]. It returns the response's "res" value, or
     * null on failure; null never equals "success", so no dialog is shown.
     */
    static class RecieveMyYuanBagsTask extends AsyncTask<String, String, String> {
        private String yfs;
        private String taskSender;
        private OnResponseListener<String> listener;   // 声明回调接口对象

        /**
         * 默认的构造函数
         */
        public RecieveMyYuanBagsTask() {

        }

        //设置回调接口
        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }


        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("fateidr710m", params[0]);
            String jsonStr = InterfaceUtils.submitPostData(param, "utf-8", recieveYuanBagsUrl);
            JSONObject resJson = InterfaceUtils.parseEasyJson(jsonStr);
            try {
                yfs = resJson.getString("res");
                // Each task keeps its own sender; onPostExecute copies it to the static field on
                // the main thread just before the fragment's listener reads it for the dialog.
                taskSender = resJson.getString("sender");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return yfs;
        }

        @Override
        protected void onPostExecute(String list) {
            super.onPostExecute(list);
            sender = taskSender;
            if (listener != null) {
                listener.onResponse(list);// 业务执行完成后调用回调接口
            }
        }

        // 自定义回调接口
        public interface OnResponseListener<T> {
            void onResponse(T result);
        }
    }

}
