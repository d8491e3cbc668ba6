/*
 * Shows a list of friend entries for the signed-in user. onCreate reads the stored user id and any
 * filter arguments. onCreateView builds the list view and, when an id exists, starts
 * GetMyYuanFriendTask to post the id and filters to the server. The task hands its result back on
 * the main thread to a listener, which builds the list controller and wires it into the view as
 * click and item listener. A connectivity receiver registered with the view toggles the view's
 * offline hint, and onDestroy unregisters it and stops the background thread started in onCreate.
 */
package com.elvezo.android.my;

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

public class SendTransLinkdiscListFragment extends BaseFragment {
    private Activity mContext;
    private View listView;
    public SendTransLinkdiscListController yuanFriendListController;
    private SendTransLinkdiscListView yuanFriendListView;
    private PopupWindow mMenuPopWindow;
    private MenuItemView mMenuItemView;
    private MenuItemController mMenuController;
    private View mMenuView;
    private BackgroundHandler mBackgroundHandler;
    private boolean isPermissionRequested;
    private HandlerThread mThread;
    private NetworkReceiver mReceiver;
    /**
     * Filter values read back from the arguments bundle. Each is the empty string when no
     * arguments were set, and null when arguments exist but lack that key, since Bundle.getString
     * returns null for a missing key.
     */
    private String indus,usertype,sex,storefate;
    private static List<YuanFriend> mDatas;
    private static SharedPreferences preferences;
    private static String getYfsUrl = "https://www.fate-service.example/fate-treasure/fate/yuan/gyf.action";
    /**
     * Static, so it is shared by all instances; RecieveMyYuanBagsTask sets it from the response's
     * sender field.
     */
    private static String sender;
    private static String recieveYuanBagsUrl = "https://www.fate-service.example/fate-treasure/fate/my/recieveredbag.action";
    /**
     * User id read from preferences in onCreate; when it is empty, onCreateView builds the
     * controller without contacting the server.
     */
    private String ybid = "";

