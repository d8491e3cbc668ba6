/*
 * Displays the list of advertisements the current user has sent. onCreate reads ybid, usertype and
 * storetip from the userInfo preferences. onCreateView then builds the SendAdvertiseView and
 * either fetches the list in a background SendAdvertiseTask or, when there is no ybid, wires a
 * SendAdvertiseController with no data at once. The task's callback shows a store-status dialog,
 * may drop the list, and only then creates the controller, so row taps work only after the request
 * finishes. A connectivity receiver toggles the list's offline header while the view exists.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiguang.chat.pickerimage.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import tools.InterfaceUtils;

import uitls.ShowDialog;

public class SendAdvertiseFragment extends Fragment {

    private static String sendAdvertiseUrl = "https://server.example/fate-treasure/fate/my/sendadvs.action";
    private Activity mContext;
    private AreaFateFragment.OnFragmentInteractionListener mListener;
    private SendAdvertiseView sendAdvertiseView;
    private SendAdvertiseController sendAdvertiseController;
    private HandlerThread mThread;
    private NetworkReceiver mReceiver;
    /**
     * Kept so onDestroyView can cancel a request that is still running.
     */
    private SendAdvertiseTask mTask;

    private SharedPreferences preferences;
    private String ybid;
    private String usertype;
    /**
     * Static, so every instance of this fragment shares it and it holds whatever onCreate last
     * read; the response callback reads it, not a per-instance copy.
     */
    private static String storetip;

    private View listView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // getActivity() is non-null here because onCreate runs after onAttach; missing keys become
        // empty strings.
        preferences = mContext.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        ybid = preferences.getString("ybid", "");
        usertype=preferences.getString("usertype", "");
        storetip=preferences.getString("storetip", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity_index is passed only so layout params are resolved; attachToRoot is false
        // because the fragment manager attaches the returned view itself.
        listView = inflater.inflate(R.layout.fragment_sendadvertise_list,(ViewGroup) getActivity().findViewById(R.id.activity_index), false);
        sendAdvertiseView=new SendAdvertiseView(listView, this.getActivity(), this);
        sendAdvertiseView.initModule();
        // An empty ybid skips the request and shows the empty list straight away.
        if(!StringUtil.isEmpty(ybid)){
            SendAdvertiseTask task=new SendAdvertiseTask();
            task.setListener(new SendAdvertiseTask.OnResponseListener<List<Advertise>>() {
                @Override
                public void onResponse(List<Advertise> mds) {
                    // For storetodayexpire the dialog only warns and the list is still shown,
                    // while storeexpired and storenocharge also null out the list so the
                    // controller shows the empty label; any other value, such as storenotexpire,
                    // shows no dialog.
                    if("storetodayexpire".equals(storetip)){//今天即将到期
                        ShowDialog showDialog=new ShowDialog();
                        showDialog.showConfirm(mContext, "温馨提示", "您的缘宝店铺权益今天即将到期，为避免影响正常使用，请及时充值", new ShowDialog.OnBottomClickListener() {
                            @Override
                            public void positive() {

                            }
                            @Override
                            public void negative() {

                            }
                        });
                    }else if("storeexpired".equals(storetip)){//已经到期，不可发布广告
                        ShowDialog showDialog=new ShowDialog();
                        showDialog.showConfirm(mContext, "温馨提示", "您的缘宝店铺已到期，为避免影响正常使用，请及时充值", new ShowDialog.OnBottomClickListener() {
                            @Override
                            public void positive() {
                            }
                            @Override
                            public void negative() {
                            }
                        });
                        mds=null;
                    }else if("storenocharge".equals(storetip)){
                        ShowDialog showDialog=new ShowDialog();
                        showDialog.showConfirm(mContext, "温馨提示", "缘份红包广告，缘份券，缘宝店铺专享揽客秘籍", new ShowDialog.OnBottomClickListener() {
                            @Override
                            public void positive() {
                            }
                            @Override
                            public void negative() {
                            }
                        });
                        mds=null;
                    }
                    // Built on the main thread from onPostExecute, after the view exists;
                    // setItemListeners routes row taps to the controller's onItemClick.
                    sendAdvertiseController = new SendAdvertiseController(sendAdvertiseView, SendAdvertiseFragment.this,mds,ybid,usertype);
                    sendAdvertiseView.setListener(sendAdvertiseController);
                    sendAdvertiseView.setItemListeners(sendAdvertiseController);
                }
            });
            task.execute(ybid);
            mTask=task;
        }else{
            sendAdvertiseController = new SendAdvertiseController(sendAdvertiseView, SendAdvertiseFragment.this,null,ybid,usertype);
            sendAdvertiseView.setListener(sendAdvertiseController);
            sendAdvertiseView.setItemListeners(sendAdvertiseController);
        }

        // Registered on the activity, so onDestroyView must unregister it or the receiver would
        // outlive the view it updates.
        initReceiver();
        return listView;
    }

    private void initReceiver() {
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
    }

    @Override
    public void onDestroyView() {
        if (mTask != null) {
            // With cancel(false), doInBackground may still finish, but AsyncTask then skips
            // onPostExecute, so the callback never touches a destroyed view.
            mTask.cancel(false);
            mTask = null;
        }
        if (mReceiver != null) {
            // Nulled after unregistering so that onDestroy does not unregister the same receiver
            // again, which would throw IllegalArgumentException.
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AreaFateFragment's listener, otherwise attaching fails
        // with a RuntimeException.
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

    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeinfo = connectivityManager.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when no network is connected, which shows the
                // offline header; any active network hides it.
                if (activeinfo == null) {
                    sendAdvertiseView.showHeaderView();
                } else {
                    sendAdvertiseView.dismissHeaderView();
                }
            }
        }
    }

    /**
     * Static nested class, so the task itself holds no implicit reference to the fragment; it
     * posts the ybid, parses the advs JSON array with fastjson and hands the result to the
     * listener on the main thread.
     */
    static class SendAdvertiseTask extends AsyncTask<String, String, List<Advertise>> {

        public interface OnResponseListener<T> {
            void onResponse(T t);
        }

        private OnResponseListener<List<Advertise>> listener;

        /**
         * Stays null unless parsing succeeds; an AsyncTask instance runs only once, so this never
         * carries over a previous result.
         */
        private List<Advertise> mds;

        public void setListener(OnResponseListener<List<Advertise>> listener) {
            this.listener = listener;
        }
        @Override
        protected List<Advertise> doInBackground(String... strings) {
            Map<String,String> param=new HashMap<String,String>();
            param.put("ybid0429621",strings[0]);
            String result=InterfaceUtils.submitPostData(param,"utf-8",sendAdvertiseUrl);
            JSONObject resJson = InterfaceUtils.parseEasyJson(result);
            try {
                // The value is not used, but getString throws when res is missing, which skips
                // parsing and leaves mds null.
                resJson.getString("res");
                String discs=resJson.getString("advs");
                // An empty advs string leaves mds null rather than an empty list, and any
                // exception thrown in this block does the same.
                if(!StringUtil.isEmpty(discs)){
                    mds=JSON.parseArray(discs, Advertise.class);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return mds;
        }

        @Override
        protected void onPostExecute(List<Advertise> mds) {
            super.onPostExecute(mds);
            // Runs on the main thread; the listener receives null when nothing was parsed.
            if(listener!=null){
                listener.onResponse(mds);
            }
        }
    }
}
