/*
 * Shows a list of MyDiscount items fetched from the server for the stored user. onCreate reads
 * ybid, usertype and storetip from the "userInfo" preferences. onCreateView builds the list view,
 * then posts ybid in SoldFateTicketTask and hands the parsed "discs" array, or null, to a new
 * SaleFateTicketController. That controller becomes the view's click and item listener. A
 * connectivity receiver registered in onCreateView shows the view's header while no network is
 * active, and onDestroy unregisters it.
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

public class SaleFateTicketFragment extends Fragment {
    private static String soldFateTicketUrl = "https://app.example/fate-treasure/fate/my/soldfts.action";
    private Activity mContext;
    private AreaFateFragment.OnFragmentInteractionListener mListener;
    private View listView;
    private MyDiscountUnUseListView sendAdvertiseView;
    private SaleFateTicketController sendAdvertiseController;
    private SharedPreferences preferences;
    private HandlerThread mThread;
    private String ybid;
    private String usertype;
    private static String storetip;


    public SaleFateTicketFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept in mContext, which is used later for the preferences, the dialogs
        // and the receiver. It must be non-null here because the preferences are read at once.
        mContext=getActivity();
        preferences=mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        ybid=preferences.getString("ybid","");
        usertype=preferences.getString("usertype","");
        storetip=preferences.getString("storetip","");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        listView= inflater.inflate(R.layout.fragment_sale_fateticket_list, (ViewGroup) getActivity().findViewById(R.id.activity_index), false);
        // initModule runs before any controller is attached, so the view is set up before the
        // adapter and listeners are added.
        sendAdvertiseView = new MyDiscountUnUseListView(listView,getActivity(),this);
        sendAdvertiseView.initModule();
        // With an empty ybid ("" is the default), no request is made and the controller is built
        // at once with null data, which it treats as an empty list.
        if(!StringUtil.isEmpty(ybid)) {
            SoldFateTicketTask task = new SoldFateTicketTask();
            task.setListener(new SoldFateTicketTask.OnResponseListener<List<MyDiscount>>() {
                @Override
                public void onResponse(List<MyDiscount> mds) {
                    // storetip picks the outcome. "storetodayexpire" shows a notice and keeps the
                    // list. "storeexpired" shows a notice and drops the list. "storenocharge"
                    // drops it without a notice. Any other value shows the fetched list. Neither
                    // dialog button does anything.
                    if("storetodayexpire".equals(storetip)){
                        ShowDialog showDialog = new ShowDialog();
                        showDialog.showConfirm(mContext, "温馨提示", "您的缘宝店铺权益今天即将到期，为避免影响正常使用，请及时充值", new ShowDialog.OnBottomClickListener() {

                            @Override
                            public void positive() {
                            }

                            @Override
                            public void negative() {
                            }
                        });
                    }else if("storeexpired".equals(storetip)){
                        ShowDialog showDialog = new ShowDialog();
                        showDialog.showConfirm(mContext, "温馨提示", "您的缘宝店铺已到期，请在充值后重新登录，即可恢复正常使用", new ShowDialog.OnBottomClickListener() {

                            @Override
                            public void positive() {
                            }

                            @Override
                            public void negative() {
                            }
                        });
                        mds=null;//真的过期时，就别显示出来了。
                    }else if("storenocharge".equals(storetip)){
                        mds=null;//普通角色，就别显示卖出的缘令了。
                    }
                    // The controller is created only once the response arrives, so until the task
                    // finishes the view has no adapter or listeners from this fragment.
                    sendAdvertiseController = new SaleFateTicketController(sendAdvertiseView, SaleFateTicketFragment.this, mds,ybid);
                    sendAdvertiseView.setListener(sendAdvertiseController);
                    sendAdvertiseView.setItemListeners(sendAdvertiseController);
                }
            });
            // params[0] is ybid and params[1] is "0". The task sends them under the keys
            // "ybid806s" and "us806s".
            task.execute(new String[]{ybid,0+""});
        }else{
            sendAdvertiseController = new SaleFateTicketController(sendAdvertiseView, SaleFateTicketFragment.this, null,ybid);
            sendAdvertiseView.setListener(sendAdvertiseController);
            sendAdvertiseView.setItemListeners(sendAdvertiseController);
        }
        initReceiver();
        return listView;
    }

    private NetworkReceiver mReceiver;
    /**
     * An earlier receiver is unregistered before a new one is registered, so calling onCreateView
     * again does not leave two receivers on the activity.
     */
    private void initReceiver() {
        if(mReceiver!=null)
        mContext.unregisterReceiver(mReceiver);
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
        // The same activity context is used to register and to unregister, as the receiver
        // requires.
        if(mReceiver!=null)
        mContext.unregisterReceiver(mReceiver);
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
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only CONNECTIVITY_ACTION is handled. A null active network means no connection and
            // shows the header, and any active network hides it.
            if (intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info == null) {
                    sendAdvertiseView.showHeaderView();
                } else {
                    sendAdvertiseView.dismissHeaderView();
                }
            }
        }
    }
    /**
     * The task is static, so it holds no reference to the fragment. Its result reaches the
     * fragment only through the listener, which must be set before execute.
     */
    static class SoldFateTicketTask extends AsyncTask<String, String, List<MyDiscount>> {
        private OnResponseListener<List<MyDiscount>> listener;
        private List<MyDiscount> mds;

        public SoldFateTicketTask() {
        }

        public void setListener(OnResponseListener<List<MyDiscount>> listener) {
            this.listener = listener;
        }

        @Override
        protected List<MyDiscount> doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            param.put("ybid806s", params[0]);
            param.put("us806s", params[1]);

            // getString throws when a key is missing, and the catch then leaves mds null. Because
            // "res" is read first, a missing "res" returns null even if "discs" is present. An
            // empty "discs" string also returns null.
            JSONObject  resJson = InterfaceUtils.parseEasyJson(InterfaceUtils
                    .submitPostData(param, "utf-8", soldFateTicketUrl));
            try {
                resJson.getString("res");
                String discs = resJson.getString("discs");

                if(!StringUtil.isEmpty(discs)) {
                    mds = JSON.parseArray(discs,MyDiscount.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return mds;
        }

        @Override
        protected void onPostExecute(List<MyDiscount> list) {
            super.onPostExecute(list);
            if (listener != null)
                listener.onResponse(list);
        }

        public interface OnResponseListener<T> {
            void onResponse(T response);
        }

    }
}
