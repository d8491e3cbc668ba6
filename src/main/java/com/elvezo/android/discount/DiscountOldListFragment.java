/*
 * Lists discount advertisements for a product type, optionally for one store, and flags the header
 * when no network is active. Arguments and the stored user id are read in onCreate. onCreateView
 * sets up the DiscountListView and either requests the records on an AsyncTask or builds the
 * controller immediately with no data. The request's result comes back on the main thread through
 * a listener, which then creates the DiscountListController and wires its item clicks. A
 * connectivity receiver on the host activity stays registered until onDestroy.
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
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.elvezo.android.AreaFateFragment;
import com.elvezo.android.R;
import com.elvezo.android.my.Advertise;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.view.MenuItemView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import tools.InterfaceUtils;

public class DiscountOldListFragment extends Fragment {
    private AreaFateFragment.OnFragmentInteractionListener mListener;
    private String prodtype;
    private String storeid;
    private BackgroundHandler mBackgroundHandler;
    private View listView;
    private HandlerThread mThread;
    private String toptitle;

    private DiscountListView discountListView;
    private DiscountListController discountController;
    private View mMenuView;
    private PopupWindow mMenuPopWindow;
    private MenuItemView mMenuItemView;
    private DiscountOldListFragment.NetworkReceiver mReceiver;
    private Activity mContext;
    private SharedPreferences preferences;
    private String ybid;

    /**
     * Endpoint that GetDiscountTask posts to, shared by all instances.
     */
    private static String getFateAdvertiseUrl = "https://api.shop-service.example/fate-treasure/fate/my/advbycat.action";


    public DiscountOldListFragment() {
        // Required empty public constructor
    }

    public static DiscountOldListFragment newInstance(String prodtype) {
        Bundle args = new Bundle();
        args.putString("prodtype", prodtype);
        DiscountOldListFragment fragment = new DiscountOldListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Adds a store id to the arguments; newInstance omits it, which onCreate turns into an empty
     * string.
     */
    public static DiscountOldListFragment newStoreDisInstance(String prodtype,String storeid) {
        Bundle args = new Bundle();
        args.putString("prodtype", prodtype);
        args.putString("storeid", storeid);
        DiscountOldListFragment fragment = new DiscountOldListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is attached by the time onCreate runs, so it can be kept and used for
        // preferences and the receiver.
        mContext = getActivity();

        preferences = mContext.getSharedPreferences("userInfo", mContext.MODE_PRIVATE);
        // The default empty string, used when no id has been saved, leads onCreateView to skip the
        // request.
        ybid = preferences.getString("ybid", "");


        if (getArguments() == null) {
            prodtype = "";
            storeid = "";
        }
        else {
            // A missing prodtype stays null; a missing storeid is normalised to an empty string.
            prodtype = getArguments().getString("prodtype");
            storeid = getArguments().getString("storeid") == null ? "" : getArguments().getString("storeid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        listView = inflater.inflate(R.layout.activity_discount_list,container,false);
        discountListView = new DiscountListView(listView,this.getActivity(),DiscountOldListFragment.this);
        discountListView.initModule();
        // Before the task answers, the list has headers only; no adapter or item listener is
        // attached yet.
        if (!StringUtil.isEmpty(ybid)) {
            DiscountOldListFragment.GetDiscountTask task = new DiscountOldListFragment.GetDiscountTask();
            task.setListener(new DiscountOldListFragment.GetDiscountTask.OnResponseListener<List<Advertise>>() {
                @Override
                public void onResponse(List<Advertise> list) {
                    // Called from onPostExecute on the main thread, so the adapter can be attached
                    // here. A null list, returned on any request or parse failure, shows the empty
                    // text.
                    discountController = new DiscountListController(discountListView, DiscountOldListFragment.this,list,"");
                    discountListView.setListener(discountController);
                    discountListView.setItemListeners(discountController);
                }
            });
            // doInBackground reads these as params 0, 1 and 2, so the order must stay storeid,
            // prodtype, ybid.
            task.execute(storeid,prodtype,ybid);
        } else {
            // With no stored id the controller receives null, which makes the empty-list text
            // visible.
            discountController = new DiscountListController(discountListView, DiscountOldListFragment.this,null,"");
            discountListView.setListener(discountController);
            discountListView.setItemListeners(discountController);
        }
        //注册广播接收器，监测WiFi状态
        initReceiver();

        return listView;
    }

    private void initReceiver() {
        // A fragment's view can be rebuilt, running onCreateView again. The previous receiver is
        // removed first so only one stays registered.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        mReceiver = new DiscountOldListFragment.NetworkReceiver();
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
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Registered on the activity, so it is removed from that same context.
        mContext.unregisterReceiver(mReceiver); //删除广播接收器
        super.onDestroy();
    }

    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager =  (ConnectivityManager)mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                // A null active network shows the offline markers; any non-null NetworkInfo hides
                // them.
                if (info == null) {
                    discountListView.showHeaderView();
                } else {
                    //有网状态
                    discountListView.dismissHeaderView();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement AreaFateFragment's interface, not the nested one below;
        // otherwise attachment throws RuntimeException.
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
     * Static, so it keeps no implicit reference to the fragment; the listener does. A task
     * instance executes only once, so mds is null at the start of each run.
     */
    static class GetDiscountTask extends AsyncTask<String, String, List<Advertise>> {
        private DiscountOldListFragment.GetDiscountTask.OnResponseListener<List<Advertise>> listener;
        private List<Advertise> mds;
        public static interface OnResponseListener<T> {
            void onResponse(T object);
        }
        public GetDiscountTask() {
        }
        public void setListener(DiscountOldListFragment.GetDiscountTask.OnResponseListener<List<Advertise>> listener){
            this.listener = listener;
        }

        @Override
        protected List<Advertise> doInBackground(String... params) {
            Map<String,String> param = new HashMap<String, String>();
            // Positional arguments map to keys in order: storeid, prodtype, ybid.
            param.put("ybid728dp",params[0]);
            param.put("prodtype",params[1]);
            param.put("memybid728dp",params[2]);
            // If parseEasyJson returns null, the getString calls throw NullPointerException,
            // caught by the generic handler.
            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param,"utf-8",getFateAdvertiseUrl));
            try {
                String res = resJson.getString("res");
                String advs = resJson.getString("advs");
                // A missing advs key throws JSONException and an empty value skips parsing; in
                // both cases mds stays null and null is returned.
                if (!StringUtil.isEmpty(advs)) {
                    mds = JSON.parseArray(advs,Advertise.class);
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return mds;
        }

        @Override
        protected void onPostExecute(List<Advertise> result) {
            super.onPostExecute(result);
            if (this.listener != null) {
                this.listener.onResponse(result);
            }
            //result 是 doInBackground 的结果
        }
    }
}