    public SendTransLinkdiscListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The static field is reassigned on every onCreate, so all instances end up sharing the
        // last one read.
        preferences = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        ybid = preferences.getString("ybid","");
        // The handler below runs on this thread's looper, so its messages are handled off the main
        // thread; onDestroy quits the thread.
        mThread = new HandlerThread("IndexActivity");
        mThread.start();
        mBackgroundHandler = new BackgroundHandler(mThread.getLooper());
        mMenuView = getActivity().getLayoutInflater().inflate(R.layout.drop_down_menu, null);
        // The last argument makes the popup focusable, so while it is shown it takes touch and key
        // input; onResume dismisses it.
        mMenuPopWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMenuItemView = new MenuItemView(mMenuView);
        mMenuItemView.initModule();
        // Without arguments every filter becomes the empty string, so the emptiness checks in
        // onCreateView treat the instance as unfiltered.
        if(getArguments()==null){
            indus = "";
            usertype = "";
            sex = "";
            storefate = "";
        }else{
            indus = getArguments().getString("indus");
            usertype = getArguments().getString("usertype");
            sex = getArguments().getString("sex");
            storefate = getArguments().getString("storefate");
        }
    }

    /**
     * Puts only the indus key in the arguments, so onCreate reads null for the other filters.
     */
    public static SendTransLinkdiscListFragment newIndusInstance(String indus) {
        Bundle bundle = new Bundle();
        bundle.putString("indus",indus);
        SendTransLinkdiscListFragment ysl = new SendTransLinkdiscListFragment();
        ysl.setArguments(bundle);
        return ysl;
    }

    /**
     * Same as newIndusInstance but also stores storefate as "y", which onCreateView passes as the
     * fifth task parameter.
     */
    public static SendTransLinkdiscListFragment newStoreIndusInstance(String indus) {
        Bundle bundle = new Bundle();
        bundle.putString("indus",indus);
        bundle.putString("storefate","y");
        SendTransLinkdiscListFragment ysl = new SendTransLinkdiscListFragment();
        ysl.setArguments(bundle);
        return ysl;
    }

    public static SendTransLinkdiscListFragment newUserTypeInstance(String usertype) {
        Bundle bundle = new Bundle();
        bundle.putString("usertype",usertype);
        SendTransLinkdiscListFragment ysl = new SendTransLinkdiscListFragment();
        ysl.setArguments(bundle);
        return ysl;
    }

    public static SendTransLinkdiscListFragment newSexTypeInstance(String sex) {
        Bundle bundle = new Bundle();
        bundle.putString("sex",sex);
        SendTransLinkdiscListFragment ysl = new SendTransLinkdiscListFragment();
        ysl.setArguments(bundle);
        return ysl;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        listView = inflater.inflate(R.layout.fragment_yuanfriend_list, container, false);
        yuanFriendListView = new SendTransLinkdiscListView(listView, getActivity(),this);
        yuanFriendListView.initModule();
        // With no stored id, the else branch builds the controller at once with a null list
        // instead of querying the server.
        if (!StringUtil.isEmpty(ybid)) {
            GetMyYuanFriendTask yftask = new GetMyYuanFriendTask();
            yftask.setListener(new GetMyYuanFriendTask.OnResponseListener<List<YuanFriend>>() {
                @Override
                public void onResponse(List<YuanFriend> yuanFriendList) {
                    // Runs on the main thread through onPostExecute. yuanFriendList is null when
                    // the response's yfs value is empty or when reading or parsing the response
                    // throws.
                    yuanFriendListController = new SendTransLinkdiscListController(yuanFriendListView, SendTransLinkdiscListFragment.this, mWidth, yuanFriendList);
                    yuanFriendListView.setListener(yuanFriendListController);
                    yuanFriendListView.setItemListeners(yuanFriendListController);
                }
            });
            // With no filters only the id is passed, so doInBackground sees one parameter and adds
            // no filter keys. Otherwise five positional values are passed: id, indus, usertype,
            // sex and storefate, with unused slots empty. For example, newSexTypeInstance("f")
            // leads to execute(ybid, "", "", "f", "").
            if (StringUtil.isEmpty(indus)&&StringUtil.isEmpty(usertype)&&StringUtil.isEmpty(sex)){
                yftask.execute(ybid);
            } else {
                if (!StringUtil.isEmpty(indus)){
                    if (!StringUtil.isEmpty(storefate)){
                        yftask.execute(ybid,indus,"","",storefate);
                    }else{
                        yftask.execute(ybid,indus,"","","");
                    }
                }
                if (!StringUtil.isEmpty(usertype)) yftask.execute(ybid,"",usertype,"","");
                if (!StringUtil.isEmpty(sex)) yftask.execute(ybid,"","",sex,"");
            }
        } else {
            yuanFriendListController = new SendTransLinkdiscListController(yuanFriendListView, this, mWidth, null);
            yuanFriendListView.setListener(yuanFriendListController);
            yuanFriendListView.setItemListeners(yuanFriendListController);
        }
        initReceiver();
        return listView;
    }

    /**
     * Unregisters any earlier receiver before registering a new one, so recreating the view does
     * not leave two receivers registered on the activity.
     */
    private void initReceiver() {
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
        // Closes the drop-down menu if it was still showing when the fragment returns to the
        // foreground.
        dismissPopWindow();
    }

    public void dismissPopWindow() {
        if (mMenuPopWindow.isShowing()) {
            mMenuPopWindow.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        mContext.unregisterReceiver(mReceiver);
        mThread.quit();
        super.onDestroy();
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, which shows the offline hint in
     * the list header; any active network hides it again.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info == null) {
                    yuanFriendListView.showHeaderView();
                } else {
                    yuanFriendListView.dismissHeaderView();
                }
            }
        }
    }

    /**
     * Its switch has only a default case, so every message falls through without action.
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

    /**
     * Static nested, so the task holds no reference to the fragment; its result reaches the
     * fragment only through the listener.
     */
    static class GetMyYuanFriendTask extends AsyncTask<String, String, List<YuanFriend>> {
        private OnResponseListener<List<YuanFriend>> listener;
        private List<YuanFriend> yfs;

        public void setListener(OnResponseListener<List<YuanFriend>> listener) {
            this.listener = listener;
        }

        @Override
        protected List<YuanFriend> doInBackground(String... params) {
            // params[0] is always sent. params.length > 1 guards indexes 1 to 4, so callers pass
            // either one value or exactly five.
            Map<String, String> param = new HashMap<>();
            param.put("ybid0429039",params[0]);
            if (params.length>1){
                if (!StringUtil.isEmpty(params[1])) param.put("indus0429039",params[1]);
                if (!StringUtil.isEmpty(params[2])) param.put("usertype0429039",params[2]);
                // A sex value of "notset" is treated like an empty one and not sent.
                if (!StringUtil.isEmpty(params[3])&&!"notset".equals(params[3])) param.put("sex0429039",params[3]);
                if (!StringUtil.isEmpty(params[4])) param.put("storefate0429039",params[4]);
            }
            String res = InterfaceUtils.submitPostData(param, "utf-8", getYfsUrl);
            JSONObject jo = InterfaceUtils.parseEasyJson(res);
            try {
                // The res value is read only so that a response without it throws here and skips
                // the list parse. Any exception leaves yfs null.
                jo.getString("res");
                String yfsall = jo.getString("yfs");
                if (!StringUtil.isEmpty(yfsall)) yfs = JSON.parseArray(yfsall,YuanFriend.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return yfs;
        }

        @Override
        protected void onPostExecute(List<YuanFriend> result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onResponse(result);
            }
        }

        public interface OnResponseListener<T> {
            void onResponse(T t);
        }
    }

    /**
     * Posts a single id and returns the response's res string, also storing its sender in the
     * static sender field. If res is missing, the exception leaves the result null and sender
     * unchanged.
     */
    static class RecieveMyYuanBagsTask extends AsyncTask<String, String, String> {
        private OnResponseListener<String> listener;
        private String yfs;

        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            param.put("fateidr710m",params[0]);
            String res = InterfaceUtils.submitPostData(param, "utf-8", recieveYuanBagsUrl);
            JSONObject jo = InterfaceUtils.parseEasyJson(res);
            try {
                yfs = jo.getString("res");
                sender = jo.getString("sender");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return yfs;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (listener != null) {
                listener.onResponse(result);
            }
        }

        public interface OnResponseListener<T> {
            void onResponse(T t);
        }
    }
}
