/*
 * Shows the user's unused discounts and reloads them whenever the fragment becomes visible.
 * onCreate reads the id from "userInfo", builds the list view and registers the connectivity
 * receiver, then loads at once if the fragment is already visible. onVisible starts GetUnUseTask
 * with the id and usestatus "0". Each response builds a new MyDiscountUnUseListController, which
 * replaces the previous one and its adapter. onCreateView only returns the view made in onCreate.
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

public class MyDiscountUnUseListFragment extends Fragment {
    /**
     * Static so the static nested task can post to it.
     */
    private static String getMyDiscountUnUseUrl= "https://www.app-backend.example/fate-treasure/fate/my/gdu.action";
    private AreaFateFragment.OnFragmentInteractionListener mListener;
    public MyDiscountUnUseListController myDiscountUnUseController;
    private MyDiscountUnUseListView myDiscountListView;
    private View listView;
    private Activity mContext;
    private HandlerThread mThread;

    private SharedPreferences preferences;
    /**
     * Public because the controller reads it to send as "memfateid".
     */
    public String ybid;
    private NetworkReceiver mReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        preferences = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        ybid = preferences.getString("ybid","");

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // The activity's activity_index view supplies layout parameters only; attachToRoot is
        // false, so the view is not added to it.
        listView = layoutInflater.inflate(R.layout.fragment_mydiscount_unuse_list,(ViewGroup)getActivity().findViewById(R.id.activity_index),false);
        myDiscountListView=new MyDiscountUnUseListView(listView, getActivity(), this);
        myDiscountListView.initModule();
        initReceiver();
        // A setUserVisibleHint(true) that came before onCreate was skipped because the view did
        // not exist yet, so the first load happens here.
        if (getUserVisibleHint()) {
            onVisible();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // the view is created once in onCreate and may still be attached to an old parent
        ViewGroup p = (ViewGroup) listView.getParent();
        if (p != null) {
            // removeAllViewsInLayout detaches every child of the old parent without requesting a
            // layout pass.
            p.removeAllViewsInLayout();
        }
        return listView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every call with true after onCreate starts a new request; a call with false does nothing.
        if (getUserVisibleHint() && myDiscountListView != null) {
            onVisible();
        }
    }

    /**
     * Each call makes a new request and, when it returns, a new controller and adapter; earlier
     * ones are dropped.
     */
    protected void onVisible() {
        if(!StringUtil.isEmpty(ybid)){
            GetUnUseTask task = new GetUnUseTask();
            task.setListener(new GetUnUseTask.OnResponseListener<List<MyDiscount>>(){
                @Override
                public void onResponse(List<MyDiscount> list) {

                    MyDiscountUnUseListFragment.this.myDiscountUnUseController=new MyDiscountUnUseListController(myDiscountListView , MyDiscountUnUseListFragment.this,list,"unuse");
                    MyDiscountUnUseListFragment.this.myDiscountListView.setListener(myDiscountUnUseController);
                    MyDiscountUnUseListFragment.this.myDiscountListView.setItemListeners(myDiscountUnUseController);
                }
            });
            // The id becomes the "ybid" parameter and "0" becomes "usestatus".
            task.execute(ybid,"0");
        }else{
            myDiscountUnUseController=new MyDiscountUnUseListController(myDiscountListView , this,null,"unuse");
            myDiscountListView.setListener(myDiscountUnUseController);
            myDiscountListView.setItemListeners(myDiscountUnUseController);
        }
        // onCreate has already registered the receiver before it calls this method, so this
        // usually does nothing. It is needed because initReceiver does not check for an existing
        // registration.
        if (mReceiver == null) {
            initReceiver();
        }
    }

    private void initReceiver(){
        // Registering twice without a check would leave an earlier receiver registered but no
        // longer referenced.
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
    public void onResume(){
        super.onResume();
    }
    @Override
    public void onDestroy(){
        EventBus.getDefault().unregister(this);
        mContext.unregisterReceiver(mReceiver);
        super.onDestroy();
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement AreaFateFragment's listener interface, or attaching throws.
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
        // Cleared so the detached activity is not kept through this field.
        mListener = null;
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo =manager.getActiveNetworkInfo();
                // A null active network shows the header; any active network hides it.
                if (networkInfo == null) {
                    myDiscountListView.showHeaderView();
                } else {
                    myDiscountListView.dismissHeaderView();
                }
            }
        }
    }
    /**
     * Static, so it keeps no reference to the fragment; results reach the fragment only through
     * the listener.
     */
    static class GetUnUseTask extends AsyncTask<String,String,List<MyDiscount>> {
        private List<MyDiscount> mds;
        private OnResponseListener<List<MyDiscount>> listener;

        public GetUnUseTask(){
        }
        public void setListener(OnResponseListener<List<MyDiscount>> listener){
            this.listener=listener;
        }

        @Override
        protected List<MyDiscount> doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("ybid",params[0]);
            param.put("usestatus",params[1]);
            JSONObject resJson =  InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param, "utf-8", getMyDiscountUnUseUrl));
            try{
                // The value of "res" is not used; a missing key throws and skips parsing, and the
                // exception is printed while mds stays null.
                resJson.getString("res");
                String discs = resJson.getString("discs");
                // An empty "discs" value leaves mds null, so the listener receives null, which the
                // controller treats as an empty list.
                if(!StringUtil.isEmpty(discs)){
                    mds=JSON.parseArray(discs, MyDiscount.class);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return mds;
        }
        @Override
        protected void onPostExecute(List<MyDiscount> md){
            super.onPostExecute(md);
            // With no listener, the result is dropped.
            if(listener != null){
                listener.onResponse(md);
            }
        }
        public interface OnResponseListener<T> {
            public abstract void onResponse(T result);
        }
    }

}
