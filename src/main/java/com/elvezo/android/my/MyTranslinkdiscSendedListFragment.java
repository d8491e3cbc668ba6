/*
 * Shows the list of sent TransLinkdisc entries for the user id stored under "ybid" in the
 * "userInfo" preferences. onCreate reads that id, and onCreateView builds the list view and
 * fetches the entries with GetUseTask when the id is non-empty. The result goes to a
 * TransLinkdiscListController in "send" mode, which becomes the view's listener and item listener.
 * A NetworkReceiver registered on the host activity shows or hides the list's header view as
 * connectivity changes.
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

public class MyTranslinkdiscSendedListFragment extends Fragment {
    private Activity mContext;
    private AreaFateFragment.OnFragmentInteractionListener mListener;
    private MyDiscountUnUseListView myDiscountListView;
    private View listView;
    /**
     * Created only once the data is known: in the task callback when ybid is set, otherwise
     * straight away with a null list.
     */
    private TransLinkdiscListController myDiscountUnUseController;
    private NetworkReceiver mReceiver;
    private HandlerThread mThread;
    private SharedPreferences preferences;
    /**
     * Empty string when the preference is missing, which selects the branch that skips the network
     * fetch.
     */
    private String ybid;
    private static String transLinkdiscSendedUrl = "https://www.app-server.example/backend/core/translink/sendtls.action";

    public MyTranslinkdiscSendedListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        preferences = mContext.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        ybid = preferences.getString("ybid","");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        listView = inflater.inflate(R.layout.fragment_mytranslinkdisc_sended_list, container, false);
        // Built before the fetch so the layout exists while the request is in flight.
        myDiscountListView = new MyDiscountUnUseListView(listView, getActivity(), this);
        myDiscountListView.initModule();
        // With an id, the controller waits for the server list; without one it is built at once
        // with a null list, so the view gets its listeners on both paths.
        if (!StringUtil.isEmpty(ybid)){
            GetUseTask task = new GetUseTask();
            task.setListener(new GetUseTask.OnResponseListener<List<TransLinkdisc>>() {

                @Override
                public void onResponse(List<TransLinkdisc> response) {
                    // The task can finish after the fragment has left its activity; returning here
                    // avoids building a controller without a host.
                    if (getActivity() == null) {
                        return;
                    }
                    myDiscountUnUseController = new TransLinkdiscListController(myDiscountListView, MyTranslinkdiscSendedListFragment.this,
                            response, "send", ybid);
                    myDiscountListView.setListener(myDiscountUnUseController);
                    //列表项单击事件激活
                    myDiscountListView.setItemListeners(myDiscountUnUseController);
                }
            });
            // The id is the single task argument and is read back as arge[0] in doInBackground.
            task.execute(ybid);
        }else {
            myDiscountUnUseController = new TransLinkdiscListController(myDiscountListView, MyTranslinkdiscSendedListFragment.this,
                    null, "send", ybid);
            myDiscountListView.setListener(myDiscountUnUseController);
            //列表项单击事件激活
            myDiscountListView.setItemListeners(myDiscountUnUseController);
        }

        // Registered on the activity context each time the view is created; an earlier one is
        // unregistered in initReceiver and the last one in onDestroy.
        initReceiver();
        return listView;
    }

    private void initReceiver() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        // 创建BroadcastReceiver
        mReceiver = new NetworkReceiver();
        IntentFilter minetFilter = new IntentFilter();
        // 为BroadcastReceiver添加Action
        minetFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 为Activity注册BroadcastReceiver
        mContext.registerReceiver(mReceiver, minetFilter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // 注销EventBus
        EventBus.getDefault().unregister(this);
        mContext.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement AreaFateFragment's listener type; any other host makes attaching
        // fail with a RuntimeException.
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

    private class NetworkReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // 这里可以得到广播中携带的信息
            if (intent == null){
                return;
            }
            // A null active network means there is no connection at all, so the header view is
            // shown; any active network, connected or not, hides it.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info == null){
                    myDiscountListView.showHeaderView();
                }else {
                    myDiscountListView.dismissHeaderView();
                }
            }
        }
    }

    /**
     * 获取已发送的列表
     */
    static class GetUseTask extends AsyncTask<String, String, List<TransLinkdisc>> {
        /**
         * Stays null unless a non-empty "sendtls" value is parsed, so the listener gets null on
         * any failure or missing list.
         */
        private List<TransLinkdisc> mds;

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }

        private OnResponseListener<List<TransLinkdisc>> listener;

        public GetUseTask(){

        }

        public void setListener(OnResponseListener<List<TransLinkdisc>> listener){
            this.listener = listener;
        }

        @Override
        protected List<TransLinkdisc> doInBackground(String... arge) {
            Map<String, String> param = new HashMap<>();
            param.put("ybid715fri", arge[0]);
            // Runs off the main thread; the POST carries only the id from arge[0].
            String res = InterfaceUtils.submitPostData(param, "utf-8",transLinkdiscSendedUrl);
            JSONObject resJson = InterfaceUtils.parseEasyJson(res);
            try {
                // The value is discarded, but getString throws when "res" is absent, which jumps
                // to the catch and leaves mds null.
                resJson.getString("res");
                String mdlist = resJson.getString("sendtls");
                if (!StringUtil.isEmpty(mdlist)){
                    // fastjson turns the JSON array text into TransLinkdisc objects; malformed
                    // text throws and is caught below.
                    mds = JSON.parseArray(mdlist, TransLinkdisc.class);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return mds;
        }

        @Override
        protected void onPostExecute(List<TransLinkdisc> mds) {
            super.onPostExecute(mds);
            // onPostExecute runs on the main thread, so the listener may touch views; without a
            // listener the result is dropped.
            if (listener != null){
                listener.onResponse(mds);
            }
        }
    }
}
