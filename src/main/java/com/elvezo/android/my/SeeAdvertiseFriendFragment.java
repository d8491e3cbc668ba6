/*
 * Shows a list of YuanFriend entries for one advid, loaded for the user whose ybid is stored in
 * the "userInfo" preferences. onCreate reads ybid and storetip from preferences and advid from the
 * arguments, so it must run before onCreateView. onCreateView builds a SeeAdvertiseFriendView;
 * when ybid is set, it runs GetSeeAdvertiseFriendTask in the background and waits for the reply.
 * The reply goes through a storetip check, which may show a dialog and drop the list, before a
 * SeeAdvertiseFriendController is built and wired into the view. A connectivity receiver toggles
 * the view's network-disconnected header and lives until onDestroy.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.elvezo.android.AreaFateFragment;
import com.elvezo.android.R;
import com.elvezo.android.yuan.YuanFriend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiguang.chat.pickerimage.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import tools.InterfaceUtils;

import uitls.ShowDialog;

public class SeeAdvertiseFriendFragment extends Fragment {

    private HandlerThread mThread;

    private SharedPreferences preferences;
    private String ybid;
    /**
     * Each instance keeps its own id, which it passes to GetSeeAdvertiseFriendTask and the
     * controller.
     */
    private String advid;

    private Activity mContext;
    private View listView;
    /**
     * Static, so every instance shares one value, and each onCreate overwrites it with the current
     * preference.
     */
    private static String storetip;

    /**
     * Static so that the static nested task, which holds no fragment reference, can read it.
     */
    private static String getSeeAdvertiseFriendUrl = "https://www.app-backend.example/fate-treasure/fate/my/getseefs.action";
    private NetworkReceiver mReceiver;
    private SeeAdvertiseFriendView seeAdvertiseFriendView;
    private SeeAdvertiseFriendController seeAdvertiseFriendController;
    private AreaFateFragment.OnFragmentInteractionListener mListener;

    public SeeAdvertiseFriendFragment() {
    }

    /**
     * Puts advid in the argument bundle under "advid", where onCreate reads it back. A fragment
     * made with the bare constructor has no arguments, and advid becomes "".
     */
    public static SeeAdvertiseFriendFragment newAdvInstance(String advid) {
        Bundle args = new Bundle();
        args.putString("advid",advid);
        SeeAdvertiseFriendFragment fragment = new SeeAdvertiseFriendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=getActivity();
        preferences=mContext.getSharedPreferences("userInfo",Context.MODE_PRIVATE);

        ybid=preferences.getString("ybid","");
        storetip=preferences.getString("storetip","");
        // If a bundle exists but lacks the "advid" key, getString returns null, so advid can be
        // null rather than "".
        if(getArguments()==null){
            advid="";
        }else{
            advid=getArguments().getString("advid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Takes layout params from the activity's root view but does not attach to it; the
        // container argument is not used.
        listView = inflater.inflate(R.layout.fragment_seeadvertisefriend_list, (ViewGroup)getActivity().findViewById(R.id.activity_index),false);

        seeAdvertiseFriendView=new SeeAdvertiseFriendView(listView, getActivity(), this);
        // initModule must run before the controller is wired, because it creates the ListView that
        // setItemListeners touches.
        seeAdvertiseFriendView.initModule();

        // With no ybid, no request is made and the controller gets a null list right away.
        if (!StringUtil.isEmpty(ybid)) {
            GetSeeAdvertiseFriendTask mTask = new GetSeeAdvertiseFriendTask();
            mTask.setListener(new GetSeeAdvertiseFriendTask.OnResponseListener<List<YuanFriend>>() {
                @Override
                public void onResponse(List<YuanFriend> mds) {
                    // Checks storetip: "storetodayexpire" shows a warning but keeps the list,
                    // while "storeexpired" and "storenocharge" show a dialog and then null the
                    // list. Any other value, including "", passes the list through unchanged.
                    if("storetodayexpire".equals(storetip)){
                        ShowDialog showDialog=new ShowDialog();
                        showDialog.showConfirm(mContext, "温馨提示", "您的缘宝店铺权益今天即将到期，" +
                                "为避免影响正常使用，请及时充值", new ShowDialog.OnBottomClickListener() {
                            @Override
                            public void positive() {

                            }

                            @Override
                            public void negative() {

                            }
                        });
                    }else if("storeexpired".equals(storetip)){
                        ShowDialog showDialog=new ShowDialog();
                        showDialog.showConfirm(mContext, "温馨提示", "您的缘宝店铺已到期，" +
                                "请在充值后重新登录，即可恢复正常使用", new ShowDialog.OnBottomClickListener() {
                            @Override
                            public void positive() {

                            }

                            @Override
                            public void negative() {

                            }
                        });
                        // Setting mds to null hands the controller a null list, so no entries from
                        // the reply reach it.
                        mds=null;
                    }else if("storenocharge".equals(storetip)){
                        ShowDialog showDialog=new ShowDialog();
                        showDialog.showConfirm(mContext, "温馨提示", "缘份红包广告，返现缘份券，注册店铺更多揽客秘籍等您来领", new ShowDialog.OnBottomClickListener() {
                            @Override
                            public void positive() {

                            }

                            @Override
                            public void negative() {

                            }
                        });
                        mds=null;
                    }
                    // The controller exists only after the reply arrives, so until then the list
                    // has no item click listener.
                    seeAdvertiseFriendController = new SeeAdvertiseFriendController(seeAdvertiseFriendView,SeeAdvertiseFriendFragment.this, mds, "use", advid);
                    seeAdvertiseFriendView.setListener(seeAdvertiseFriendController);
                    seeAdvertiseFriendView.setItemListeners(seeAdvertiseFriendController);
                }
            });
            // Parameter order matters: doInBackground reads params[0] as ybid and params[2] as
            // advid, and it does not read the middle "1".
            mTask.execute(ybid, "1", advid);
        } else {
            seeAdvertiseFriendController = new SeeAdvertiseFriendController(seeAdvertiseFriendView,this, null, "use", advid);
            seeAdvertiseFriendView.setListener(seeAdvertiseFriendController);
            seeAdvertiseFriendView.setItemListeners(seeAdvertiseFriendController);

        }

        initReceiver();
        return listView;
    }

    /**
     * 初始化网络监听广播
     */
    private void initReceiver() {
        // Unregisters any earlier receiver first, so a second onCreateView does not leave two
        // receivers registered.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        mReceiver = new NetworkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the activity, so it must be unregistered there too, as onDestroy does.
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * 网络state改变后接收广播
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null active NetworkInfo means no network at all, which shows the disconnected
            // header. Any active network hides it, whether or not it is connected yet.
            if (null != intent && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info == null) {
                    seeAdvertiseFriendView.showHeaderView();
                } else {
                    seeAdvertiseFriendView.dismissHeaderView();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Pairs with the registration in initReceiver; mReceiver stays null if onCreateView never
        // ran.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AreaFateFragment.OnFragmentInteractionListener, or
        // attaching throws a RuntimeException.
        if (context instanceof AreaFateFragment.OnFragmentInteractionListener) {
            mListener = (AreaFateFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Static, so it keeps no fragment reference. onPostExecute runs on the UI thread, so the
     * listener can touch views.
     */
    static class GetSeeAdvertiseFriendTask extends AsyncTask<String, String, List<YuanFriend>> {

        private List<YuanFriend> mds;
        private OnResponseListener<List<YuanFriend>> listener;

        public interface OnResponseListener<T> {
            void onResponse(T res);
        }

        public void setListener(OnResponseListener<List<YuanFriend>> listener) {
            this.listener = listener;
        }

        /**
         * params[0] is the ybid, and params[2] is the advid. Returns null when the
         * reply lacks "res" or "seefs", when seefs is empty, or when parsing throws, since mds is
         * then never set.
         */
        protected List<YuanFriend> doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("ybid", params[0]);
            param.put("advid", params[2]);

            String jsonStr = InterfaceUtils.submitPostData(param, "utf-8", getSeeAdvertiseFriendUrl);
            JSONObject resJson = InterfaceUtils.parseEasyJson(jsonStr);
            try {
                // The value is discarded; the call only makes a reply without "res" throw and skip
                // the parse.
                resJson.getString("res");
                String seefs = resJson.getString("seefs");
                // An empty seefs string leaves mds null, rather than an empty list.
                if (!StringUtil.isEmpty(seefs)) {
                    mds=JSON.parseArray(seefs, YuanFriend.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mds;
        }

        protected void onPostExecute(List<YuanFriend> res) {
            super.onPostExecute(res);
            if (listener != null) {
                // Passes null on any failure, and the fragment's listener then builds a controller
                // with a null list.
                listener.onResponse(res);
            }
        }

    }
}
