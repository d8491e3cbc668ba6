/*
 * A list fragment for TransLinkdisc entries requested with receive status "0". The stored "ybid"
 * is read in onCreate. onCreateView builds a MyDiscountUnUseListView, fetches the entries with
 * GetUnUseTask when a user id exists, and then attaches a TransLinkdiscListController in "notget"
 * mode as the view's listener. With no user id the controller is attached at once with a null
 * list. A connectivity receiver registered on the host activity toggles the view's header as the
 * network goes away or comes back, and onDestroy unregisters it. onAttach throws unless the host
 * implements AreaFateFragment.OnFragmentInteractionListener.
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

public class MyTranslinkdiscNotGetListFragment extends Fragment {
	
	private Activity mContext;
	
	private static String transLinkdiscNotGetUrl = "https://www.app-backend.example/fate-treasure/fate/translink/receivetls.action";
	
	private String ybid;
	private NetworkReceiver mReceiver;
	private SharedPreferences preferences;
	private HandlerThread mThread;
	private View listView;
	private MyDiscountUnUseListView myDiscountListView;
	private TransLinkdiscListController myDiscountUnUseController;
	
	private AreaFateFragment.OnFragmentInteractionListener mListener;
	
	public MyTranslinkdiscNotGetListFragment() {
		// Required empty public constructor
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the receiver's register and unregister calls use the same context and the
		// receiver can reach the connectivity service.
		mContext = getActivity();
		preferences = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		ybid = preferences.getString("ybid","");
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		listView = inflater.inflate(R.layout.fragment_mytranslinkdisc_notget_list, container, false);
		// initModule runs first. The view stays without a listener until the controller is built,
		// either in the callback or in the logged-out branch.
		myDiscountListView = new MyDiscountUnUseListView(listView,this.getActivity(),this);
		myDiscountListView.initModule();
		if(!StringUtil.isEmpty(ybid)){
			GetUnUseTask task = new GetUnUseTask();
			task.setListener(new GetUnUseTask.OnResponseListener<List<TransLinkdisc>>() {
				@Override
				public void onResponse(List<TransLinkdisc> list) {
					// Guards against a response that lands after the fragment has been detached,
					// when getActivity returns null.
					if (getActivity() == null) {
						return;
					}
					// The list may be null after a failed request, a missing key or an empty
					// "receivetls".
					myDiscountUnUseController = new TransLinkdiscListController(myDiscountListView,MyTranslinkdiscNotGetListFragment.this,list,"notget",ybid);
					myDiscountListView.setListener(myDiscountUnUseController);
					myDiscountListView.setItemListeners(myDiscountUnUseController);
				}
			});
			task.execute(ybid);
		}else{
			// Logged-out path: no network call. The controller receives a null list and the empty
			// ybid.
			myDiscountUnUseController = new TransLinkdiscListController(myDiscountListView,MyTranslinkdiscNotGetListFragment.this,null,"notget",ybid);
			myDiscountListView.setListener(myDiscountUnUseController);
			myDiscountListView.setItemListeners(myDiscountUnUseController);
		}
		// Repeated on each onCreateView. initReceiver drops the previous receiver before
		// registering a new one, so only one is ever active.
		initReceiver();
		return listView;
	}
	
	
	private class NetworkReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null getActiveNetworkInfo means no active network, so the header is shown;
			// otherwise it is hidden.
			if(intent != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
				ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				//当前没有网络
				if(info == null){
					myDiscountListView.showHeaderView();
				}else{
					myDiscountListView.dismissHeaderView();
				}
			}
		}
	}
	
	private void initReceiver() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		}
		mReceiver = new NetworkReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// The receiver is held by the activity until it is unregistered, which onDestroy does.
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
		mContext.unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Rejects a host activity without the callback interface. onDetach clears the stored
		// reference.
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
	 * Posts the user id from params[0] with receive status "0" and parses "receivetls" into
	 * TransLinkdisc objects with fastjson. The list, or null, is handed to the listener on the
	 * main thread.
	 */
	static class GetUnUseTask extends AsyncTask<String, String, List<TransLinkdisc>> {
		private List<TransLinkdisc> mds;
		public GetUnUseTask() {
		}
		private OnResponseListener<List<TransLinkdisc>> listener;
		
		public void setListener(OnResponseListener<List<TransLinkdisc>> listener) {
			this.listener = listener;
		}
		
		public interface OnResponseListener<T>{
			void onResponse(T result);
		}
		
		@Override
		protected List<TransLinkdisc> doInBackground(String... params) {
			Map<String,String> map = new HashMap<>();
			map.put("ybid719tl",params[0]);
			map.put("receivestatus719tl","0");
			String content = InterfaceUtils.submitPostData(map,"utf-8",transLinkdiscNotGetUrl);
			JSONObject jb = InterfaceUtils.parseEasyJson(content);
			try {
				// getString throws when "res" or "receivetls" is missing, or when jb is null. The
				// catch logs it and the task returns null.
				String res = jb.getString("res");
				String receivetls = jb.getString("receivetls");
				// An empty "receivetls" string yields null, not an empty list.
				if(!StringUtil.isEmpty(receivetls)){
					mds = JSON.parseArray(receivetls,TransLinkdisc.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mds;
		}
		
		@Override
		protected void onPostExecute(List<TransLinkdisc> list) {
			super.onPostExecute(list);
			if(listener != null){
				listener.onResponse(list);
			}
		}
	}
}
