/*
 * Shows one member's vouchers awaiting redemption. onCreate reads the stored user id plus the fate
 * and discount ids from the arguments. If a user id exists, onCreateView builds the list view and
 * runs a background POST; its parsed result drives a confirmation dialog and a
 * DealFateTicketController. With no stored user id, the controller is built at once with a null
 * list. The static customer field carries the member name from the task, which writes it on the
 * worker thread, to the response callback, which reads it on the main thread. A connectivity
 * receiver, registered in onCreateView and removed in onDestroy, toggles the offline header.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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

public class DealFateTicketFragment extends Fragment {

    private AreaFateFragment.OnFragmentInteractionListener mListener;

    private Activity mContext;

    private HandlerThread mThread;

    private View listView;

    private DealFateTicketController dealFateTicketController;

    /**
     * Fixed endpoint for every request; DealFateTicketTask can read it because both are static,
     * and the nested task has no fragment reference.
     */
    private static String getCustDiscUrl = "https://www.service.example/app/fate/discount/getCustDiscsDel.action";
    private String ybid,fateid,disid;

    private DealFateTicketListView dealFateTicketView;

    /**
     * Static, so one value serves all instances; it holds the member name from the latest
     * response, or null when that response failed to parse.
     */
    private static String customer;

    private SharedPreferences preferences;

    private NetworkReceiver mReceiver;

    private TextView mJmui_title_tv;

    private ImageButton mReturn_btn;

    private TextView mJmui_title_left;

    private TextView mJmui_commit_tv;

    private String usertype;

    public DealFateTicketFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the two ids into the argument bundle that onCreate reads back with getArguments(); an
     * instance made with the bare constructor has no bundle, and onCreate fails on it.
     */
    public static DealFateTicketFragment newInstance(String fateid, String disid) {
        DealFateTicketFragment fragment = new DealFateTicketFragment();
        Bundle args = new Bundle();
        args.putString("fateid", fateid);
        args.putString("disid", disid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        preferences = mContext.getSharedPreferences("userInfo",mContext.MODE_PRIVATE);
        // An empty string, not null, marks a missing login, which is what the StringUtil.isEmpty
        // check in onCreateView tests.
        ybid = preferences.getString("ybid","");
        fateid = getArguments().getString("fateid");
        disid = getArguments().getString("disid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LayoutInflater mInflater = getActivity().getLayoutInflater();
        // The activity's root view is passed only so the inflated layout gets matching layout
        // params; attachToRoot is false, and the returned view is attached by the fragment
        // manager.
        listView = mInflater.inflate(R.layout.fragment_dealfateticket_list,
                (ViewGroup) getActivity().findViewById(R.id.activity_index), false);
        dealFateTicketView = new DealFateTicketListView(listView , getActivity(), this);
        // initModule must run before the title setup and the controller, since it finds the list
        // view and adds its header rows.
        dealFateTicketView.initModule();
        // Shows the return button and a left title with this text; the centre title is set to the
        // empty string.
        initTitle(true,true,"核销缘份券","",false,"");
        if(!StringUtil.isEmpty(ybid)){
            DealFateTicketFragment.DealFateTicketTask task = new DealFateTicketFragment.DealFateTicketTask();
            task.setListener(new DealFateTicketFragment.DealFateTicketTask.OnResponseListener<List<MyDiscount>>() {

                @Override
                public void onResponse(List<MyDiscount> mds) {
                    // The response arrives on the main thread after the request; if the fragment
                    // has been detached by then there is no activity for toasts, dialogs or the
                    // controller, so the callback stops.
                    if (getActivity() == null) {
                        return;
                    }
                    // customer is null whenever parsing failed, for example on a missing "res",
                    // "discs" or "cust" key; the controller below is still built with whatever
                    // list came back.
                    if (customer == null) {
                        Toast.makeText(mContext, "获取缘份券失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    } else {
                        /* 弹框提醒确认核销 */
                        String tipinfo = "您确定会员"+customer+"已到店消费，要核销此券吗？点击确定后，向左滑动并单击红色按钮即可核销当前缘份券";
                        ShowDialog showDialog = new ShowDialog();
                        showDialog.show(getActivity(),"温馨提示",tipinfo,new ShowDialog.OnBottomClickListener(){

                            @Override
                            public void positive() {

                            }

                            @Override
                            public void negative() {
                                // Declining the confirmation closes the whole host activity, not
                                // just the dialog.
                                getActivity().finish();
                            }
                        });
                    }
                    // Built after the dialog is shown, with mds possibly null (empty "discs" or a
                    // parse failure), in which case the controller receives no vouchers.
                    dealFateTicketController = new DealFateTicketController(dealFateTicketView,
                            DealFateTicketFragment.this,mds,ybid);
                    dealFateTicketView.setListener(dealFateTicketController);
                    dealFateTicketView.setItemListeners(dealFateTicketController);
                }
            });
            // The order matters: doInBackground maps strings[0], strings[1] and strings[2] to the
            // user, fate and discount keys.
            task.execute(ybid,fateid,disid);
        }
        else {
            // Without a login no request is made and the controller gets a null list straight
            // away.
            dealFateTicketController = new DealFateTicketController(dealFateTicketView,
                    DealFateTicketFragment.this,null,ybid);

            dealFateTicketView.setListener(dealFateTicketController);
            dealFateTicketView.setItemListeners(dealFateTicketController);
        }
        // Registered only after the view exists, because the receiver's callback calls into
        // dealFateTicketView.
        initReceiver();
        return listView;
    }

    // 初始化标题
    // returnBtn 是否显示返回按钮
    // titleLeftDesc 是否显示左边标题文字
    // titleLeft 左边标题文字
    // title 中间标题文字
    public void initTitle(boolean returnBtn, boolean titleLeftDesc,String titleLeft,
                          String title,boolean save,String desc){

        // Looks the title views up inside listView, so this may only be called after onCreateView
        // has inflated it.
        mReturn_btn = (ImageButton)listView.findViewById(R.id.return_btn);
        mJmui_title_left = (TextView) listView.findViewById(R.id.jmui_title_left);
        mJmui_title_tv = (TextView)listView.findViewById(R.id.jmui_title_tv);
        mJmui_commit_tv = (TextView)listView.findViewById(R.id.jmui_commit_tv);

        if(returnBtn){
            mReturn_btn.setVisibility(View.VISIBLE);
            mReturn_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The back button and the left title both finish the host activity.
                    mContext.finish();
                }
            });
        }

        if(titleLeftDesc) {
            mJmui_title_left.setVisibility(View.VISIBLE);
            mJmui_title_left.setText(titleLeft);
            mJmui_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mContext.finish();
                }
            });
        }

        // Set on every call, even with an empty string, which clears whatever text the layout
        // held.
        mJmui_title_tv.setText(title);

    }

    // 实例化收到网络变化的广播
    private void initReceiver() {
        // Dropping an earlier receiver first keeps a second onCreateView from leaving two
        // registrations on the activity.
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
        // The host activity must implement AreaFateFragment's listener, not the interface declared
        // below; any other host makes attaching throw.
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
            // The filter registers only the connectivity action, and the check repeats that before
            // touching the view.
            if (intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                final ConnectivityManager connectMgr = (ConnectivityManager) mContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
                // A null active network means no connection, so the disconnected notice is shown;
                // any active network hides it.
                if (mNetworkInfo == null) {
                    dealFateTicketView.showHeaderView();
                } else {
                    dealFateTicketView.dismissHeaderView();
                }
            }
        }
    }

    // 获取会员待核销的缘份券
    static class DealFateTicketTask extends AsyncTask<String, String, List<MyDiscount>> {

        /**
         * Stays null unless "discs" holds a non-empty string, so the listener gets null both when
         * there are no vouchers and on any failure.
         */
        private List<MyDiscount> mds;
        private DealFateTicketTask.OnResponseListener<List<MyDiscount>> listener;

        public DealFateTicketTask() {
        }

        public void setListener(DealFateTicketTask.OnResponseListener<List<MyDiscount>> listener) {
            this.listener = listener;
        }

        @Override
        protected List<MyDiscount> doInBackground(String... strings) {
            // Each key carries the same suffix; the values are the three execute arguments in
            // user, fate, discount order.
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("ybidlet801", strings[0]);
            parameters.put("fateidlet801", strings[1]);
            parameters.put("disidlet801", strings[2]);
            JSONObject jsonObject = null;
            String getCustDisc = InterfaceUtils.submitPostData(parameters, "utf-8", getCustDiscUrl);
            // If jsonObject comes back null, the first getString below throws inside the try and
            // is caught, so the worker thread does not crash.
            jsonObject = InterfaceUtils.parseEasyJson(getCustDisc);
            try {
                // org.json's getString throws on a missing key, so "res" must be present for the
                // lines after it to run.
                String res = jsonObject.getString("res");
                String custdiscs = jsonObject.getString("discs");
                // This is read after "res" and "discs", so if either key is missing, customer
                // is cleared in the catch below. The field is static and shared by every instance.
                customer = jsonObject.getString("cust");
                // An empty string is skipped, which leaves mds null rather than an empty list.
                if(!StringUtil.isEmpty(custdiscs)) {
                    mds = JSON.parseArray(custdiscs, MyDiscount.class);
                }

            } catch (Exception e) {
                e.printStackTrace();
                customer = null;
            }
            return mds;
        }

        @Override
        protected void onPostExecute(List<MyDiscount> result) {
            // onPostExecute runs on the main thread, so the listener may touch views; if no
            // listener was set, the result is dropped.
            super.onPostExecute(result);
            if (listener != null)
                listener.onResponse(result);
        }

        public interface OnResponseListener<T> {
            public void onResponse(T values);
        }

    }

}
