/*
 * Lists the discounts of one store in a list view. newInstance puts the store id into the
 * arguments, and onCreate reads it together with the user id "ybid" from preferences. onCreateView
 * builds the list view, then either fetches the store's discounts with GetMyOnlyDisTask and
 * creates the list controller from the result, or, when no user id is stored, creates the
 * controller at once with a null list. A connectivity receiver shows the list header when there is
 * no active network and hides it otherwise. The host must implement
 * AreaFateFragment.OnFragmentInteractionListener, or onAttach throws.
 */
package com.elvezo.android.discount;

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
import com.elvezo.android.my.Discount;
import com.elvezo.android.my.MyDiscountOnlyListController;
import com.elvezo.android.my.MyDiscountUnUseListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiguang.chat.pickerimage.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import tools.InterfaceUtils;

public class StoreOnlyTicketFateTicketFragment extends Fragment {

    // 本地参数
    private Activity mContext;
    private View listView;
    private AreaFateFragment.OnFragmentInteractionListener mListener;
    private SharedPreferences preferences;
    private String ybid;
    private static String getStoreFateTicketsUrl = "https://www.appserver.example/fate-treasure/fate/discount/getStoreDiscountsOnly.action";
    private HandlerThread mThread;
    private MyDiscountOnlyListController myDiscountUnUseController;

    private NetworkReceiver mReceiver;
    private MyDiscountUnUseListView myDiscountListView;
    private String storeid;

    /**
     * The value passed as fateid is stored under the key "storeid".
     */
    public static StoreOnlyTicketFateTicketFragment newInstance(String fateid) {
        StoreOnlyTicketFateTicketFragment fragment = new StoreOnlyTicketFateTicketFragment();
        Bundle args = new Bundle();
        args.putString("storeid", fateid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        preferences = mContext.getSharedPreferences("userInfo",mContext.MODE_PRIVATE);
        ybid = preferences.getString("ybid","");
        // Without arguments the store id falls back to an empty string.
        if (getArguments() == null) {
            storeid = "";
        } else {
            storeid = getArguments().getString("storeid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化控件
        listView = inflater.inflate(R.layout.fragment_mydiscount_unuse_list, container, false);
        myDiscountListView = new MyDiscountUnUseListView(listView,getActivity(),StoreOnlyTicketFateTicketFragment.this);
        myDiscountListView.initModule();
        // The fetch runs only when a user id is stored; until its response arrives, the list view
        // has no controller or item listeners.
        if(!StringUtil.isEmpty(ybid)) {
            GetMyOnlyDisTask task = new GetMyOnlyDisTask();
            task.setListener(new GetMyOnlyDisTask.OnResponseListener<List<Discount>>() {
                @Override
                public void onResponse(List<Discount> list) {
                    // The list can be null when the fetch failed and is passed on as is, with mode
                    // "unuse".
                    myDiscountUnUseController = new MyDiscountOnlyListController(myDiscountListView, StoreOnlyTicketFateTicketFragment.this, list, "unuse");
                    myDiscountListView.setListener(myDiscountUnUseController);
                    myDiscountListView.setItemListeners(myDiscountUnUseController);
                }
            });
            task.execute(storeid);
        } else {
            myDiscountUnUseController = new MyDiscountOnlyListController(myDiscountListView, StoreOnlyTicketFateTicketFragment.this, null, "unuse");
            myDiscountListView.setListener(myDiscountUnUseController);
            myDiscountListView.setItemListeners(myDiscountUnUseController);
        }
        initReceiver();
        return listView;
    }

    /**
     * Unregisters any earlier receiver before registering a new one, so repeated onCreateView
     * calls leave only one receiver registered on the activity.
     */
    private void initReceiver() {
        if (mReceiver != null) {
            this.mContext.unregisterReceiver(mReceiver);
        }
        mReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        this.mContext.registerReceiver(mReceiver,filter);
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
        // Pairs with the registration in initReceiver, which uses the same activity context.
        mContext.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast host is kept in mListener until onDetach clears it.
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
            // A null active network means offline, so the header is shown; any active network
            // hides it again.
            if (intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeInfo = manager.getActiveNetworkInfo();
                if (activeInfo == null) {
                    myDiscountListView.showHeaderView();
                } else {
                    myDiscountListView.dismissHeaderView();
                }
            }
        }
    }

    /**
     * Posts the store id under "ybid756st", reads the "discs" field of the reply and parses it
     * into a Discount list. The result is null when the field is empty or missing or any exception
     * occurs, since exceptions are printed and swallowed.
     */
    static class GetMyOnlyDisTask extends AsyncTask<String, String, List<Discount>> {

        private List<Discount> mds;

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }

        private OnResponseListener<List<Discount>> listener;

        public GetMyOnlyDisTask() {

        }

        public void setListener(OnResponseListener<List<Discount>> listener) {
            this.listener = listener;
        }

        @Override
        protected List<Discount> doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            param.put("ybid756st", params[0]);
            String result = InterfaceUtils.submitPostData(param, "utf-8", getStoreFateTicketsUrl);
            JSONObject resJson = InterfaceUtils.parseEasyJson(result);
            try {
                String res = resJson.getString("res");
                // getString throws when the key is absent, which reaches the catch and leaves mds
                // null.
                String discs = resJson.getString("discs");
                if (!StringUtil.isEmpty(discs)) {
                    mds = JSON.parseArray(discs, Discount.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mds;
        }

        @Override
        protected void onPostExecute(List<Discount> mds) {
            super.onPostExecute(mds);
            if (listener != null) {
                listener.onResponse(mds);
            }
        }
    }

}
