/*
 * Shows discount advertisements for a product type, optionally limited to one store, and marks the
 * list header while the device has no active network. onCreate reads the stored user id and the
 * arguments. onCreateView builds the DiscountListView; when that id is non-empty it starts a
 * background request whose result arrives on the main thread and creates the
 * DiscountListController there. A connectivity receiver registered on the host activity lives from
 * onCreateView until onDestroy and toggles the offline markers.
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

public class DiscountListFragment extends Fragment {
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
    private NetworkReceiver mReceiver;
    private Activity mContext;
    private SharedPreferences preferences;
    private String ybid;

    private static String getFateAdvertiseUrl = "https://api.shop-service.example/fate-treasure/fate/my/advbycat.action";


    public DiscountListFragment() {
        // Required empty public constructor
    }

    public static DiscountListFragment newInstance(String prodtype) {
        Bundle args = new Bundle();
        args.putString("prodtype", prodtype);
        DiscountListFragment fragment = new DiscountListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Same as newInstance but also stores a store id; without one, onCreate leaves storeid as an
     * empty string.
     */
    public static DiscountListFragment newStoreDisInstance(String prodtype,String storeid) {
        Bundle args = new Bundle();
        args.putString("prodtype", prodtype);
        args.putString("storeid", storeid);
        DiscountListFragment fragment = new DiscountListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after onAttach, so the host activity is available here and is kept for
        // receiver registration and system services.
        mContext = getActivity();

        preferences = mContext.getSharedPreferences("userInfo", mContext.MODE_PRIVATE);
        // An empty value, which is also the default when the key is absent, makes onCreateView
        // skip the network request.
        ybid = preferences.getString("ybid", "");


        if (getArguments() == null) {
            prodtype = "";
            storeid = "";
        }
        else {
            // prodtype stays null when the bundle lacks it, while a missing storeid becomes an
            // empty string.
            prodtype = getArguments().getString("prodtype");
            storeid = getArguments().getString("storeid") == null ? "" : getArguments().getString("storeid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        listView = inflater.inflate(R.layout.activity_discount_list,container,false);
        discountListView = new DiscountListView(listView,this.getActivity(),DiscountListFragment.this);
        discountListView.initModule();
        // Until onResponse fires, the list shows only its headers, with no adapter and no item
        // click listener.
        if (!StringUtil.isEmpty(ybid)) {
            DiscountListFragment.GetDiscountTask task = new DiscountListFragment.GetDiscountTask();
            task.setListener(new DiscountListFragment.GetDiscountTask.OnResponseListener<List<Advertise>>() {
                @Override
                public void onResponse(List<Advertise> list) {
                    // onResponse is called from onPostExecute on the main thread, so attaching the
                    // adapter to the ListView is allowed here. A null list from a failed request
                    // shows the empty text.
                    discountController = new DiscountListController(discountListView, DiscountListFragment.this,list,"");
                    discountListView.setListener(discountController);
                    discountListView.setItemListeners(discountController);
                }
            });
            // Order matters: doInBackground reads storeid, prodtype and ybid as params 0, 1 and 2.
            task.execute(storeid,prodtype,ybid);
        } else {
            // Without a stored id the controller gets null data, so the empty-list text is shown
            // at once.
            discountController = new DiscountListController(discountListView, DiscountListFragment.this,null,"");
            discountListView.setListener(discountController);
            discountListView.setItemListeners(discountController);
        }
        //注册广播接收器，监测WiFi状态
        initReceiver();

        return listView;
    }

    private void initReceiver() {
        // onCreateView can run more than once for one fragment instance when its view is rebuilt;
        // dropping the old receiver first keeps a single registration.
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
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The receiver was registered on the activity, so it is removed from that same context.
        mContext.unregisterReceiver(mReceiver); //删除广播接收器
        super.onDestroy();
    }

    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager =  (ConnectivityManager)mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                // No active network shows the offline markers; any non-null NetworkInfo hides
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
        // The check uses AreaFateFragment's listener interface, not the nested one declared below.
        // A host that lacks it makes attachment fail with RuntimeException.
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
     * Static nested class, so the task holds no implicit fragment reference; only the listener set
     * on it does. An AsyncTask executes once, so mds starts null on each run.
     */
    static class GetDiscountTask extends AsyncTask<String, String, List<Advertise>> {
        private OnResponseListener<List<Advertise>> listener;
        private List<Advertise> mds;
        public static interface OnResponseListener<T> {
            void onResponse(T object);
        }
        public GetDiscountTask() {
        }
        public void setListener(OnResponseListener<List<Advertise>> listener){
            this.listener = listener;
        }

        @Override
        protected List<Advertise> doInBackground(String... params) {
            Map<String,String> param = new HashMap<String, String>();
            // Each positional argument is posted under its own key, in the order storeid,
            // prodtype, ybid.
            param.put("ybid728dp",params[0]);
            param.put("prodtype",params[1]);
            param.put("memybid728dp",params[2]);
            // If parseEasyJson yields null, the getString calls below throw NullPointerException
            // and the generic catch absorbs it.
            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param,"utf-8",getFateAdvertiseUrl));
            try {
                String res = resJson.getString("res");
                String advs = resJson.getString("advs");
                // A missing advs key throws JSONException and an empty value skips parsing. In
                // both cases mds stays null and the listener receives null.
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
