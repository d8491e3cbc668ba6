/*
 * Shows the current user's discount list. onCreate reads the user id from the "userInfo"
 * preferences, and onCreateView builds the list view from it. When the id is set, GetMyOnlyDisTask
 * posts it to the server on a background thread, and its result comes back on the main thread to
 * build a MyDiscountOnlyListController. That controller is then wired in as both the click
 * listener and the item listener. With no id, the controller is built at once with null data, so
 * the list is treated as empty. A connectivity receiver shows or hides a header in the list view
 * as the active network comes and goes.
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

public class MyDiscountOnlyListFragment extends Fragment {
    /**
     * Endpoint the task posts to; it is static so the static nested task can reach it without a
     * fragment instance.
     */
    private static String getFateTicketsUrl= "https://www.app-backend.example/fate-treasure/fate/discount/getDiscountsOnly.action";
    private AreaFateFragment.OnFragmentInteractionListener mListener;
    private MyDiscountOnlyListController myDiscountUnUseController;
    private MyDiscountUnUseListView myDiscountListView;
    private View listView;
    private Activity mContext;
    private HandlerThread mThread;

    private SharedPreferences preferences;
    private String ybid;
    private NetworkReceiver mReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is cached here so that registering the receiver and unregistering it in
        // onDestroy use the same Context.
        mContext = getActivity();
        preferences = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // An empty default means no stored id, which sends onCreateView down the branch that makes
        // no request.
        ybid = preferences.getString("ybid","");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView =  inflater.inflate(R.layout.fragment_mydiscount_unuse_list, container, false);
        myDiscountListView=new MyDiscountUnUseListView(listView, getActivity(), this);
        // The view is set up before any controller exists; listeners are attached later, once the
        // data is known.
        myDiscountListView.initModule();
        if(!StringUtil.isEmpty(ybid)){
            GetMyOnlyDisTask task = new GetMyOnlyDisTask();
            // onResponse runs from onPostExecute on the main thread, so touching views here is
            // allowed; list is null when the request or parsing failed or returned no discounts.
            task.setListener(new GetMyOnlyDisTask.OnResponseListener<List<Discount>>(){
                @Override
                public void onResponse(List<Discount> list) {
                    MyDiscountOnlyListFragment.this.myDiscountUnUseController=new MyDiscountOnlyListController(myDiscountListView , MyDiscountOnlyListFragment.this,list,"unuse");
                    MyDiscountOnlyListFragment.this.myDiscountListView.setListener(myDiscountUnUseController);
                    MyDiscountOnlyListFragment.this.myDiscountListView.setItemListeners(myDiscountUnUseController);
                }
            });
            // The id becomes params[0] in doInBackground.
            task.execute(ybid);
        }else{
            // Null data makes the controller pass false to setEmptyMyDiscount and give the adapter
            // a null list.
            myDiscountUnUseController=new MyDiscountOnlyListController(myDiscountListView , this,null,"unuse");
            myDiscountListView.setListener(myDiscountUnUseController);
            myDiscountListView.setItemListeners(myDiscountUnUseController);

        }
        initReceiver();
        return listView;
    }
    private void initReceiver(){
        // Registers at most once per fragment instance, even when onCreateView runs again after
        // the view is rebuilt.
        if(mReceiver != null) return;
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
        // The host must implement AreaFateFragment's listener interface; any other host makes
        // attaching throw.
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
            // The filter only admits connectivity changes; the action is still checked before use.
            if(intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo =manager.getActiveNetworkInfo();
                // A null active network means no default connection, so the header is shown; any
                // active network hides it.
                if (networkInfo == null) {
                    myDiscountListView.showHeaderView();
                } else {
                    myDiscountListView.dismissHeaderView();
                }
            }
        }
    }
    /**
     * Static, so the task holds no reference to the fragment; the result reaches the fragment only
     * through the listener set before execute.
     */
    static class GetMyOnlyDisTask extends AsyncTask<String,String,List<Discount>> {
        private List<Discount> mds;
        private OnResponseListener<List<Discount>> listener;

        public GetMyOnlyDisTask(){
        }
        public void setListener(OnResponseListener<List<Discount>> listener){
            this.listener=listener;
        }

        @Override
        protected List<Discount> doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            // The id is sent under the key "ybid800onl".
            param.put("ybid800onl",params[0]);
            JSONObject resJson =  InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param, "utf-8", getFateTicketsUrl));
            try{
                // The value of "res" is read but not used; if the key is missing, getString throws
                // and parsing of "discs" is skipped, leaving mds null.
                resJson.getString("res");
                String discs = resJson.getString("discs");
                // An empty "discs" value also leaves mds null, so the listener gets null rather
                // than an empty list.
                if(!StringUtil.isEmpty(discs)){
                    mds=JSON.parseArray(discs, Discount.class);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return mds;
        }
        @Override
        protected void onPostExecute(List<Discount> md){
            super.onPostExecute(md);
            // With no listener set, the result is dropped.
            if(listener != null){
                listener.onResponse(md);
            }
        }
        public interface OnResponseListener<T> {
            public abstract void onResponse(T result);
        }
    }

}
