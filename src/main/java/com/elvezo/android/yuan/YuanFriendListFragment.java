/*
 * Loads the signed-in user's YuanFriend list from a server and hands it to a
 * YuanFriendListController that drives the list screen. Whenever the view is created, it also
 * posts a claim for pending red-envelope bags and shows a confirm dialog on success. onCreate
 * reads the user id from the "userInfo" preferences, builds the view wrapper and reads the filter
 * arguments set by the static factory methods. setUserVisibleHint then triggers onVisible, which
 * runs the filtered friend request, deferring it until onCreate has run. A connectivity receiver
 * registered in onCreate toggles the disconnected header, and onDestroy unregisters it and stops
 * the handler thread.
 */
package com.elvezo.android.yuan;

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

public class YuanFriendListFragment extends BaseFragment {
    private boolean isPermissionRequested;
    /**
     * Set when the fragment becomes visible before onCreate has built yuanFriendListView; onCreate
     * checks it and replays onVisible then.
     */
    private boolean mVisibleBeforeCreate;
    private View listView;
    private YuanFriendListView yuanFriendListView;
    private YuanFriendListController yuanFriendListController;
    private MenuItemView mMenuItemView;
    private View mMenuView;
    private PopupWindow mMenuPopWindow;
    private MenuItemController mMenuController;
    private NetworkReceiver mReceiver;
    private Activity mContext;
    private HandlerThread mThread;
    private BackgroundHandler mBackgroundHandler;
    /**
     * POST endpoint for the friend list, read by GetMyYuanFriendTask, which is static and so can
     * only use static fields.
     */
    private static String getYfsUrl = "https://api.example/fate-treasure/fate/yuan/gyf.action";

    private static String recieveYuanBagsUrl = "https://api.example/fate-treasure/fate/my/recieveredbag.action";

    /**
     * User id from preferences, or "" when none is stored; onVisible treats an empty value as the
     * signed-out case and sends no request.
     */
    private String ybid;

    /**
     * Filter values copied from the arguments Bundle; keys a factory method did not set come back
     * null from Bundle.getString, and all become "" when there are no arguments.
     */
    private String indus;
    private String usertype;
    private String sex;
    private String storefate;
    private String concernType;
    private String taFate;
    private static List<YuanFriend> mDatas;
    /**
     * Static, so it is shared by every instance and reassigned by each onCreate.
     */
    private static SharedPreferences preferences;
    /**
     * Written by RecieveMyYuanBagsTask on its background thread and read in the success dialog
     * after onPostExecute has delivered the result on the UI thread.
     */
    private static String sender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mContext = this.mContext;
        preferences = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        ybid = preferences.getString("ybid", "");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The container is passed only for layout params (attachToRoot is false); the same view
        // object is kept and returned by every onCreateView call.
        listView = inflater.inflate(R.layout.fragment_yuanfriend_list, (ViewGroup)getActivity().findViewById(R.id.activity_index), false);
        yuanFriendListView = new YuanFriendListView(listView, getActivity(), this);
        yuanFriendListView.initModule();
        // Looper thread for BackgroundHandler; it is quit in onDestroy.
        mThread = new HandlerThread("IndexActivity");
        mThread.start();
        mBackgroundHandler = new BackgroundHandler(mThread.getLooper());
        mMenuView = getActivity().getLayoutInflater().inflate(R.layout.drop_down_menu, null);
        mMenuPopWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMenuItemView = new MenuItemView(mMenuView);
        mMenuItemView.initModule();
        // Registers on the activity, so it must stay paired with the unregisterReceiver call in
        // onDestroy.
        initReceiver();
        // Without arguments every filter is "", so onVisible takes the unfiltered single-argument
        // request path.
        if (getArguments() == null){
            indus = "";
            usertype = "";
            sex = "";
            storefate = "";
            concernType = "";
            taFate = "";
        }else {
            indus = getArguments().getString("indus");
            usertype = getArguments().getString("usertype");
            sex = getArguments().getString("sex");
            storefate = getArguments().getString("storefate");
            concernType = getArguments().getString("ct");
            taFate = getArguments().getString("single");
        }

