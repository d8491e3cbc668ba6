/*
 * Shows the advertisements the signed-in user has sent. onCreate reads the stored id, usertype and
 * storetip, and onCreateView builds the view. When an id exists, onCreateView runs
 * SendAdvertiseTask to fetch the list from the server. Back on the main thread, storetip may show
 * a store-status dialog and, for an expired or uncharged store, drop the list before the
 * controller is built and wired into the view. A connectivity receiver toggles the view's offline
 * header, and onAttach throws unless the host activity implements
 * AreaFateFragment.OnFragmentInteractionListener.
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

public class SendedAdvertiseFragment extends Fragment {
    private Activity mContext;
    private View listView;
    private SendAdvertiseController sendAdvertiseController;
    private SendAdvertiseView sendAdvertiseView;
    private AreaFateFragment.OnFragmentInteractionListener mListener;
    private HandlerThread mThread;
    private NetworkReceiver mReceiver;
    private static String sendAdvertiseUrl = "https://www.fate-service.example/fate-treasure/fate/my/sendadvs.action";
    private SharedPreferences preferences;
    private String ybid;
    private String usertype;
    /**
     * Static, so the value read by the latest onCreate is shared by all instances and is read
     * later in the task callback.
     */
    private static String storetip = "";

    public SendedAdvertiseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        preferences = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        ybid = preferences.getString("ybid","");
        usertype = preferences.getString("usertype","");
        storetip = preferences.getString("storetip","");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // The activity_index view, if found, is used only to compute layout params; attachToRoot
        // is false, so the returned view is not attached here.
        listView = inflater.inflate(R.layout.fragment_sendedadvertise_list, (ViewGroup) getActivity().findViewById
                (R.id.activity_index), false);
        sendAdvertiseView = new SendAdvertiseView(listView, getActivity(),this);
        sendAdvertiseView.initModule();
        if (!StringUtil.isEmpty(ybid)) {
            SendAdvertiseTask task = new SendAdvertiseTask();
            task.setListener(new SendAdvertiseTask.OnResponseListener<List<Advertise>>() {
                @Override
                public void onResponse(List<Advertise> mds) {
                    // The task can finish after the fragment has left its activity; getActivity()
                    // then returns null and the result is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    // storetodayexpire only warns and keeps the list, storeexpired warns and
                    // clears it, and storenocharge clears it with no dialog. Any other value
                    // leaves the list as fetched.
                    if ("storetodayexpire".equals(storetip)){
                        ShowDialog s = new ShowDialog();
                        // Both button handlers are empty, so the dialog only informs the user that
                        // the store's entitlement expires today.
                        s.showConfirm(mContext, "温馨提示", "您的缘宝店铺权益今天即将到期，为避免影响正常使用，请及时充值", new ShowDialog.OnBottomClickListener() {
                            @Override
                            public void positive() {
                            }

                            @Override
                            public void negative() {
                            }
                        });
                    }else if ("storeexpired".equals(storetip)){
                        ShowDialog s = new ShowDialog();
                        s.showConfirm(mContext, "温馨提示", "您的缘宝店铺已到期，请在充值后重新登录，即可恢复正常使用", new ShowDialog.OnBottomClickListener() {
                            @Override
                            public void positive() {
                            }

                            @Override
                            public void negative() {
                            }
                        });
                        // A null list gives the controller the same input as the no-id branch
                        // below.
                        mds = null;
                    }else if ("storenocharge".equals(storetip)){
                        mds = null;
                    }
                    sendAdvertiseController = new SendAdvertiseController(sendAdvertiseView, SendedAdvertiseFragment
                            .this, mds,ybid,usertype);
                    sendAdvertiseView.setListener(sendAdvertiseController);
                    sendAdvertiseView.setItemListeners(sendAdvertiseController);
                }
            });
            task.execute(ybid);
        } else {
            sendAdvertiseController = new SendAdvertiseController(sendAdvertiseView, this,null,ybid,usertype);
            sendAdvertiseView.setListener(sendAdvertiseController);
            sendAdvertiseView.setItemListeners(sendAdvertiseController);
        }
        initReceiver();
        return listView;
    }

    /**
     * Unregisters any earlier receiver before registering a new one, so a recreated view does not
     * leave two receivers registered on the activity.
     */
    private void initReceiver() {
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
        // The null check covers a fragment whose view was never created, since the receiver is
        // registered only in onCreateView.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checking at attach time makes a host without the interface fail at once with a
        // RuntimeException.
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
        // Cleared so the fragment keeps no reference to the detached activity.
        mListener = null;
    }

    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context
                        .CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();
                if (info == null) {
                    sendAdvertiseView.showHeaderView();
                } else {
                    sendAdvertiseView.dismissHeaderView();
                }
            }
        }
    }

    /**
     * The fragment itself stores AreaFateFragment's listener type, not this nested one.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Static nested, so the task holds no reference to the fragment; its result reaches the
     * fragment only through the listener.
     */
    static class SendAdvertiseTask extends AsyncTask<String, String, List<Advertise>> {
        private OnResponseListener<List<Advertise>> listener;
        private List<Advertise> mds;

        public void setListener(OnResponseListener<List<Advertise>> listener) {
            this.listener = listener;
        }

        @Override
        protected List<Advertise> doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            // Every request posts the id together with the fixed ast value "3".
            param.put("ybid0429621", params[0]);
            param.put("ast", "3");
            String res = InterfaceUtils.submitPostData(param, "utf-8", sendAdvertiseUrl);
            JSONObject jo = InterfaceUtils.parseEasyJson(res);
            try {
                // The res value is read only so that a response without it throws here and skips
                // the list parse. Any exception, or an empty advs value, leaves the result null.
                jo.getString("res");
                String discs = jo.getString("advs");
                if (!StringUtil.isEmpty(discs)) mds = JSON.parseArray(discs, Advertise.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mds;
        }

        @Override
        protected void onPostExecute(List<Advertise> result) {
            // Runs on the main thread, which lets the listener show dialogs and build the
            // controller.
            super.onPostExecute(result);
            if (listener != null) {
                listener.onResponse(result);
            }
        }

        public interface OnResponseListener<T> {
            void onResponse(T t);
        }
    }
}
