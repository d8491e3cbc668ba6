/*
 * Loads and shows a list of MyFocus records for the user whose ybid is stored in the userInfo
 * preferences, filtered by at most one of industry, user type or sex. The fragment builds its list
 * view and popup menu in onCreate and reads its filters from the arguments set by the static
 * factory methods. Each time it becomes visible it starts a new GetMyFocusTask. The task posts the
 * filters to the server on a worker thread and parses the returned JSON into MyFocus records. It
 * then hands them back on the main thread to a listener, which builds a fresh
 * MyFocusListController over the shared MyFocusListView. A connectivity receiver, registered in
 * onCreate and unregistered in onDestroy, shows or hides the list's header view as the network
 * comes and goes.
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

public class FocusMeListFragment extends BaseFragment {

    private Activity mContext;
    private MenuItemController mMenuController;
    private View mMenuView;
    private PopupWindow mMenuPopWindow;

    private MyFocusListController myFocusListController;
    private MenuItemView mMenuItemView;
    private static List<MyFocus> mDatas;

    private NetworkReceiver mReceiver;
    /**
     * Endpoint that GetMyFocusTask posts to; it is static so the static task class can read it.
     */
    private static String getFocusMeUrl = "https://www.app.example/fate-treasure/fate/concern/gfm.action";

    /**
     * Filter values taken from the arguments; each factory sets only one of indus, usertype or
     * sex, and only newStoreIndusInstance sets storefate.
     */
    private String indus, usertype, sex, storefate;
    /**
     * Held per instance and copied into each GetMyFocusTask before it runs, so every request
     * sends the ct of the fragment that started it.
     */
    private String concernType = "";
    private boolean isPermissionRequested;
    /**
     * Set when the fragment becomes visible before onCreate has built the list view, so that
     * onCreate can run the deferred onVisible.
     */
    private boolean mVisibleBeforeCreate;

    private String ybid;
    private SharedPreferences preferences;
    private MyFocusListView myFocusListView;
    private View listView;

    private BackgroundHandler mBackgroundHandler;
    private HandlerThread mThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        preferences = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // An absent ybid becomes "", which onVisible treats as having no user to query for.
        ybid = preferences.getString("ybid", "");

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The list view is inflated here rather than in onCreateView and kept for the fragment's
        // life, so onCreateView can hand back the same view each time; because attach is false,
        // the root only supplies layout params.
        listView = inflater.inflate(R.layout.fragment_yuanfriend_list,
                (ViewGroup) getActivity().findViewById(R.id.activity_index), false);
        myFocusListView = new MyFocusListView(listView, getActivity(), this);
        myFocusListView.initModule();

        // Looper thread for BackgroundHandler; onDestroy quits it.
        mThread = new HandlerThread("IndexActivity");
        mThread.start();
        mBackgroundHandler = new BackgroundHandler(mThread.getLooper());

        mMenuView = getActivity().getLayoutInflater().inflate(R.layout.drop_down_menu, null);
        mMenuPopWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMenuItemView = new MenuItemView(mMenuView);
        mMenuItemView.initModule();

        // With no arguments, every filter and the concern type stay empty, so onVisible sends an
        // unfiltered request with ct "local". With arguments, keys that the factory did not set
        // come back null from the Bundle.
        if(getArguments() == null){
            indus = "";
            usertype = "";
            sex = "";
            storefate = "";
            concernType = "";
        }else{
            indus = getArguments().getString("indus");
            usertype = getArguments().getString("usertype");
            sex = getArguments().getString("sex");
            storefate = getArguments().getString("storefate");
            concernType = getArguments().getString("ct");
            // An empty or missing ct falls back to "local", the same default that onVisible and
            // the task apply.
            if(StringUtil.isEmpty(concernType)){
                concernType = "local";
            }
        }

        initReceiver();
        // Runs the load that setUserVisibleHint had to defer because the list view did not exist
        // yet.
        if (mVisibleBeforeCreate && getUserVisibleHint()) {
            onVisible();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returns the single view built in onCreate. A view can have only one parent, so if it is
        // still attached from an earlier call, that parent is emptied first;
        // removeAllViewsInLayout clears every child of that parent, not just this view.
        if (listView != null) {
            ViewGroup parent = (ViewGroup)listView.getParent();
            // 先移除
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
            return listView;
        }

        return listView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This can be called before onCreate, while myFocusListView is still null; the flag
        // records the call so the load is not lost.
        if (getUserVisibleHint()) {
            if (myFocusListView == null) {
                mVisibleBeforeCreate = true;
            } else {
                onVisible();
            }
        }
    }

    /**
     * 可见
     */
    protected void onVisible(){
        // Runs on every visible transition, so each one fetches the list again with a new task; an
        // empty concern type becomes "local" here as well.
        if(StringUtil.isEmpty(concernType)){
            concernType = "local";
        }
        // Without a ybid no request is made, and the else branch installs a controller with null
        // data, which the adapter treats as an empty list.
        if(!StringUtil.isEmpty(ybid)){
        GetMyFocusTask getMyFocusTask = new GetMyFocusTask();
        getMyFocusTask.concernType = concernType;
        getMyFocusTask.setListener(new GetMyFocusTask.OnResponseListener<List<MyFocus>>() {
            @Override
            public void onResponse(List<MyFocus> data) {
                // Runs on the main thread from onPostExecute, and data is null when the request or
                // parsing failed. Store mode forces user type "s", which the adapter checks before
                // showing the gift marker.
                if("y".equals(storefate)){
                    usertype = "s";
                }
                // Every response replaces the previous controller and adapter with new ones.
                myFocusListController = new MyFocusListController(myFocusListView, FocusMeListFragment.this, mWidth, data, "focusme", usertype, concernType);
                myFocusListView.setListener(myFocusListController);
                myFocusListView.setItemListeners(myFocusListController);
            }
        });

        // With no filter, the task gets only ybid, so doInBackground sends just ybid and ct.
        // Otherwise it gets five values in the order ybid, indus, usertype, sex, storefate.
        if(StringUtil.isEmpty(indus) && StringUtil.isEmpty(usertype) && StringUtil.isEmpty(sex)){
            getMyFocusTask.execute(ybid);
        }else {
            // 一个任务只能执行一次，只按一个筛选条件查询
            if(!StringUtil.isEmpty(indus)){
                if(!StringUtil.isEmpty(storefate)){
                    getMyFocusTask.execute(ybid, indus, "", "",storefate);
                }else{
                    getMyFocusTask.execute(ybid, indus, "", "","");
                }
            } else if(!StringUtil.isEmpty(usertype)){
                getMyFocusTask.execute(ybid, "", usertype, "","");
            } else if(!StringUtil.isEmpty(sex)){
                getMyFocusTask.execute(ybid, "", "", sex,"");
            }
        }
    }else{
            // Mode "focusme" with an empty user type means rows use the non-myfocus fields and
            // never show the gift marker.
            myFocusListController = new MyFocusListController(myFocusListView, FocusMeListFragment.this, mWidth, null, "focusme", "", concernType);
            myFocusListView.setListener(myFocusListController);
            myFocusListView.setItemListeners(myFocusListController);

        }
    }

    /**
     * Factory for an industry filter; ct becomes the concern type, and an empty value falls back
     * to "local".
     */
    public static FocusMeListFragment newIndusInstance(String indus, String ct) {

        Bundle bundle = new Bundle();
        bundle.putString("indus", indus);
        bundle.putString("ct", ct);

        FocusMeListFragment newFragment = new FocusMeListFragment();
        newFragment.setArguments(bundle);

        return newFragment;
    }

    /**
     * Like newIndusInstance, but it also marks store mode, which sends storefate "y" and makes the
     * rows use user type "s".
     */
    public static FocusMeListFragment newStoreIndusInstance(String indus, String ct) {

        Bundle bundle = new Bundle();
        bundle.putString("indus", indus);
        bundle.putString("storefate", "y");
        bundle.putString("ct", ct);

        FocusMeListFragment newFragment = new FocusMeListFragment();
        newFragment.setArguments(bundle);

        return newFragment;
    }

    public static FocusMeListFragment newUserTypeInstance(String usertype, String ct) {

        Bundle bundle = new Bundle();
        bundle.putString("usertype", usertype);
        bundle.putString("ct", ct);

        FocusMeListFragment newFragment = new FocusMeListFragment();
        newFragment.setArguments(bundle);

        return newFragment;
    }

    public static FocusMeListFragment newSexTypeInstance(String sex, String ct) {

        Bundle bundle = new Bundle();
        bundle.putString("sex", sex);
        bundle.putString("ct", ct);

        FocusMeListFragment newFragment = new FocusMeListFragment();
        newFragment.setArguments(bundle);

        return newFragment;
    }

    /**
     * Registered on the activity context, so onDestroy must unregister it on the same context.
     */
    private void initReceiver() {
        mReceiver = new NetworkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Closes the drop-down menu if it was left open when the fragment was last paused.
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

    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null active network shows the list header, and any active network hides it.
            if (intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
                if (activeInfo == null) {
                    myFocusListView.showHeaderView();
                } else {
                    myFocusListView.dismissHeaderView();
                }
            }
        }
    }

    private class BackgroundHandler extends Handler {
        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    }

    /**
     * Static, so it holds no reference to the fragment; everything it needs arrives through
     * execute, concernType and the listener.
     */
    static class GetMyFocusTask extends AsyncTask<String, String, List<MyFocus>> {

        /**
         * Stays null unless a non-empty yfs string is parsed, so onPostExecute may pass null to
         * the listener.
         */
        private List<MyFocus> yfs;
        private GetMyFocusTask.OnResponseListener<List<MyFocus>> listener;
        private String concernType;

        public GetMyFocusTask() {

        }

        public void setListener(GetMyFocusTask.OnResponseListener<List<MyFocus>> listener) {
            this.listener = listener;
        }

        @Override
        protected List<MyFocus> doInBackground(String... strings) {

            Map<String, String> param = new HashMap<>();
            param.put("ybid", strings[0]);
            // More than one element means the five-value form, so indexes 2 to 4 exist. Empty
            // filters are left out, and a sex of "notset" is left out as well.
            if(strings.length > 1){
                if(!StringUtil.isEmpty(strings[1])){
                    param.put("indus", strings[1]);
                }
                if(!StringUtil.isEmpty(strings[2])){
                    param.put("usertype", strings[2]);
                }
                if(!StringUtil.isEmpty(strings[3]) && !"notset".equals(strings[3])){
                    param.put("sex", strings[3]);
                }
                if(!StringUtil.isEmpty(strings[4])){
                    param.put("storefate", strings[4]);
                }
            }
            // Reads the concernType copied in by the fragment; an empty value is sent as "local".
            if(StringUtil.isEmpty(concernType)){
                concernType = "local";
            }
            param.put("ct", concernType);

            // Blocking network call, which is allowed here because doInBackground runs on a worker
            // thread.
            String resultString = InterfaceUtils.submitPostData(param, "utf-8", getFocusMeUrl);
            JSONObject result = InterfaceUtils.parseEasyJson(resultString);

            // getString throws JSONException when "res" or "yfs" is missing, and the catch then
            // leaves the result null; the value of "res" is read only for that check.
            try {
                result.getString("res");
                String yfsall = result.getString("yfs");
                if(!StringUtil.isEmpty(yfsall)){
                    yfs = JSON.parseArray(yfsall, MyFocus.class);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return yfs;
        }

        @Override
        protected void onPostExecute(List<MyFocus> yfFilteredList) {
            super.onPostExecute(yfFilteredList);
            if (listener != null) {
                listener.onResponse(yfFilteredList);
            }
        }

        public interface OnResponseListener<T> {
            void onResponse(T data);
        }
    }


}
