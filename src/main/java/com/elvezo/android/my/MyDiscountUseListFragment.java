/*
 * Shows the user's used discounts in a list, reusing a view that is inflated once in onCreate
 * rather than in onCreateView. Each time the fragment becomes visible, it posts the stored id with
 * usestatus "1" through GetUseTask. On the main thread it then builds a fresh
 * MyDiscountUseListController over the result, which sets a new adapter and item listener. A
 * connectivity receiver, registered once on the host activity, toggles the network header and is
 * unregistered in onDestroy. The host must implement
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

public class MyDiscountUseListFragment extends Fragment {
	private MyDiscountUnUseListView myDiscountListView;
	private MyDiscountUseListController myDiscountUnUseController;
	private AreaFateFragment.OnFragmentInteractionListener mListener;
	private Activity mContext;
	private View listView;
	private NetworkReceiver mReceiver;
	private HandlerThread mThread;
	private SharedPreferences preferences;
	private String ybid;
	/**
	 * Static because GetUseTask is a static nested class and cannot read instance fields.
	 */
	private static String getMyDiscountUseUrl="https://api.example/fate-treasure/fate/my/gds.action";

	public interface OnFragmentInteractionListener {
		void onFragmentInteraction(Uri uri);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		preferences = mContext.getSharedPreferences("userInfo", mContext.MODE_PRIVATE);
		// Read once at creation; an absent key yields an empty string, which onVisible treats as
		// having no id.
		ybid=preferences.getString("ybid","");
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The activity's container is passed only so inflation can build layout params; with
		// attachToRoot false, nothing is added to it.
		this.listView = inflater.inflate(R.layout.fragment_mydiscount_use_list, (ViewGroup) getActivity().findViewById(R.id.activity_index), false);
		myDiscountListView = new MyDiscountUnUseListView(listView, getActivity(), this);
		myDiscountListView.initModule();
		initReceiver();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same view object is returned on every call. If it is still attached to an earlier
		// parent, clearing that parent's children detaches it, because adding a view that already
		// has a parent throws IllegalStateException.
		ViewGroup p = (ViewGroup) listView.getParent();
		if (p != null)
		{
			p.removeAllViewsInLayout();
		}
		return listView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs on every switch to visible, so each return to this page refetches the data and
		// replaces the controller and adapter.
		if (getUserVisibleHint()) {
			onVisible();
		}
	}

	protected void onVisible() {
		if(!StringUtil.isEmpty(ybid)) {
			GetUseTask task = new GetUseTask();
			task.setListener(new GetUseTask.OnResponseListener<List<MyDiscount>>() {
				public void onResponse(List<MyDiscount> list) {
					// Called from onPostExecute on the main thread; a null list from a failed
					// request gives the empty state.
					myDiscountUnUseController = new MyDiscountUseListController(myDiscountListView, MyDiscountUseListFragment.this,list,"use");
					myDiscountListView.setListener(myDiscountUnUseController);
					myDiscountListView.setItemListeners(myDiscountUnUseController);
				}
			});
			// Argument order is fixed: doInBackground reads the id from params[0] and usestatus
			// from params[1].
			task.execute(ybid,"1");
		}else{
			myDiscountUnUseController = new MyDiscountUseListController(myDiscountListView, MyDiscountUseListFragment.this,null,"use");
			myDiscountListView.setListener(myDiscountUnUseController);
			myDiscountListView.setItemListeners(myDiscountUnUseController);
		}
		// Normally a no-op, because onCreate already registered the receiver and initReceiver
		// returns early when one exists.
		initReceiver();
	}
	private void initReceiver() {
		if (mReceiver != null) {
			return;
		}
		mReceiver = new MyDiscountUseListFragment.NetworkReceiver();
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
		// The receiver was registered on the activity context, so it must be removed here or it
		// outlives the fragment.
		mContext.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement AreaFateFragment's listener interface, not the one declared in
		// this class; otherwise attaching fails with a RuntimeException.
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

	static class GetUseTask extends AsyncTask<String, String, List<MyDiscount>> {
		private OnResponseListener<List<MyDiscount>> listener;
		private List<MyDiscount> mds;
		public GetUseTask() {}
		public void setListener(OnResponseListener<List<MyDiscount>> listener) {
			this.listener = listener;
		}
		@Override
		protected List<MyDiscount> doInBackground(String... params) {
			Map<String, String> param = new HashMap<>();
			param.put("ybid", params[0]);
			param.put("usestatus", params[1]);
			JSONObject resJson=InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param, "utf-8", getMyDiscountUseUrl));
			try{
				String res=resJson.getString("res");
				String discs=resJson.getString("discs");
				// Any failure lands in the catch and leaves mds null, for example a null parse
				// result or a missing "res" or "discs" key; an empty "discs" also leaves it null.
				if(!StringUtil.isEmpty(discs)){
					mds= JSON.parseArray(discs,MyDiscount.class);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			return mds;
		}
		@Override
		protected void onPostExecute(List<MyDiscount> mds) {
			super.onPostExecute(mds);
			if (listener != null) {
				listener.onResponse(mds);
			}
		}
		public interface OnResponseListener<T> {
			void onResponse(T data);
		}
	}

	private class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = conn.getActiveNetworkInfo();
				// A null active network means no connection is available, so the disconnected hint
				// is shown; any active network hides it.
				if (networkInfo == null) {
					myDiscountListView.showHeaderView();
				} else {
					myDiscountListView.dismissHeaderView();
				}
			}
		}
	}
}
