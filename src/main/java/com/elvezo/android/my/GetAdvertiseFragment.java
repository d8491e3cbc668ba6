/*
 * Loads the signed-in user's advertisements and shows them in a list. onCreate reads the stored
 * user id. onCreateView builds GetAdvertiseView and runs GetAdvertiseTask, whose main-thread
 * callback creates a GetAdvertiseController with the parsed list. With no stored id, it creates
 * the controller at once with a null list, which shows the empty notice. Both branches pass "use"
 * as the concern type. A connectivity receiver, registered after the view is built and removed in
 * onDestroy, shows or hides the offline header.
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

public class GetAdvertiseFragment extends Fragment {

    private AreaFateFragment.OnFragmentInteractionListener mListener;

    private Activity mContext;

    private HandlerThread mThread;

    private View listView;

    private GetAdvertiseController getAdvertiseController;

    /**
     * Static so the static task class can reach it without a fragment reference.
     */
    private static String getAdvertiseUrl= "https://www.service.example/app/fate/my/gadvs.action";
    private String ybid;

    private GetAdvertiseView getAdvertiseView;

    private SharedPreferences preferences;

    private NetworkReceiver mReceiver;

    public GetAdvertiseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        preferences = mContext.getSharedPreferences("userInfo",mContext.MODE_PRIVATE);
        // An empty string when no user is stored; onCreateView then skips the request.
        ybid = preferences.getString("ybid","");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        listView = inflater.inflate(R.layout.fragment_getadvertise_list, container, false);
        getAdvertiseView = new GetAdvertiseView(listView , getActivity(), this);
        // Must run before the controller is made, since the controller sets the adapter and the
        // empty notice on views that initModule looks up.
        getAdvertiseView.initModule();

        if(!StringUtil.isEmpty(ybid)){
            GetAdvertiseFragment.GetAdvertiseTask task = new GetAdvertiseFragment.GetAdvertiseTask();
            task.setListener(new GetAdvertiseFragment.GetAdvertiseTask.OnResponseListener<List<Advertise>>() {

                @Override
                public void onResponse(List<Advertise> mds) {
                    // Runs on the main thread once the request ends; mds is null when "advs" was
                    // empty or the response failed to parse, and the controller then shows the
                    // empty notice.
                    getAdvertiseController = new GetAdvertiseController(getAdvertiseView,
                            GetAdvertiseFragment.this,mds,"use");
                    getAdvertiseView.setListener(getAdvertiseController);
                    getAdvertiseView.setItemListeners(getAdvertiseController);
                }
            });
            // The only argument is the user id, read back as strings[0].
            task.execute(ybid);
        }
        else {
            // With no stored user, no request is made and the list is shown empty.
            getAdvertiseController = new GetAdvertiseController(getAdvertiseView,
                    GetAdvertiseFragment.this,null,"use");

            getAdvertiseView.setListener(getAdvertiseController);
            getAdvertiseView.setItemListeners(getAdvertiseController);
        }
        // Registered after the view exists, because the receiver calls into getAdvertiseView.
        initReceiver();
        return listView;
    }

    // 实例化收到网络变化的广播
    private void initReceiver() {
        // Unregistering any earlier receiver keeps repeated onCreateView calls from stacking
        // registrations.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        mReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Unregisters from mContext, the same activity initReceiver registered on.
        mContext.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AreaFateFragment's listener; otherwise attaching throws
        // with this message.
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
                final ConnectivityManager connectMgr = (ConnectivityManager) mContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
                // No active network shows the offline notice; any active network hides it.
                if (mNetworkInfo == null) {
                    getAdvertiseView.showHeaderView();
                } else {
                    getAdvertiseView.dismissHeaderView();
                }
            }
        }
    }

    // 获取当前用户的广告列表
    static class GetAdvertiseTask extends AsyncTask<String, String, List<Advertise>> {

        /**
         * Null unless "advs" is a non-empty string, so empty results and failures look the same to
         * the listener.
         */
        private List<Advertise> mds;
        private OnResponseListener<List<Advertise>> listener;

        public GetAdvertiseTask() {
        }

        public void setListener(OnResponseListener<List<Advertise>> listener) {
            this.listener = listener;
        }

        @Override
        protected List<Advertise> doInBackground(String... strings) {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("ybid", strings[0]);
            JSONObject jsonObject = null;
            // Runs on the AsyncTask's background thread, keeping the request off the main thread.
            String getDiscApply = InterfaceUtils.submitPostData(parameters, "utf-8", getAdvertiseUrl);
            jsonObject = InterfaceUtils.parseEasyJson(getDiscApply);
            try {
                // getString throws when a key is missing, so "res" and "advs" must both be
                // present; that throw, or one from a null jsonObject, is caught and mds stays
                // null.
                String res = jsonObject.getString("res");
                String advertises = jsonObject.getString("advs");
                if(!StringUtil.isEmpty(advertises)) {
                    mds = JSON.parseArray(advertises, Advertise.class);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return mds;
        }

        @Override
        protected void onPostExecute(List<Advertise> result) {
            // Runs on the main thread; without a listener the list is dropped.
            super.onPostExecute(result);
            if (listener != null)
                listener.onResponse(result);
        }

        public interface OnResponseListener<T> {
            public void onResponse(T values);
        }

    }

}
