/*
 * Shows a screen listing advertisements tied to a red bag, with a title bar and a network-status
 * header. onCreate reads the "ybid" argument and the saved user values, and onCreateView relies on
 * them. If an id was supplied, a background POST fetches the store's advertisements, and only its
 * response creates the controller and attaches it to the view helper. Without an id, the
 * controller is built at once with no list and with the user type. A connectivity receiver,
 * registered while the view is created and removed in onDestroy, toggles the header when the
 * network comes and goes. The host must implement AreaFateFragment.OnFragmentInteractionListener.
 */
package com.elvezo.android.redbag;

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

import com.alibaba.fastjson.JSON;
import com.elvezo.android.AreaFateFragment;
import com.elvezo.android.R;
import com.elvezo.android.my.Advertise;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiguang.chat.pickerimage.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import tools.InterfaceUtils;

public class RedBagAdvertiseFragment extends Fragment {


    private Activity mContext;
    private String memberybid;
    /**
     * Static, so it is shared by every instance of this fragment; each onCreate overwrites it with
     * that instance's argument, or with "" when no arguments were set.
     */
    private static String ybid;
    private String usertype;
    private View listView;
    private ImageButton mReturn_btn;
    private TextView mJmui_title_left;
    private SharedPreferences preferences;
    private TextView mJmui_title_tv;

    private NetworkReceiver mReceiver;
    private TextView mJmui_commit_tv;

    private RedBagAdvertiseController RedBagAdvertiseController;
    private RedBagAdvertiseView sendAdvertiseView;
    private AreaFateFragment.OnFragmentInteractionListener mListener;
    private HandlerThread mThread;
    /**
     * Endpoint that StoreAdvertiseTask posts to; it is static so the static nested task can reach
     * it.
     */
    private static String storeAdvertiseUrl = "https://www.redbag.example/fate-treasure/fate/my/getstoreadvs.action";


    /**
     * Stores the id under the key "ybid", which is the key onCreate reads back from
     * getArguments().
     */
    public static RedBagAdvertiseFragment newInstance(String fateid) {
        Bundle args = new Bundle();
        args.putString("ybid", fateid);
        RedBagAdvertiseFragment fragment = new RedBagAdvertiseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        preferences = mContext.getSharedPreferences("userInfo", mContext.MODE_PRIVATE);
        if(getArguments() == null){
            ybid = "";
        }else{
            ybid = getArguments().getString("ybid");
        }


        // This is the logged-in member's own id from the "userInfo" preferences, distinct from the
        // argument id above; it defaults to "" when it was never saved.
        memberybid = preferences.getString("ybid","");

        usertype = preferences.getString("usertype","");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated with attachToRoot false, so the returned view is attached by the
        // fragment framework, not by this call.
        LayoutInflater li = getActivity().getLayoutInflater();
        listView = li.inflate(R.layout.fragment_redbag_list,
                (ViewGroup) getActivity().findViewById(R.id.activity_index), false);

        // The view helper must exist and run initModule before initTitle, the task callback and
        // the receiver, because all of them use it.
        sendAdvertiseView = new RedBagAdvertiseView(listView, getActivity(),this);
        sendAdvertiseView.initModule();
        initTitle(true,true,"缘份红包广告","",false,"");

        // An empty or missing argument id skips the network fetch entirely.
        if(!StringUtil.isEmpty(ybid)){

            StoreAdvertiseTask task = new StoreAdvertiseTask();
            task.setListener(new StoreAdvertiseTask.OnResponseListener<List<Advertise>>() {
                @Override
                public void onResponse(List<Advertise> advertises) {
                    // This runs on the main thread after the fetch; the list may be null when the
                    // request failed or "advs" was empty. Until it arrives, no item listener is
                    // attached.
                    RedBagAdvertiseController = new RedBagAdvertiseController(sendAdvertiseView, RedBagAdvertiseFragment.this, advertises,ybid,"");
                    sendAdvertiseView.setListener(RedBagAdvertiseController);
                    sendAdvertiseView.setItemListeners(RedBagAdvertiseController);
                }
            });
            // The first parameter becomes the ybid-derived form field and the second becomes the
            // member-id field in doInBackground.
            task.execute(ybid,memberybid);
        }else{
            // This branch passes a null advertisement list and the stored user type, whereas the
            // fetch branch passes "" as the type.
            RedBagAdvertiseController = new RedBagAdvertiseController(sendAdvertiseView, RedBagAdvertiseFragment.this, null,ybid,usertype);
            sendAdvertiseView.setListener(RedBagAdvertiseController);
            sendAdvertiseView.setItemListeners(RedBagAdvertiseController);
        }

        // The receiver is registered after sendAdvertiseView is set, because onReceive calls into
        // it.
        initReceiver();


        return listView;
    }