        if (mVisibleBeforeCreate && getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A new claim request is sent each time the view is created, for example when the fragment
        // comes back from the back stack.
        RecieveMyYuanBagsTask recieveMyYuanBagsTask = new RecieveMyYuanBagsTask();
        recieveMyYuanBagsTask.setListener(new RecieveMyYuanBagsTask.OnResponseListener<String>(){
            @Override
            public void onResponse(String list) {
                // Only the exact server value "success" shows the dialog; a null result from a
                // failed parse is ignored.
                if ("success".equals(list)){
                    //若领取成功
                    ShowDialog showDialog = new ShowDialog();
                    showDialog.showConfirm(mContext, "缘友红包", "恭喜！缘友【"+sender+"】发来的红包已存入您的小金库", new ShowDialog.OnBottomClickListener() {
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

        // listView outlives view recreation and may still be attached to the old container;
        // detaching it prevents the "child already has a parent" error when it is returned again.
        // removeAllViewsInLayout clears every child of that parent, not only this view.
        ViewGroup parent = (ViewGroup) listView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        return listView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreate, when yuanFriendListView is still null, so the
        // request is postponed through mVisibleBeforeCreate.
        if (getUserVisibleHint()) {
            if (yuanFriendListView == null) {
                mVisibleBeforeCreate = true;
            } else {
                onVisible();
            }
        }
    }

    /**
     * Runs on every visible hint, so each visit builds a new task and a new controller.
     */
    protected void onVisible(){
        if (!StringUtil.isEmpty(ybid)){
            //若登录用户
            GetMyYuanFriendTask getMyYuanFriendTask = new GetMyYuanFriendTask();
            getMyYuanFriendTask.setListener(new GetMyYuanFriendTask.OnResponseListener<List<YuanFriend>>(){
                @Override
                public void onResponse(List<YuanFriend> yfs) {

                    // storefate is "y" only from newStoreIndusInstance; usertype is switched to
                    // "s" after the request was sent, so the server sees indus and storefate while
                    // the controller sees type "s".
                    if ("y".equals(storefate)){
                        usertype = "s";
                    }
                    yuanFriendListController = new YuanFriendListController(yuanFriendListView, YuanFriendListFragment.this, mWidth, yfs, usertype, concernType, indus, taFate);
                    yuanFriendListView.setListener(yuanFriendListController);
                    yuanFriendListView.setItemListeners(yuanFriendListController);
                }
            });
            // Each factory method sets at most one of indus, usertype and sex, and a store-industry
            // reply also sets usertype, so usertype is an else-if: a task executes only once.
            if (StringUtil.isEmpty(indus) && StringUtil.isEmpty(usertype) && StringUtil.isEmpty(sex)){
                //若行业、类型、性别筛选条件为空则default
                getMyYuanFriendTask.execute(ybid);

            }else {
                //若有筛选条件则加入筛选条件
                if (!StringUtil.isEmpty(indus)){
                    // Example: newStoreIndusInstance("A", ct) leads to execute(ybid, "A", "", "",
                    // "y").
                    if (!StringUtil.isEmpty(storefate)){
                        getMyYuanFriendTask.execute(ybid, indus, "", "", storefate);

                    }else {
                        getMyYuanFriendTask.execute(ybid, indus, "", "", "");

                    }
                }

                else if (!StringUtil.isEmpty(usertype)){

                    getMyYuanFriendTask.execute(ybid, "", usertype, "", "");

                }
                // A sex filter from newSexTypeInstance sends the id plus the sex at index 3.
                if (!StringUtil.isEmpty(sex)){
                    getMyYuanFriendTask.execute(ybid, "", "", sex, "");

                }
            }

        }else {
            //用户未登录
            yuanFriendListController = new YuanFriendListController(yuanFriendListView, YuanFriendListFragment.this, mWidth, null, usertype, concernType, indus, taFate);
            yuanFriendListView.setListener(yuanFriendListController);
            yuanFriendListView.setItemListeners(yuanFriendListController);
        }
    }

    /**
     * Static nested task, so it holds no fragment reference; its result reaches the fragment only
     * through the listener set before execute.
     */
    static class RecieveMyYuanBagsTask extends AsyncTask<String, String, String>{
        private OnResponseListener<String> listener;
        private String yfs;

        public interface OnResponseListener<T>{

            void onResponse(T list);
        }
        public RecieveMyYuanBagsTask(){
        }
        public  void setListener(OnResponseListener<String> listener){
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {

            Map<String, String> param = new HashMap<String, String>();
            // params[0] is the user id from ybid.
            param.put("fateidr710m", params[0]);
            String jsonStr = InterfaceUtils.submitPostData(param, "utf-8", recieveYuanBagsUrl);
            JSONObject resJson = InterfaceUtils.parseEasyJson(jsonStr);
            // Any exception while reading "res" or "sender" is caught, leaving yfs null on a fresh
            // task, so the listener receives null.
            try {
                yfs = resJson.getString("res");
                sender = resJson.getString("sender");
            } catch (Exception e){
                e.printStackTrace();
            }
            return yfs;
        }

        @Override
        protected void onPostExecute(String list) {
            // onPostExecute runs on the UI thread, which is why the listener can show a dialog.
            super.onPostExecute(list);
            if (listener != null){
                listener.onResponse(list);
            }
        }

    }

    /**
     * Same listener pattern as the bag task; it returns the parsed friend list, or null when the
     * request or parsing fails.
     */
    static class GetMyYuanFriendTask extends AsyncTask<String, String, List<YuanFriend>>{
        private OnResponseListener<List<YuanFriend>> listener;
        private List<YuanFriend> yfs;

        public interface OnResponseListener<T>{

            void onResponse(T list);
        }
        public GetMyYuanFriendTask(){
        }
        public  void setListener(OnResponseListener<List<YuanFriend>> listener){
            this.listener = listener;
        }

        @Override
        protected List<YuanFriend> doInBackground(String... params) {

            Map<String, String> param = new HashMap<String, String>();
            param.put("ybid0429039", params[0]);
            // Filter calls pass exactly five values, in the order id, indus, usertype, sex,
            // storefate, and only non-empty ones are posted; a single-argument call posts only the
            // id.
            if (params.length > 1){
                //有筛选条件
                if (!StringUtil.isEmpty(params[1])) {
                    param.put("indus0429039", params[1]);
                }
                if (!StringUtil.isEmpty(params[2])) {
                    param.put("usertype0429039", params[2]);
                }
                // A sex of "notset" is treated like no sex filter and is not sent.
                if (!StringUtil.isEmpty(params[3]) && !"notset".equals(params[3])){
                    param.put("sex0429039", params[3]);
                }
                if (!StringUtil.isEmpty(params[4])) {
                    param.put("storefate0429039", params[4]);
                }
            }
            String jsonStr = InterfaceUtils.submitPostData(param, "utf-8", getYfsUrl);
            JSONObject resJson = InterfaceUtils.parseEasyJson(jsonStr);
            try {
                // getString throws if "res" or "yfs" is missing, which skips the parse and leaves
                // yfs null.
                String res = resJson.getString("res");
                String yfsall = resJson.getString("yfs");
                if (!StringUtil.isEmpty(yfsall)) {
                    // fastjson maps the "yfs" JSON array string onto YuanFriend objects.
                    yfs = JSON.parseArray(yfsall, YuanFriend.class);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return yfs;
        }

        @Override
        protected void onPostExecute(List<YuanFriend> list) {
            super.onPostExecute(list);
            if (listener != null){
                listener.onResponse(list);
            }
        }

    }

    /**
     * Each factory method stores one filter plus "ct" in the arguments, which onCreate reads back
     * into the filter fields.
     */
    public static YuanFriendListFragment newIndusInstance(String indus, String ct){
        Bundle args = new Bundle();
        args.putString("indus", indus);
        args.putString("ct", ct);
        YuanFriendListFragment fragment = new YuanFriendListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also sets storefate "y", which adds the store filter to the request and later makes usertype
     * "s".
     */
    public static YuanFriendListFragment newStoreIndusInstance(String indus, String ct){
        Bundle args = new Bundle();
        args.putString("indus", indus);
        args.putString("storefate", "y");
        args.putString("ct", ct);
        YuanFriendListFragment fragment = new YuanFriendListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static YuanFriendListFragment newUserTypeInstance(String type, String ct){
        Bundle args = new Bundle();
        args.putString("usertype", type);
        args.putString("ct", ct);
        YuanFriendListFragment fragment = new YuanFriendListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * "single" becomes taFate, which only the controller uses; it is not sent in the request.
     */
    public static YuanFriendListFragment newSexTypeInstance(String sex, String ct, String tafate){
        Bundle args = new Bundle();
        args.putString("sex", sex);
        args.putString("ct", ct);
        args.putString("single", tafate);
        YuanFriendListFragment fragment = new YuanFriendListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initReceiver() {
        mReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.mContext.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the drop-down menu when the fragment resumes; this relies on onCreate having
        // created mMenuPopWindow.
        dismissPopWindow();
    }


    public void dismissPopWindow() {
        if (mMenuPopWindow.isShowing()) {
            mMenuPopWindow.dismiss();
        }
    }

    /**
     * Handles messages on mThread's looper rather than the main thread; its switch currently has
     * only the default case.
     */
    private class BackgroundHandler extends Handler {

        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                default:
                    break;
            }
        }
    }

    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores null intents and any action other than the connectivity change it was
            // registered for.
            if (intent == null || !intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            // No active network shows the disconnected row in the list header; any active network
            // hides it.
            if (activeInfo == null) {
                yuanFriendListView.showHeaderView();
            } else {
                yuanFriendListView.dismissHeaderView();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The receiver and thread created in onCreate are released here, before the superclass
        // teardown.
        EventBus.getDefault().unregister(this);
        this.mContext.unregisterReceiver(mReceiver);
        mThread.quit();
        super.onDestroy();
    }
}
