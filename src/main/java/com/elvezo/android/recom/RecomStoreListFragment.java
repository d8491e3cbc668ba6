/*
 * Hosts the recommended-store list: it reads the user's ybid from shared preferences, inflates the
 * list layout once and wraps it in a view helper. When the fragment becomes visible, it fetches
 * the recommendation list in the background and then builds a new controller that fills the
 * adapter and takes item taps; with no ybid it builds the controller with no data. Each time the
 * view is created it also asks the server to receive pending red bags and shows a confirm dialog
 * on success. A connectivity receiver, registered in onCreate and unregistered in onDestroy,
 * toggles the disconnected hint in the list header.
 */
package com.elvezo.android.recom;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.elvezo.android.R;
import com.elvezo.android.yuan.YuanFriend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiguang.chat.activity.fragment.BaseFragment;
import jiguang.chat.controller.MenuItemController;
import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.view.MenuItemView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import tools.InterfaceUtils;

import uitls.ShowDialog;


public class RecomStoreListFragment extends BaseFragment {
	private RecomStoreListView yuanStoreListView;
	private Activity mContext;
	/**
	 * Static, so every instance shares the preferences object last read in onCreate.
	 */
	private static SharedPreferences preferences;
	private HandlerThread mThread;
	private BackgroundHandler mBackgroundHandler;
	private PopupWindow mMenuPopWindow;
	private View mMenuView;
	private MenuItemView mMenuItemView;
	private MenuItemController mMenuController;
	private RecomStoreListController yuanFriendListController;
	private View listView;
	private String ybid; 
	private static List<YuanFriend> mDatas;
	private static String getRecomUrl = "https://app-server.example/fate-treasure/fate/yuan/grecom.action";
	private NetworkReceiver mReceiver;
	private boolean isPermissionRequested;
	/**
	 * Set when the fragment became visible before onCreate built the view helper, so onCreate can
	 * run onVisible late.
	 */
	private boolean mVisibleBeforeCreate;
	private String usertype;
	private static String recieveYuanBagsUrl = "https://app-server.example/fate-treasure/fate/my/recieveredbag.action";
	/**
	 * Written by the red-bag task on its worker thread and read by the success dialog on the UI
	 * thread; being static, it keeps the value from an earlier run when a response has no sender.
	 */
	private static String sender;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// A missing preference gives an empty ybid, which makes onVisible skip the fetch and show
		// the empty list, and sends an empty id with the red-bag request.
		preferences = mContext.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		ybid = preferences.getString("ybid","");
		LayoutInflater lf = getActivity().getLayoutInflater();
		// Inflated once here rather than in onCreateView, so the same view and view helper survive
		// view recreation.
		listView = lf.inflate(R.layout.fragment_yuanfriend_list,(ViewGroup)getActivity().findViewById(R.id.activity_index), false);
		yuanStoreListView = new RecomStoreListView(listView, getActivity(), this);
		yuanStoreListView.initModule();
		mThread = new HandlerThread("IndexActivity");
		mThread.start();
		mBackgroundHandler = new BackgroundHandler(mThread.getLooper());
		mMenuView = getActivity().getLayoutInflater().inflate(R.layout.drop_down_menu, null);
		mMenuPopWindow = new PopupWindow(mMenuView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		mMenuItemView = new MenuItemView(mMenuView);
		mMenuItemView.initModule();
		initReceiver();
		// Fragments built without newInstance have no arguments, so usertype falls back to empty.
		if(getArguments() == null) {
			usertype = "";
		}else{
			usertype = getArguments().getString("usertype");
		}
		
		// Covers setUserVisibleHint(true) arriving before onCreate: the flag was set then, and the
		// hint is checked again in case visibility was lost meanwhile.
		if (mVisibleBeforeCreate && getUserVisibleHint()) {
			onVisible();
		}
	}	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new task is built on each onCreateView, since an AsyncTask instance can run only once;
		// its result arrives on the UI thread.
		RecieveMyYuanBagsTask recieveMyYuanBagsTask = new RecieveMyYuanBagsTask();
		recieveMyYuanBagsTask.setListener(new RecieveMyYuanBagsTask.OnResponseListener<String>() {  
			@Override
			public void onResponse(String r) {
				// Only the exact string success shows the dialog; a null result from a failed
				// request shows nothing.
				if("success".equals(r)){
					ShowDialog showD = new ShowDialog();
						showD.showConfirm(mContext, "缘友红包","恭喜！缘友【" + sender +"】发来的红包已存入您的小金库", new ShowDialog.OnBottomClickListener(){
							// Both button callbacks do nothing here.
							@Override
							public void positive() {
							} 
							@Override
							public void negative() {
							}
						});
					}
			}
		});
		recieveMyYuanBagsTask.execute(ybid);		
		