    /**
     * Looks up the title widgets in listView, so it must run after onCreateView has inflated it.
     * When returnButton or hasTitleFlag is false, that widget keeps the visibility set in the
     * layout. The title text is set in every case, and both click handlers finish the host
     * activity.
     */
    public void initTitle(boolean returnButton, boolean hasTitleFlag, String left, String title, boolean showRightButton, String right) {
        mReturn_btn = (ImageButton) listView.findViewById(R.id.return_btn);
        mJmui_title_left = (TextView) listView.findViewById(R.id.jmui_title_left);
        mJmui_title_tv = (TextView) listView.findViewById(R.id.jmui_title_tv);
        mJmui_commit_tv = (TextView) listView.findViewById(R.id.jmui_commit_tv);
        if (returnButton) {
            mReturn_btn.setVisibility(View.VISIBLE);
            mReturn_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.finish();
                }
            });
        }
        if (hasTitleFlag) {
            mJmui_title_left.setVisibility(View.VISIBLE);
            mJmui_title_left.setText(left);
            mJmui_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.finish();
                }
            });
        }
        mJmui_title_tv.setText(title);
    }

    /**
     * Any previously registered receiver is unregistered first, so calling this again does not
     * leave two receivers listening.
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

        // The receiver is unregistered on the same activity context that registered it.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener throws, so the fragment cannot
        // be added to such an activity.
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



    /**
     * Shows the disconnected header when there is no active network and hides it otherwise. The
     * header reflects only connectivity changes that arrive as broadcasts.
     */
    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The filter registers only CONNECTIVITY_ACTION, so this check compares the action
                // string before querying the connectivity service.
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager manager = (ConnectivityManager)
                            mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = manager.getActiveNetworkInfo();
                    if (info == null) {
                        sendAdvertiseView.showHeaderView();
                    } else {
                        sendAdvertiseView.dismissHeaderView();
                    }
                }
            }
        }
    }

    /**
     * Fetches a list of Advertise objects off the main thread and hands the result to its listener
     * on the main thread. It returns null when nothing could be parsed.
     */
    static class StoreAdvertiseTask extends AsyncTask<String, String, List<Advertise>> {
        private OnResponseListener<List<Advertise>> listener;
        /**
         * Stays null unless the "advs" value parses, so the caller receives null on any failure or
         * empty result.
         */
        private List<Advertise> mds;
        public StoreAdvertiseTask() {

        }

        public void setListener(OnResponseListener<List<Advertise>> listener) {
            this.listener = listener;
        }


        @Override
        protected List<Advertise> doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            param.put("ybid659ip", params[0]);
            param.put("memybidpa429m",params[1]);
            JSONObject object = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param, "utf-8", storeAdvertiseUrl));
            try{
                // org.json's getString throws when the key is absent, so a response without "res"
                // skips parsing. The catch block then leaves mds null.
                object.getString("res");
                String discs = object.getString("advs");

                // An empty "advs" string leaves mds null rather than producing an empty list.
                if(!StringUtil.isEmpty(discs)){
                    mds = JSON.parseArray(discs, Advertise.class);
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            return mds;
        }

        @Override
        protected void onPostExecute(List<Advertise> s) {
            super.onPostExecute(s);
            // With no listener set, the result is dropped.
            if (listener != null) {
                listener.onResponse(s);
            }
        }

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }
    }




}
