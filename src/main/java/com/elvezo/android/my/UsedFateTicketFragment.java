/*
 * Shows the current user's used fate tickets, fetched from the server, and flags when the device
 * has no network. onCreate reads the user id and store status from the "userInfo" preferences.
 * onCreateView builds the list view and then either starts UsedFateTicketTask or, with no id,
 * builds the controller at once with no data. The task posts its request in the background and
 * hands the parsed list to a listener on the main thread. That listener may blank the list based
 * on the store status before creating UsedFateTicketController and wiring it as the view's click
 * and item listener. A connectivity receiver, registered in onCreateView and removed in onDestroy,
 * toggles the view's header.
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

/**
 * 已使用缘票
 */
public class UsedFateTicketFragment extends Fragment{
    private static String usedFateTicketUrl = "https://www.fate-app.example/fate-treasure/fate/my/soldfts.action";
    private AreaFateFragment.OnFragmentInteractionListener mListener;
    private MyDiscountUnUseListView sendAdvertiseView;
    private UsedFateTicketController sendAdvertiseController;
    private View listView;
    private HandlerThread mThread;
    private NetworkReceiver mReceiver;
    private Activity mContext;
    private SharedPreferences preferences;
    private String ybid;
    private String usertype;
    /**
     * Static, so the value read by the latest onCreate is seen by every instance of this fragment
     * and by the task callback.
     */
    private static String storetip;
    public UsedFateTicketFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // These reads run before onCreateView, which depends on ybid; a missing key yields an
        // empty string rather than null.
        preferences = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        ybid = preferences.getString("ybid", "");
        usertype = preferences.getString("usertype", "");
        storetip = preferences.getString("storetip", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        listView = inflater.inflate(R.layout.fragment_used_fateticket_list, (ViewGroup) getActivity().findViewById(R.id.activity_index), false);
        sendAdvertiseView = new MyDiscountUnUseListView(listView, getActivity(), this);
        sendAdvertiseView.initModule();
        // An empty ybid means no stored user, so no request is made and the list starts empty.
        if(!StringUtil.isEmpty(ybid)){
            UsedFateTicketTask task = new UsedFateTicketTask();
            // The controller and both listeners are attached only inside this callback, after the
            // request has finished.
            task.setListener(new UsedFateTicketTask.OnResponseListener<List<MyDiscount>>() {
                @Override
                public void onResponse(List<MyDiscount> response) {
                    // "storetodayexpire" only warns and still shows the fetched list;
                    // "storeexpired" warns and drops the list; "storenocharge" drops it without a
                    // dialog. Any other value shows the list unchanged.
                    if("storetodayexpire".equals(storetip)){
                        ShowDialog showDialog = new ShowDialog();
                        showDialog.showConfirm(mContext, "温馨提示", "您的缘宝店铺权益今天即将到期，为避免影响正常使用，请及时充值",
                                new ShowDialog.OnBottomClickListener() {

                                    @Override
                                    public void positive() {
                                    }

                                    @Override
                                    public void negative() {

                                    }
                                });
                    }else if("storeexpired".equals(storetip)){
                        ShowDialog showDialog = new ShowDialog();
                        showDialog.showConfirm(mContext, "温馨提示", "您的缘宝店铺已到期，请在充值后重新登录，即可恢复正常使用",
                                new ShowDialog.OnBottomClickListener() {

                                    @Override
                                    public void positive() {
                                    }

                                    @Override
                                    public void negative() {

                                    }
                                });
                        // Passing null makes the controller report an empty list to the view.
                        response = null;
                    }else if("storenocharge".equals(storetip)){//尚未充值 不给领取优惠券
                        response = null;
                    }
                    sendAdvertiseController = new UsedFateTicketController(sendAdvertiseView, UsedFateTicketFragment.this, response,ybid);
                    sendAdvertiseView.setListener(sendAdvertiseController);
                    sendAdvertiseView.setItemListeners(sendAdvertiseController);
                }
            });
            // doInBackground reads these arguments by position: first the user id, then the value
            // sent as us806s.
            task.execute(ybid, "1");
        }else{
            sendAdvertiseController = new UsedFateTicketController(sendAdvertiseView, this, null,ybid);
            sendAdvertiseView.setListener(sendAdvertiseController);
            sendAdvertiseView.setItemListeners(sendAdvertiseController);
        }
        initReceiver();
        return listView;
    }

    private void initReceiver() {
        // Unregistering any earlier receiver first keeps a repeated onCreateView from leaving two
        // receivers registered.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        mReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on the activity, so it must be unregistered on that same
        // activity; onDestroy does this.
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
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Covers the case where onCreateView never ran and no receiver was created.
        if(mReceiver != null){
            mContext.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AreaFateFragment's listener interface, not the one
        // declared in this class; attaching to any other activity throws at once.
        if (context instanceof AreaFateFragment.OnFragmentInteractionListener) {
            mListener = (AreaFateFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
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

            if (intent == null || !intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }

            ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
            // A null result means there is no active network, so the header is shown; any non-null
            // network info hides it.
            if (mNetworkInfo == null) {
                sendAdvertiseView.showHeaderView();
            } else {
                sendAdvertiseView.dismissHeaderView();
            }
        }
    }

    /**
     * Like any AsyncTask, an instance can be executed only once, so onCreateView builds a new one
     * for each request.
     */
    static class UsedFateTicketTask extends AsyncTask<String, String, List<MyDiscount>> {
        /**
         * Stays null unless parsing succeeds with a non-empty discs value, so every failure path
         * returns null.
         */
        private List<MyDiscount> mds;
        private OnResponseListener<List<MyDiscount>> listener;
        public UsedFateTicketTask() {
        }
        public void setListener(OnResponseListener<List<MyDiscount>> listener) {
            this.listener = listener;
        }

        @Override
        protected List<MyDiscount> doInBackground(String... params) {
            String ybid=params[0];
            String us=params[1];
            Map<String, String> param = new HashMap<String, String>();
            param.put("ybid806s", ybid);
            param.put("us806s", us);
            // This is a blocking network call, which is allowed here because doInBackground runs
            // off the main thread.
            String jsonStr = InterfaceUtils.submitPostData(param, "utf-8", usedFateTicketUrl);
            JSONObject resJson = InterfaceUtils.parseEasyJson(jsonStr);
            try {
                // The value is not used; reading it means a response without "res" throws and
                // skips to the catch, leaving mds null.
                resJson.getString("res");
                String discs = resJson.getString("discs");//已领取的发布的优惠券
                if (!StringUtil.isEmpty(discs)) {
                    mds=JSON.parseArray(discs, MyDiscount.class);
                }


            } catch (Exception e) {
                // Any failure, such as a parse error or a missing key, is only logged; the
                // listener still runs, with null.
                e.printStackTrace();
            }


            return mds;
        }

        @Override
        protected void onPostExecute(List<MyDiscount> mds) {
            super.onPostExecute(mds);
            // onPostExecute runs on the main thread, so the listener may touch views and show
            // dialogs.
            if (listener != null) {
                listener.onResponse(mds);
            }

        }

        public interface OnResponseListener<T> {
            public void onResponse(T result);
        }
    }
}
