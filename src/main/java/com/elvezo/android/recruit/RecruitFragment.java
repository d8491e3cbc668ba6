/*
 * Loads a list of Recruit records over HTTP in a background task and wires them into a
 * RecruitController that drives a RecruitView, and shows or hides a no-network banner from
 * connectivity broadcasts. onCreate reads ybid and usertype from the "userInfo" preferences, then
 * inflates the layout once and builds the view. onCreateView and onVisible follow the same path:
 * with a non-empty ybid they fetch first and build the controller when the response arrives,
 * otherwise they build it at once with a null list. Both then call initReceiver, which swaps in a
 * fresh receiver so only one stays registered, and onDestroy unregisters it. The host activity
 * must implement AreaFateFragment.OnFragmentInteractionListener.
 */
package com.elvezo.android.recruit;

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

public class RecruitFragment extends Fragment {
    private View listView;
    private RecruitView recruitView;
    /**
     * POST endpoint for GetRecruitTask; it is static so the static nested task can read it without
     * a fragment instance.
     */
    private static String getRecruitUrl = "https://www.recruit-host.example/fate-treasure/fate/recruit/grecs.action";

    private Activity mContext;

    private RecruitController recruitController;
    private HandlerThread mThread;
    private SharedPreferences preferences;

    private NetworkReceiver mReceiver;

    private String ybid;

    private String usertype;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
        preferences = mContext.getSharedPreferences("userInfo",Context.MODE_PRIVATE);
        // Missing keys default to the empty string, and an empty ybid sends onCreateView and
        // onVisible down the branch that makes no request.
        ybid = preferences.getString("ybid","");
        usertype = preferences.getString("usertype","");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated once here rather than in onCreateView, so every call to onCreateView returns
        // the same view and reuses this RecruitView; attachToRoot is false, and the parent only
        // supplies layout params.
        listView = inflater.inflate(R.layout.fragment_recruit_list,
                (ViewGroup) getActivity().findViewById(R.id.activity_index), false);
        recruitView = new RecruitView(listView, getActivity(), this);
        recruitView.initModule();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A non-empty ybid defers building the controller until the task delivers its list on the
        // UI thread; an empty one builds it at once with a null list.
        if(!StringUtil.isEmpty(ybid)){
            GetRecruitTask task = new GetRecruitTask();
            task.setListener(new GetRecruitTask.OnResponseListener<List<Recruit>>() {
                @Override
                public void onResponse(List<Recruit> list) {
                    // The response can arrive after the fragment has left its activity; returning
                    // here avoids building a controller for a detached fragment.
                    if (getActivity() == null) {
                        return;
                    }
                    recruitController = new RecruitController(recruitView,RecruitFragment.this,list,ybid,usertype);
                    recruitView.setListener(recruitController);
                    recruitView.setItemListeners(recruitController);

                }
            });
            task.execute(ybid);
        }else{
            recruitController = new RecruitController(recruitView,RecruitFragment.this,null,ybid,usertype);
            recruitView.setListener(recruitController);
            recruitView.setItemListeners(recruitController);
        }
        initReceiver();
        return listView;
    }

    /**
     * 设置对用户是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This runs on every switch to visible once onCreate has run. Each time it starts a new
        // request, builds a new controller and re-registers the receiver.
        if (getUserVisibleHint() && mContext != null) {
            onVisible();
        }
    }
    /**
     * 用户可见时执行的操作
     */
    protected void onVisible(){
        // Same steps as onCreateView, so each switch to visible issues a fresh request and
        // replaces the controller.
        if(!StringUtil.isEmpty(ybid)){
            GetRecruitTask task = new GetRecruitTask();
            task.setListener(new GetRecruitTask.OnResponseListener<List<Recruit>>() {
                @Override
                public void onResponse(List<Recruit> list) {
                    if (getActivity() == null) {
                        return;
                    }
                    recruitController = new RecruitController(recruitView,RecruitFragment.this,list,ybid,usertype);
                    recruitView.setListener(recruitController);
                    recruitView.setItemListeners(recruitController);

                }
            });
            task.execute(ybid);
        }else{
            recruitController = new RecruitController(recruitView,RecruitFragment.this,null,ybid,usertype);
            recruitView.setListener(recruitController);
            recruitView.setItemListeners(recruitController);
        }
        initReceiver();
    }

    /**
     * Needs mContext, so it only works after onCreate has run.
     */
    private void initReceiver(){
        // 先注销之前注册的 BroadcastReceiver，避免重复注册
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }

        //创建BroadcastReceiver
        mReceiver = new NetworkReceiver();

        //创建 IntentFilter
        IntentFilter intentFilter=new IntentFilter();

        //注册 BroadcastReceiver 并监听网络连接的改变
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        // Registered on the activity context, so it must be unregistered through the same context,
        // as onDestroy does.
        mContext.registerReceiver(mReceiver,intentFilter);

    }
    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only this action, so delivered broadcasts pass the check; a null
            // intent does nothing.
            if (intent == null || !intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            } else {
                ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeInfo = manager.getActiveNetworkInfo();
                // Only a null active network counts as offline; an active network in any state
                // hides the banner.
                if (activeInfo == null ) {
                    recruitView.showHeaderView();
                } else {
                    recruitView.dismissHeaderView();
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
        // Unregisters the receiver most recently registered by initReceiver.
        mContext.unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private AreaFateFragment.OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement the listener fails here with a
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
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Static nested, so it keeps no reference to the fragment; the result reaches the fragment
     * only through the listener, which onPostExecute calls on the UI thread.
     */
    static class GetRecruitTask extends AsyncTask<String, String, List<Recruit>> {
        private OnResponseListener<List<Recruit>> listener;
        private List<Recruit> mds;
        public GetRecruitTask(){
        }
        public void setListener(OnResponseListener<List<Recruit>> listener){
            this.listener = listener;
        }
        @Override
        protected List<Recruit> doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            // Posts an empty parameter map with UTF-8 encoding and parses the reply into a
            // JSONObject.
            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param, "utf-8", getRecruitUrl));
            try {
                // getString throws if "res" is absent, which jumps to the catch and skips parsing
                // "recs".
                resJson.getString("res");
                String discs = resJson.getString("recs");
                if (!StringUtil.isEmpty(discs)) {
                    // fastjson turns the "recs" string, a JSON array, into Recruit objects; an
                    // empty string leaves mds null.
                    mds = JSON.parseArray(discs, Recruit.class);
                }
            } catch (Exception e) {
                // Any exception is printed and mds is returned as it stands, null when nothing was
                // parsed.
                e.printStackTrace();
            }
            return mds;
        }

        @Override
        protected void onPostExecute(List<Recruit> newses) {
            super.onPostExecute(newses);
            // The listener is optional; without one the result is dropped.
            if (listener != null){
                listener.onResponse(newses);
            }
        }
        public interface OnResponseListener <T> {
            void onResponse(T response);
        }
    }
}
