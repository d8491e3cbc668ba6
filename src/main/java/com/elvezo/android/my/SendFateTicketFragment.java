/*
 * Shows the list of discount tickets a store has sent. onCreate reads the user's id, type and
 * store status from the userInfo preferences. onCreateView builds a SendFateTicketView and, when
 * an id is present, loads discounts off the main thread with SendFateTicketTask. When the task
 * answers, the store status may show a notice dialog and blank the list before a
 * SendFateTicketController is built from the view, this fragment and the result, then wired in as
 * the view's listeners. A connectivity receiver, registered in onCreateView and unregistered in
 * onDestroy, toggles the view's offline header.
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
 * 发出去的缘宝列表
 */
public class SendFateTicketFragment extends Fragment {
    /**
     * Store status flag from preferences; being static, it is shared by every instance and
     * overwritten each time onCreate runs.
     */
    private static String storetip;
    private AreaFateFragment.OnFragmentInteractionListener mListener;
    public SendFateTicketController sendFateTicketController;
    private SendFateTicketView sendFateTicketView;
    private Activity mContext;
    private View listView;
    private SharedPreferences preferences;
    private String ybid;
    private String usertype;
    /**
     * Endpoint posted to by SendFateTicketTask; static so the static nested task can reach it
     * without a fragment instance.
     */
    private static String sendFateTicketUrl = "https://app.example/fate-treasure/fate/discount/getStoreDiscounts.action";

    /**
     * Receiver currently registered with mContext, or null before initReceiver first runs.
     */
    private NetworkReceiver mReceiver;
    private HandlerThread mThread;

    public SendFateTicketFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Each value read below defaults to an empty string when its key is absent; an empty ybid
        // later skips the network request entirely.
        preferences = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        ybid = preferences.getString("ybid", "");
        usertype = preferences.getString("usertype", "");
        storetip = preferences.getString("storetip", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The activity root only supplies layout params; attachToRoot is false because the
        // returned view is attached by the fragment manager.
        listView = inflater.inflate(R.layout.fragment_sendfateticket_list, (ViewGroup) getActivity().findViewById(R.id.activity_index), false);
        sendFateTicketView = new SendFateTicketView(listView, getActivity(), this);
        // Must run before any other view call, since it looks up the list and both headers.
        sendFateTicketView.initModule();

        // Without an id the controller is built at once with a null list; with one it is built
        // only after the task answers, so until then the list has no item listener.
        if (!StringUtil.isEmpty(ybid)) {
            SendFateTicketTask task = new SendFateTicketTask();
            task.setListener(new SendFateTicketTask.OnResponseListener<List<Discount>>() {
                @Override
                public void onResponse(List<Discount> dis) {
                    // The response can arrive after the fragment has detached, when getActivity
                    // returns null; nothing is touched then.
                    if (getActivity() == null) {
                        return;
                    }
                    // "storetodayexpire" warns but keeps the list; "storeexpired" and
                    // "storenocharge" show a notice and pass null to the controller; any other
                    // value shows no dialog. The dialog callbacks are empty, so both buttons do
                    // nothing here.
                    if ("storetodayexpire".equals(storetip)) {
                        ShowDialog sd = new ShowDialog();
                        sd.showConfirm(mContext, "温馨提示", "您的缘宝店铺权益今天即将到期，为避免影响正常使用，请及时充值", new ShowDialog.OnBottomClickListener() {
                            @Override
                            public void positive() {

                            }

                            @Override
                            public void negative() {

                            }
                        });
                    } else if ("storeexpired".equals(storetip)) {
                        ShowDialog sd = new ShowDialog();
                        sd.showConfirm(mContext, "温馨提示", "您的缘宝店铺已到期，请在充值后重新登录，即可恢复正常使用", new ShowDialog.OnBottomClickListener() {
                            @Override
                            public void positive() {

                            }

                            @Override
                            public void negative() {

                            }
                        });
                        dis = null;
                    } else if ("storenocharge".equals(storetip)) {
                        ShowDialog sd = new ShowDialog();
                        sd.showConfirm(mContext, "温馨提示", "缘份红包广告，缘份券，缘宝店铺专享揽客秘籍", new ShowDialog.OnBottomClickListener() {
                            @Override
                            public void positive() {

                            }

                            @Override
                            public void negative() {

                            }
                        });
                        dis = null;
                    }
                    // dis is null when the request failed, returned no discs, or the status branch
                    // above blanked it.
                    sendFateTicketController = new SendFateTicketController(sendFateTicketView, SendFateTicketFragment.this, dis, ybid, usertype);
                    sendFateTicketView.setListener(sendFateTicketController);
                    sendFateTicketView.setItemListeners(sendFateTicketController);
                }
            });
            // The id becomes strings[0] in doInBackground.
            task.execute(ybid);
        } else {
            sendFateTicketController = new SendFateTicketController(sendFateTicketView, SendFateTicketFragment.this, null, ybid, usertype);
            sendFateTicketView.setListener(sendFateTicketController);
            sendFateTicketView.setItemListeners(sendFateTicketController);
        }
        initReceiver();
        return listView;
    }

    /**
     * Static, so it holds no implicit fragment reference; its result reaches the fragment only
     * through the listener.
     */
    static class SendFateTicketTask extends AsyncTask<String, String, List<Discount>> {
        private List<Discount> mds;
        private SendFateTicketTask.OnResponseListener<List<Discount>> listener;

        public SendFateTicketTask() {
        }

        public void setListener(SendFateTicketTask.OnResponseListener<List<Discount>> listener) {
            this.listener = listener;
        }

        @Override
        protected List<Discount> doInBackground(String... strings) {
            Map<String, String> params = new HashMap<>();
            // The key name is sent as-is.
            params.put("ybid756st", strings[0]);
            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(params, "utf-8", sendFateTicketUrl));
            // The "res" value is unused, but getString throws when the key is missing, jumping to
            // the catch so mds stays null; the same holds for "discs".
            try {
                resJson.getString("res");
                String discs = resJson.getString("discs");
                // An empty discs string leaves mds null rather than an empty list, e.g. a reply
                // with discs "" yields null.
                if (!StringUtil.isEmpty(discs)) {
                    mds = JSON.parseArray(discs, Discount.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mds;
        }

        @Override
        protected void onPostExecute(List<Discount> discounts) {
            super.onPostExecute(discounts);
            if (listener != null)
                listener.onResponse(discounts);
        }

        public interface OnResponseListener<T> {
            void onResponse(T obj);
        }

    }


    /**
     * Unregistering the previous receiver first keeps one registration when the view is recreated;
     * otherwise the old receiver would stay registered alongside the new one.
     */
    private void initReceiver() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        mReceiver = new NetworkReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        mContext.registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Inner class so it can reach mContext and sendFateTicketView.
     */
    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ((intent.getAction()).equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(mContext.CONNECTIVITY_SERVICE);
                    NetworkInfo ni = conn.getActiveNetworkInfo();
                    // No active network shows the offline header; any non-null NetworkInfo hides
                    // it.
                    if (ni == null) {
                        sendFateTicketView.showHeaderView();
                    } else {
                        sendFateTicketView.dismissHeaderView();
                    }
                }
            }
        }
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
        // Mirrors the registration made in initReceiver.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AreaFateFragment's listener interface, or attaching
        // throws.
        if (context instanceof AreaFateFragment.OnFragmentInteractionListener) {
            mListener = (AreaFateFragment.OnFragmentInteractionListener) context;
        } else {

            throw new RuntimeException(
                    context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no reference to the detached activity is kept.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
