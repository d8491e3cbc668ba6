/*
 * Screen listing the signed-in user's transaction details. onCreate reads the user id from the
 * "userInfo" preferences. onCreateView inflates the layout, builds the view helper and sets the
 * title bar. If an id exists, it posts the id to the server in a background task and hands the
 * resulting list to a new controller on the main thread; with no id, the controller is built at
 * once with no data. A connectivity receiver registered in onCreateView shows or hides the offline
 * hint in the list header, and onDestroy unregisters it. The host activity must implement the
 * interaction listener, or attaching throws.
 */
package com.elvezo.android.cash;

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

/**
 * 交易明细页面
 */
public class CashDetailFragment extends Fragment {
    private CashDetailView recruitView;
    private Activity mContext;
    private View listView;
    private TextView mJmui_title_left, mJmui_title_tv, mJmui_commit_tv;
    private ImageButton mReturn_btn;
    private NetworkReceiver mReceiver;
    private HandlerThread mThread;
    private CashDetailController recruitController;
    private AreaFateFragment.OnFragmentInteractionListener mListener;
    private SharedPreferences preferences ;
    private String ybid;
    private String usertype;
    /**
     * Endpoint that receives the user id as the "fateid" form field and answers with JSON holding
     * "res" and "cashes".
     */
    private static String getCashDetailUrl = "https://www.cashservice.example/fate-treasure/fate/shca/gcashes.action";

    public CashDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        preferences = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Falls back to an empty string when no id is stored, and that case skips the network
        // fetch in onCreateView.
        ybid = preferences.getString("ybid", "");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // The activity's root container supplies layout params, but the view is not attached to
        // it; onCreateView returns it instead.
        listView = layoutInflater.inflate(R.layout.fragment_cashdetail_list,
                (ViewGroup) getActivity().findViewById(R.id.activity_index),
                false);
        recruitView = new CashDetailView(listView,getActivity(), this);
        // initModule must run before the title setup and the controller, because both use the list
        // and header views it finds.
        recruitView.initModule();
        // Shows the back button and a left label reading "交易明细" that also acts as a back link. The
        // centre title is empty, and the save flag and description are not used.
        initTitle(true,true,"交易明细","",false,"");

        if ( ! StringUtil.isEmpty(ybid) ) {

            final GetCashDetailTask task = new GetCashDetailTask();

            task.setListener(new GetCashDetailTask.OnResponseListener<List<CashDetail>>() {
                @Override
                public void onResponse(List<CashDetail> list) {
                    // On failure the list is whatever was parsed before the error, usually null.
                    // The controller is still built, so the empty notice appears.
                    if (task.isFailed()) {
                        Toast.makeText(mContext, "交易明细加载失败", Toast.LENGTH_SHORT).show();
                    }
                    // The controller is created only here, on the main thread after the fetch, so
                    // recruitController stays null until the response arrives.
                    recruitController = new CashDetailController(recruitView,
                            CashDetailFragment.this, list, ybid, "");
                    recruitView.setListener(recruitController);
                    recruitView.setItemListeners(recruitController);
                }
            });

            // The id is the only parameter, and doInBackground reads it as params[0].
            task.execute(new String[]{ ybid });
        } else {
            // Without a stored id no request is made, and the null list makes the controller show
            // the empty notice.
            recruitController = new CashDetailController(recruitView,
                    CashDetailFragment.this, null, ybid, usertype);
            recruitView.setListener(recruitController);
            recruitView.setItemListeners(recruitController);
        }



        initReceiver();

        return listView;
    }

    public  void  initTitle(boolean returnBtn,boolean titleLeftDesc,String titleLeft, String title,
           boolean save,String desc ) {
        // Looks up the four title-bar views in the inflated layout, so it must run after listView
        // is set.
        mReturn_btn = (ImageButton) listView.findViewById(R.id.return_btn);
        mJmui_title_left = (TextView) listView.findViewById(R.id.jmui_title_left);
        mJmui_title_tv = (TextView) listView.findViewById(R.id.jmui_title_tv);
        mJmui_commit_tv = (TextView) listView.findViewById(R.id.jmui_commit_tv);
        if ( returnBtn ) {
            mReturn_btn.setVisibility(View.VISIBLE);
            mReturn_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the back button and the left label close the whole host activity, not
                    // only this fragment.
                    mContext.finish();
                }
            });

        }

        if ( titleLeftDesc ) {
            mJmui_title_left.setVisibility(View.VISIBLE);
            mJmui_title_left.setText(titleLeft);
            mJmui_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.finish();
                }
            });
        }

        // Always set, so passing an empty title clears the centre text.
        mJmui_title_tv.setText(title);

    }

    private void initReceiver() {
        // Registered on the activity context, so onDestroy must unregister it from that same
        // context.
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
        // Pairs with the registration made in initReceiver during onCreateView.
        mContext.unregisterReceiver(mReceiver);
        super.onDestroy();
    }



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host does not implement the listener.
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
            // Ignores any broadcast other than the connectivity change it was registered for.
            if (intent == null || !intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // With no active network the offline hint shows in the list header. Any active network
            // hides it.
            if (info == null) {
                recruitView.showHeaderView();
            } else {
                recruitView.dismissHeaderView();
            }
        }
    }

    /**
     * The task is a static nested class, so it holds no reference to the fragment. Results reach
     * the fragment only through the listener, which runs on the main thread from onPostExecute.
     */
    static class GetCashDetailTask extends AsyncTask<String, String, List<CashDetail>> {
        private List<CashDetail> mds;
        private OnResponseListener<List<CashDetail>> listener;
        /**
         * Set when the request or the parsing throws. The listener reads it after the task
         * finishes.
         */
        private boolean failed;

        public GetCashDetailTask() {

        }

        boolean isFailed() {
            return failed;
        }

        public void setListener(OnResponseListener<List<CashDetail>> listener) {
            this.listener = listener;
        }

        @Override
        protected List<CashDetail> doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("fateid", params[0]);
            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param, "utf-8", getCashDetailUrl));
            // Any exception from the calls below, including a missing key, is caught and marks the
            // task as failed.
            try {
                // The value of "res" is discarded, but reading it throws when the key is absent,
                // so a reply without it counts as a failure.
                resJson.getString("res");
                String cashes = resJson.getString("cashes");

                // An empty "cashes" string leaves mds null rather than an empty list, so the
                // caller receives null.
                if ( ! StringUtil.isEmpty(cashes) ) {
                    mds = JSON.parseArray(cashes, CashDetail.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }

            // Returns null on failure or when no rows came back, and the controller treats both as
            // an empty list.
            return mds;
        }

        @Override
        protected void onPostExecute(List<CashDetail> list) {
            super.onPostExecute(list);
            // Without a listener the result is dropped.
            if (null != listener) {
                listener.onResponse(list);
            }
        }

        public interface OnResponseListener<T> {
            void onResponse(T t);
        }
    }

}
