/*
 * Shows the customers that an advertise will be sent to. onCreate reads the stored account id from
 * the "userInfo" preferences and the filter arguments (distance, gender, age) into fields. When an
 * account id exists, onCreateView builds the list view and runs ViewAdvertiseCustomerTask, which
 * posts the filters to the server on a background thread. The result comes back on the main
 * thread: a confirm dialog reports the count, and a controller is built with the list and
 * registered as the view's listeners. Without an account the controller gets null and the empty
 * text shows, and a connectivity receiver toggles the no-network header while the fragment lives.
 */
package com.elvezo.android.advertise;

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
import android.view.WindowManager;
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

public class ViewAdvCustomersFragment extends BaseFragment {

    private Activity mContext;
    public ViewAdvCustomersController yuanFriendListController;
    private ViewAdvCustomersView yuanFriendListView;
    private static List<YuanFriend> mDatas;
    /**
     * A null response sets this count to 0.
     */
    private static int advertiseCustomers = 0;
    private View listView;
    private boolean isPermissionRequested;
    private HandlerThread mThread;
    private BackgroundHandler mBackgroundHandler;
    private MenuItemView mMenuItemView;
    private MenuItemController mMenuController;
    private View mMenuView;
    private PopupWindow mMenuPopWindow;
    private NetworkReceiver mReceiver;
    private ViewAdvertiseCustomerTask mCustomerTask;
    /**
     * Of these, only ybid is read, from preferences in onCreate; an empty value skips the network
     * fetch.
     */
    private String ybid, usertype, indus, sex;
    private static SharedPreferences preferences;
    /**
     * Static filter values, overwritten by each onCreate.
     */
    private static String fateid, distance, gender, age;
    private static String sender, storefate;
    private static String viewAdvertiseCustomerUrl = "https://www.fate-app.example/fate-treasure/fate/my/vac.action";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        preferences = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        ybid = preferences.getString("ybid", "");
        // Background thread whose looper drives BackgroundHandler; onDestroy stops it with quit().
        mThread = new HandlerThread("IndexActivity");
        mThread.start();
        mBackgroundHandler = new BackgroundHandler(mThread.getLooper());
        // The drop-down menu popup is built here; within this class it is only dismissed, from
        // onResume through dismissPopWindow.
        mMenuView = getActivity().getLayoutInflater().inflate(R.layout.drop_down_menu, null);
        mMenuPopWindow = new PopupWindow(mMenuView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        mMenuItemView = new MenuItemView(mMenuView);
        mMenuItemView.initModule();
        // Without arguments every filter becomes an empty string, so onCreateView sends only the
        // account id.
        if (getArguments() == null){
            fateid = "";
            distance = "";
            gender = "";
            age = "";
        } else {
            fateid = getArguments().getString("fateid");
            distance = getArguments().getString("distance");
            gender = getArguments().getString("gender");
            age = getArguments().getString("age");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        listView = inflater.inflate(R.layout.fragment_yuanfriend_list, container, false);
        yuanFriendListView = new ViewAdvCustomersView(listView, getActivity(), this);
        yuanFriendListView.initModule();
        // Only an account id stored locally triggers the network fetch; otherwise the controller
        // is built at once with null data.
        if (!StringUtil.isEmpty(ybid)) { //本地有账号信息
            ViewAdvertiseCustomerTask viewAdvertiseCustomerTask = new ViewAdvertiseCustomerTask();
            mCustomerTask = viewAdvertiseCustomerTask;
            viewAdvertiseCustomerTask.setListener(new ViewAdvertiseCustomerTask.OnResponseListener<List<YuanFriend>>() {
                @Override
                public void onResponse(List<YuanFriend> tData) {  //获得顾客列表
                    if (tData != null){
                        advertiseCustomers = tData.size();
                    } else {
                        advertiseCustomers = 0;
                    }
                    ShowDialog dialog = new ShowDialog();
                    dialog.showConfirm(mContext, "温馨提示", "根据您设置的领取条件，本条广告将发送给以下"+advertiseCustomers+"位顾客", new ShowDialog.OnBottomClickListener() {
                        @Override
                        public void positive() {
                        }

                        @Override
                        public void negative() {}
                    }
                    );
                yuanFriendListController = new ViewAdvCustomersController(yuanFriendListView, ViewAdvCustomersFragment.this, mWidth, tData);
                yuanFriendListView.setListener(yuanFriendListController);  //设置监听
                yuanFriendListView.setItemListeners(yuanFriendListController);  //设置条目监听
                }
            });
            // The filters are sent if at least one is non-empty; for example, distance "5" with
            // empty gender and age still sends all four, so the task gets four params and adds
            // every filter key.
            if (StringUtil.isEmpty(distance) && StringUtil.isEmpty(gender) && StringUtil.isEmpty(age)){
                viewAdvertiseCustomerTask.execute(ybid);
            } else {
                viewAdvertiseCustomerTask.execute(ybid, distance, gender, age);
            }
        } else {
            yuanFriendListController = new ViewAdvCustomersController(yuanFriendListView, ViewAdvCustomersFragment.this, mWidth, null);
            yuanFriendListView.setListener(yuanFriendListController);  //设置监听
            yuanFriendListView.setItemListeners(yuanFriendListController);  //设置条目监听
        }
        // Runs in both branches. initReceiver first unregisters any earlier receiver, so repeated
        // onCreateView calls leave exactly one registered.
        initReceiver(); //初始化广播
        return listView;

    }
    /**
     * A static nested class holds no implicit reference to the fragment; results reach the
     * fragment only through the listener, which is set before execute.
     */
    static class ViewAdvertiseCustomerTask extends AsyncTask<String, String, List<YuanFriend>> {
        /**
         * Stays null unless the response holds a non-empty advcus value, so any failure returns
         * null to the listener.
         */
        private List<YuanFriend> mds;
        /**
         * 泛型参数
         * 1.AsyncTask 执行时传入的参数,以及doInBackground 的参数类型
         * 2.后台任务执行时,进行进度反馈,回调onProgressUpdate 参数类型
         * 3.后台任务执行完成后,进行结果返回,doInBackground的返回值类型
         */

        private OnResponseListener<List<YuanFriend>> listener;

        public ViewAdvertiseCustomerTask() {
        }

        public void setListener(OnResponseListener<List<YuanFriend>> listener) {
            this.listener = listener;
        }

        @Override
        protected List<YuanFriend> doInBackground(String... params) {

            Map<String, String> vparam = new HashMap<String, String>();
            vparam.put("fateid", params[0]);
            // 只传入账号时没有筛选条件
            if (params.length > 3) {
                vparam.put("distance", params[1]);
                vparam.put("gender", params[2]);
                vparam.put("age", params[3]);
            }
            // The blocking POST and JSON parse run here on the AsyncTask worker thread.
            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(vparam, "utf-8", viewAdvertiseCustomerUrl));
            try {
                // getString throws when "res" is absent, which skips parsing and leaves mds null.
                // A null resJson also ends in the catch through a NullPointerException.
                resJson.getString("res");
                String advcus = resJson.getString("advcus");
                if (!StringUtil.isEmpty(advcus)){
                    mds = JSON.parseArray(advcus, YuanFriend.class);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return mds;  //返回的数据给后面处理
        }

        @Override
        protected void onPostExecute(List<YuanFriend> tData) { //拿到返回的数据
            super.onPostExecute(tData);
            if (listener != null) {
                listener.onResponse(tData);
            }
        }

        public interface OnResponseListener<T> {
            void onResponse(T tData);
        }

    }

    /**
     * Puts the four values into the arguments bundle that onCreate reads back.
     */
    public static ViewAdvCustomersFragment newIndusInstance(String fateid, String distance, String gender, String age) {
        Bundle args = new Bundle();
        args.putString("fateid", fateid);
        args.putString("distance", distance);
        args.putString("gender", gender);
        args.putString("age", age);
        ViewAdvCustomersFragment vacf = new ViewAdvCustomersFragment();
        vacf.setArguments(args);
        return vacf;
    }

    /**
     * 初始化广播接收器，监听网络变化
     */
    private void initReceiver() { //初始化广播接收器，监听网络变化
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        mReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, filter);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any menu popup still showing when the fragment returns to the foreground.
        dismissPopWindow();
    }

    /**
     * 隐藏菜单栏
     */
    public void dismissPopWindow() {
        if (mMenuPopWindow.isShowing()) {
           mMenuPopWindow.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Once the task is cancelled, AsyncTask delivers its result to onCancelled instead of
        // onPostExecute, so the listener does not run against a destroyed view.
        if (mCustomerTask != null) {
            mCustomerTask.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Stops the background looper; the receiver from initReceiver is released on the next
        // line.
        mThread.quit();
        mContext.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) { //监听网络变化 设置提示
            // A null active network means no connection: the header's offline icon and hint are
            // then shown, and hidden otherwise.
            if(intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeInfo = manager.getActiveNetworkInfo();
                if (activeInfo == null){
                    yuanFriendListView.showHeaderView();
                } else {
                    yuanFriendListView.dismissHeaderView();
                }
            }
        }
    }

    /**
     * Handler on the background looper; every message falls to the default case and is ignored.
     */
    private class BackgroundHandler extends Handler {

        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    }

}
