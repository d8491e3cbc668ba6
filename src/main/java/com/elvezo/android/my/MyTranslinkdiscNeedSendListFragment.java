/*
 * A fragment showing a single row with a count, "transmit", fetched from the server for the stored
 * user id. The root view is inflated in onCreate. onCreateView wires the row and starts
 * GetTransLinkdiscCountTask, whose background step writes the static transmit that the main-thread
 * callback then puts into the count text. Tapping the row opens CheckLogin when no user id is
 * stored. Otherwise it opens SendTransLinkdiscActivity with the last fetched count. The host must
 * implement AreaFateFragment.OnFragmentInteractionListener, or onAttach throws.
 */
package com.elvezo.android.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvezo.android.AreaFateFragment;
import com.elvezo.android.CheckLogin;
import com.elvezo.android.R;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.pickerimage.utils.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import tools.InterfaceUtils;

public class MyTranslinkdiscNeedSendListFragment extends Fragment {
	
	/**
	 * Root view of this instance, inflated in onCreate.
	 */
	private View mRootView;
	/**
	 * These fields are static, so they are shared by every instance. Each new instance's onCreate
	 * overwrites sp and fateid, and each finished fetch overwrites transmit.
	 */
	private static SharedPreferences sp;
	private TextView mTv_trans_count;
	private static String transmit;
	private static String getTransLinkdiscCountUrl = "https://www.app-backend.example/fate-treasure/fate/resu/getmeminfo.action";
	
	private RelativeLayout mRl_trans_item;
	
	private static String fateid;
	
	private View listView;
	
	private Activity mContext;
	private AreaFateFragment.OnFragmentInteractionListener mListener;
	private TextView mTv_linkdis_count;
	
	public MyTranslinkdiscNeedSendListFragment() {
		// Required empty public constructor
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		mContext = getActivity();
		// Read from the "ybid" key. An empty value means no stored login.
		fateid = sp.getString("ybid","");
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The activity's main_view is looked up only to give the inflated view layout parameters.
		// attachToRoot is false, so the returned view is added to the fragment's container by the
		// framework.
		mRootView = inflater.inflate(R.layout.fragment_mytranslinkdisc_needsend, (ViewGroup) getActivity().findViewById(R.id.main_view), false);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRl_trans_item = mRootView.findViewById(R.id.trans_item);
		mTv_trans_count = mRootView.findViewById(R.id.trans_count);
		GetTransLinkdiscCountTask transTask = new GetTransLinkdiscCountTask();
		// res is ignored. The text comes from the static transmit set in doInBackground. On
		// failure transmit is set to null.
		transTask.setListener(new GetTransLinkdiscCountTask.OnResponseListener<String>() {
			@Override
			public void onResponse(String res) {
				mTv_trans_count.setText(transmit);
			}
		});
		// The count request runs even when fateid is empty; the empty id is sent as is.
		transTask.execute(fateid);
		
		mRl_trans_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtil.isEmpty(fateid)){
					Intent intent = new Intent(v.getContext(), CheckLogin.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(v.getContext(), SendTransLinkdiscActivity.class);
					intent.putExtra("sendtype","trans");
					// Passes transmit as it stands at tap time. It is null if the fetch failed or
					// has not finished yet.
					intent.putExtra("bagscount",transmit);
					startActivityForResult(intent,1);
				}
			}
		});
		return mRootView;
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
		super.onDestroy();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement the callback interface; the listener is cleared in
		// onDetach.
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
	 * Takes the user id as params[0]. On success it sets the fragment's static transmit and
	 * returns "". On any exception transmit becomes null and the return value stays null.
	 */
	static class GetTransLinkdiscCountTask extends AsyncTask<String, String, String> {
		private String res;
		public GetTransLinkdiscCountTask() {
		}
		private OnResponseListener<String> listener;
		
		public void setListener(OnResponseListener<String> listener) {
			this.listener = listener;
		}
		
		public interface OnResponseListener<T>{
			void onResponse(T result);
		}
		
		@Override
		protected String doInBackground(String... params) {
			Map<String,String> map = new HashMap<>();
			map.put("fateid",params[0]);
			String content = InterfaceUtils.submitPostData(map,"utf-8",getTransLinkdiscCountUrl);
			JSONObject jb = InterfaceUtils.parseEasyJson(content);
			try {
				// Writing the static field here is visible in onPostExecute, because AsyncTask
				// runs onPostExecute on the main thread only after doInBackground has returned.
				transmit = jb.getString("transmit");
				res = "";
			} catch (Exception e) {
				e.printStackTrace();
				transmit = null;
			}
			return res ;
		}
		
		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			// The listener runs on the main thread, so it may touch views directly.
			if(listener != null){
				listener.onResponse(res);
			}
		}
	}
}