		// listView is reused across view recreations and may still be attached to the old
		// container; a view that already has a parent cannot be attached again, so the parent's
		// children are removed first.
		ViewGroup parent = (ViewGroup) listView.getParent();
		if(parent!= null) {
			parent.removeAllViewsInLayout();
		}
		return listView;
	} 
	
	/**
	 * usertype is read back in onCreate and sent with the recommendation request.
	 */
	public static RecomStoreListFragment newInstance(String flag, String ct) {
		Bundle bundle = new Bundle();
		bundle.putString("usertype", flag);
		bundle.putString("ct",ct);
		RecomStoreListFragment fragment = new RecomStoreListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before onCreate the view helper is null, so visibility is only remembered; afterwards
		// onVisible fetches again each time the fragment becomes visible.
		if (this.getUserVisibleHint()) {
			if (yuanStoreListView == null) {
				mVisibleBeforeCreate = true;
			} else {
				onVisible();
			}
		}
	}
	
	
	protected void onVisible() {
		
		// Either path creates a new controller and adapter and rebinds the view helper's listeners
		// to it, replacing any earlier controller.
		if (!StringUtil.isEmpty(ybid)){
			GetMyYuanFriendTask ftask = new GetMyYuanFriendTask();
			
			ftask.setListener(new GetMyYuanFriendTask.OnResponseListener<List<YuanFriend>>() {  
				@Override
				public void onResponse(List<YuanFriend> r) {
					yuanFriendListController = new RecomStoreListController(yuanStoreListView, RecomStoreListFragment.this, mWidth, r,usertype,"s",ybid);
					yuanStoreListView.setListener(yuanFriendListController);
					yuanStoreListView.setItemListeners(yuanFriendListController);
					}  
				});
			// params[0] is the ybid and params[1] the usertype.
			ftask.execute(ybid,usertype);
		}else{
			yuanFriendListController = new RecomStoreListController(yuanStoreListView, this, mWidth,null,usertype,"s",ybid);
			yuanStoreListView.setListener(yuanFriendListController);
			yuanStoreListView.setItemListeners(yuanFriendListController);
		}
	}
	
	private class BackgroundHandler extends Handler {
		public BackgroundHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			
			}
		}
	}
	
	
	/**
	 * Registered on the activity here in onCreate; onDestroy unregisters it, so the two calls must
	 * stay paired in those callbacks.
	 */
	private void initReceiver() {
		mReceiver = new NetworkReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mReceiver, filter);
	}
	
	static class GetMyYuanFriendTask extends AsyncTask<String, String, List<YuanFriend>>{
		private List<YuanFriend> yfs;
		private OnResponseListener<List<YuanFriend>> listener;  
	
		public GetMyYuanFriendTask(){
		}
		
		public void setListener(OnResponseListener<List<YuanFriend>> listener) {  
			this.listener = listener;  
		}  
		@Override
		protected List<YuanFriend> doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			JSONObject resJson;
			param.put("ybid745ru", params[0]);
			param.put("usertype",params[1]);
			
			
			String jsonStr = InterfaceUtils.submitPostData(param, "utf-8", getRecomUrl);
		
			resJson = InterfaceUtils.parseEasyJson(jsonStr);
			
			try {
				// The value is discarded, but a missing res key throws here and skips the parse,
				// leaving the list null.
				resJson.getString("res");
				String yfsall = resJson.getString("yfs");
				// An empty yfs string also leaves the list null; the controller treats null like
				// an empty list and shows the empty text.
				if(!StringUtil.isEmpty(yfsall)){
				 yfs = JSON.parseArray(yfsall, YuanFriend.class);
				}
				
				} catch (Exception e) {
					e.printStackTrace();
			}
			return yfs;
		}
		@Override
		protected void onPostExecute(List<YuanFriend> r) {
			
			super.onPostExecute(r);
			if(listener != null) {  
				listener.onResponse(r);  
			}
		}
	
		public interface OnResponseListener<T> {
			public void onResponse(T result);
		}
	}
	
	static class RecieveMyYuanBagsTask extends AsyncTask<String, String, String>{
		private String yfs;
		private OnResponseListener<String> listener;  
	
		public RecieveMyYuanBagsTask(){
		}
		
		public void setListener(OnResponseListener<String> listener) {  
			this.listener = listener;  
		}  
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> param = new HashMap<String, String>();
			JSONObject resJson;
			param.put("fateidr710m", params[0]);
			
						
			String jsonStr = InterfaceUtils.submitPostData(param, "utf-8", recieveYuanBagsUrl);
			
			resJson = InterfaceUtils.parseEasyJson(jsonStr);
			
			try {
				// Any failure, including a null parse result, is caught and leaves the result
				// null, which the listener does not treat as success.
				yfs = resJson.getString("res");
				sender = resJson.getString("sender");
				
				
				} catch (Exception e) {
					e.printStackTrace();
			}
			
			return yfs;
		}
		@Override
		protected void onPostExecute(String r) {
			
			super.onPostExecute(r);
			if(listener != null) {  
				listener.onResponse(r);  
			}
		}
	
		public interface OnResponseListener<T> {
			public void onResponse(T result);
		}
	}
	
	
	private class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores broadcasts other than connectivity changes.
			if (intent == null || !intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				return;
			}
			ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// No active network shows the disconnected icon and hint in the list header; any
			// active network hides them.
			if (info == null) {
				yuanStoreListView.showHeaderView();
			} else {
				yuanStoreListView.dismissHeaderView();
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
		// Hides the drop-down menu whenever the fragment resumes.
		dismissPopWindow();
	}

	/**
	 * Requires onCreate to have run, since the popup window is created there.
	 */
	public void dismissPopWindow() {
		if (mMenuPopWindow.isShowing()) {
			mMenuPopWindow.dismiss();
		}
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		mContext.unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
}
