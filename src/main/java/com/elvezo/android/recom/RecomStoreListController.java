/*
 * Binds a list of recommended friends to the list view helper and reacts to taps on it. The
 * fragment builds it with the fetched list, and the constructor hands that list to a new adapter
 * and toggles the empty-state text through the view helper. A tap on a data row opens the
 * friend-info screen for that row's fate id, and a tap on the search title opens contact search.
 * The nested task posts an add-friend request in the background and hands its combined result
 * string to a listener on the UI thread.
 */
package com.elvezo.android.recom;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.elvezo.android.R;
import com.elvezo.android.yuan.YuanFriend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiguang.chat.activity.SearchContactsActivity;

import org.json.JSONObject;

import tools.InterfaceUtils;

public class RecomStoreListController implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static String addFriendUrl = "https://app-server.example/fate-treasure/fate/yuan/recomup.action";
	/**
	 * Replaced by the constructor's list, which may be null when the fragment has no ybid;
	 * onItemClick indexes this list.
	 */
	private List<YuanFriend> mDatas = new ArrayList<YuanFriend>();
	
	private RecomStoreListView yuanFriendListView;
	private RecomStoreListFragment mContext;
	private RecomStoreListAdapter mListAdapter;
	private int mWidth;
	public String ybid;
	private boolean isPermissionRequested;
	private Dialog mDialog;
	private String ct = "";
	
	public RecomStoreListController(RecomStoreListView recomStoreListView, RecomStoreListFragment context, int width, List<YuanFriend> datas,String storeflag,String recomtype, String yid) {
		yuanFriendListView = recomStoreListView;
		mContext = context;
		mWidth = width;
		ct = recomtype;
		ybid =yid;
		initYuanFriendListAdapter(datas,storeflag);
	}
	
	/**
	 * A null or empty list passes false, which makes the view helper show the empty-state text; a
	 * non-empty list passes true and hides it.
	 */
	private void initYuanFriendListAdapter(List<YuanFriend> datas,String storeflag) {
		mDatas = datas;
		if(mDatas !=null && mDatas.size()>0) {
			yuanFriendListView.setNullYuanFriend(true);
		}else{
			yuanFriendListView.setNullYuanFriend(false);
		}
		mListAdapter = new RecomStoreListAdapter(mContext.getActivity(), mDatas, yuanFriendListView, storeflag);
		yuanFriendListView.setYuanFriendListAdapter(mListAdapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_title:
			Intent intent = new Intent();
			intent.setClass(mContext.getActivity(), SearchContactsActivity.class);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		
		// the list has two header views before the data rows
		if(position >1) {
			
			// Example: position 2 is the first data row and maps to index 0, since positions 0 and
			// 1 are the loading header and the network header added in initModule.
			YuanFriend yf = mDatas.get(position-2);
			intent.setClass(mContext.getActivity(), RecomFriendInfoActivity.class);
			intent.putExtra("addFriend", true);
			// The same fate id goes under both keys, and recomtype is the fixed value s.
			intent.putExtra("targetId",yf.getFateid());
			intent.putExtra("fateId", yf.getFateid());
			intent.putExtra("recomtype","s");
			mContext.getContext().startActivity(intent);
			}
	}
	
	public RecomStoreListAdapter getAdapter() {
		return mListAdapter;
	}
	
	
	/**
	 * Expects params[0] to be the ybid and params[1] the fate id of the friend to add; the result
	 * is res and yfcount joined by a comma, such as success,3.
	 */
	static class AddYuanFriendTask extends AsyncTask<String, String, String>{
		private String res;
		private String yfcount;
		private String resinfo;
		private OnResponseListener<String> listener;  
	
		public AddYuanFriendTask(){
		}
		
		public void setListener(OnResponseListener<String> listener) {  
			this.listener = listener;  
		}  
	
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			JSONObject resJson;
			param.put("ybidrc749", params[0]);
			param.put("fateidrc749", params[1]);
						
			String jsonStr = InterfaceUtils.submitPostData(param, "utf-8", addFriendUrl);
		
			resJson = InterfaceUtils.parseEasyJson(jsonStr);
			
			try {
				// If parsing fails or a key is missing, the catch leaves that field unset, so the
				// result reads null for it, for example ok,null when only yfcount is absent.
				res= resJson.getString("res");
				yfcount = resJson.getString("yfcount");
				
				} catch (Exception e) {
					e.printStackTrace();
			}
			resinfo = res +"," + yfcount;
			return resinfo;
		}
		
		@Override
		protected void onPostExecute(String r) {
			
			super.onPostExecute(r);
			// onPostExecute runs on the UI thread, so the listener may touch views; it must be set
			// before execute, since a null listener drops the result.
			if(listener != null) {  
				listener.onResponse(r);  
			}
		}
	
		public interface OnResponseListener<T> {
			public void onResponse(T result);
		}
	}
	
}
