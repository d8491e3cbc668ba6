/*
 * Shows a list of MyFocus entries fetched from a server, filtered by the industry, user type, sex,
 * store flag and ct values that the factory methods put in the arguments. onCreate inflates the
 * list layout once, reads the saved ybid and the arguments, and wires the view wrapper. Each time
 * the fragment becomes visible, onVisible starts a GetMyFocusTask that posts the filters off the
 * main thread and hands the parsed list back on the main thread to a new MyFocusListController. A
 * connectivity receiver toggles the list's offline header, and onDestroy unregisters it and stops
 * the handler thread started in onCreate.
 */
package com.elvezo.android.yuan;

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
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.elvezo.android.R;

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

public class MyFocusListFragment extends BaseFragment {
	private static List<MyFocus> mDatas;
	private static String getMyFocusUrl = "https://www.app.example/fate-treasure/fate/concern/gmf.action";
	/**
	 * Held per instance and copied into each GetMyFocusTask before it runs, so every request
	 * sends the ct of the fragment that started it.
	 */
	private String concernType = "";
	/**
	 * Set when the visible hint arrives before onCreate has built myFocusListView; onCreate then
	 * replays onVisible at its end.
	 */
	private boolean mVisibleBeforeCreate;
	
	private Activity mContext;
	private View listView;
	private MyFocusListView myFocusListView;
	private MyFocusListController myFocusListController;
	private HandlerThread mThread;
	private BackgroundHandler mBackgroundHandler;
	private NetworkReceiver mReceiver;
	private MenuItemController mMenuController;
	private MenuItemView mMenuItemView;
	private PopupWindow mMenuPopWindow;
	private View mMenuView;
	private boolean isPermissionRequested;
	private SharedPreferences preferences;
	/**
	 * Read from the userInfo preferences; when empty, onVisible makes no request and builds the
	 * controller over a null list.
	 */
	private String ybid;
	private String indus;
	private String usertype;
	private String sex;
	private String storefate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getActivity();
		preferences = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		ybid = preferences.getString("ybid", "");

		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated once here rather than in onCreateView, so the same view tree survives view
		// recreation; the activity container is passed only for layout params, with attachToRoot
		// false.
		listView = inflater.inflate(R.layout.fragment_yuanfriend_list, (ViewGroup) getActivity().findViewById(R.id.activity_index), false);
		myFocusListView = new MyFocusListView(listView, getActivity(), this);
		myFocusListView.initModule();
		
		// Background looper for BackgroundHandler; onDestroy quits it so the thread does not
		// outlive the fragment.
		mThread = new HandlerThread("IndexActivity");
        mThread.start();
        mBackgroundHandler = new BackgroundHandler(mThread.getLooper());
        
        mMenuView = getActivity().getLayoutInflater().inflate(R.layout.drop_down_menu, null);
        mMenuPopWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mMenuItemView = new MenuItemView(mMenuView);
        mMenuItemView.initModule();
        
        initReceiver();
        // Without arguments every filter is empty, so onVisible sends only ybid, and it defaults
        // concernType to local there.
        if(getArguments() == null){
        	indus = "";
        	usertype = "";
        	sex = "";
        	storefate = "";
        	concernType = "";
        }else{
        	indus = getArguments().getString("indus");
        	usertype = getArguments().getString("usertype");
        	sex = getArguments().getString("sex");
        	storefate = getArguments().getString("storefate");
        	concernType = getArguments().getString("ct");
        	// A blank ct falls back to local, as onVisible and the task also do, so every request
        	// carries a ct.
        	if(StringUtil.isEmpty(concernType)){
        		concernType = "local";
        	}
        }
        // Placed after the arguments are read so the deferred load uses the filters and ct.
        if (mVisibleBeforeCreate && getUserVisibleHint()) {
        	onVisible();
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A View can have only one parent, and the reused listView may still sit in the container
		// from the last view creation; adding it again without detaching makes the framework
		// throw.
		ViewGroup parent = (ViewGroup) listView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return listView;
	}
	
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // myFocusListView stays null until onCreate runs, which is how an early hint is told apart
        // and deferred.
        if (getUserVisibleHint()) {
            if (myFocusListView == null) {
                mVisibleBeforeCreate = true;
            } else {
                onVisible();
            }
        }
    }
	
	/**
	 * Starts a load for the current filters, or, with no saved ybid, wires a controller over a
	 * null list without any request; each call builds a new controller that replaces the previous
	 * one.
	 */
	protected void onVisible(){
		if(StringUtil.isEmpty(concernType)){
    		concernType = "local";
    	}
		if (!StringUtil.isEmpty(ybid)) {
			GetMyFocusTask task = new GetMyFocusTask();
			task.concernType = concernType;
			task.setListener(new GetMyFocusTask.OnResponseListener<List<MyFocus>>() {
				@Override
				public void onResponse(List<MyFocus> yfs) {
					// Store instances carry storefate y, so the controller gets usertype s, and
					// because usertype is a field it stays s for later loads.
					if("y".equals(storefate)){
						usertype = "s";
					}
					myFocusListController = new MyFocusListController(myFocusListView, MyFocusListFragment.this, mWidth, yfs, "myfocus", usertype, concernType) ;
					myFocusListView.setListener(myFocusListController);
					myFocusListView.setItemListeners(myFocusListController);
				}
			});
			// None of the three filters set sends only ybid; indus wins over usertype, and
			// storefate is sent only with indus. Trace: newStoreIndusInstance("a", ct) gives indus
			// a and storefate y, so execute(ybid, "a", "", "", "y"). Every call with filters
			// passes five values, matching the positions doInBackground reads.
			if (StringUtil.isEmpty(indus) && StringUtil.isEmpty(usertype) && StringUtil.isEmpty(sex)) {
				task.execute(ybid);
			} else {
				if (!StringUtil.isEmpty(indus)) {
					if(!StringUtil.isEmpty(storefate)){
						task.execute(ybid, indus, "", "", storefate);
					}else{
						task.execute(ybid, indus, "", "" , "");
					}
				}

				else if (!StringUtil.isEmpty(usertype)) {
					task.execute(ybid, "", usertype, "", "");
				}

				if (!StringUtil.isEmpty(sex)) {
					task.execute(ybid, "", "", sex, "");
				}
			}
			
		} else {
			myFocusListController = new MyFocusListController(myFocusListView, this, mWidth, null, "myfocus", usertype,concernType) ;
			myFocusListView.setListener(myFocusListController);
			myFocusListView.setItemListeners(myFocusListController);
		}
		
	}
	
	/**
	 * Each factory stores one filter plus ct in the arguments Bundle for onCreate to read back;
	 * keys a factory does not set come back null from getString.
	 */
	public static MyFocusListFragment newIndusInstance(String indus, String ct){
		Bundle b = new Bundle();
		b.putString("indus", indus);
		b.putString("ct", ct);
		MyFocusListFragment f = new MyFocusListFragment();
		f.setArguments(b);
		return f;
	}
	
	/**
	 * Like newIndusInstance plus storefate y, which adds storefate to the request and switches
	 * usertype to s for the controller.
	 */
	public static MyFocusListFragment newStoreIndusInstance(String indus, String ct){
		Bundle b = new Bundle();
		b.putString("indus", indus);
		b.putString("storefate", "y");
		b.putString("ct", ct);
		MyFocusListFragment f = new MyFocusListFragment();
		f.setArguments(b);
		return f;
	}
	
	public static MyFocusListFragment newUserTypeInstance(String usertype, String ct){
		Bundle b = new Bundle();
		b.putString("usertype", usertype);
		b.putString("ct", ct);
		MyFocusListFragment f = new MyFocusListFragment();
		f.setArguments(b);
		return f;
	}
	
	public static MyFocusListFragment newSexTypeInstance(String sex, String ct){
		Bundle b = new Bundle();
		b.putString("sex", sex);
		b.putString("ct", ct);
		MyFocusListFragment f = new MyFocusListFragment();
		f.setArguments(b);
		return f;
	}
	
	
	/**
	 * Static, so it holds no implicit reference to the fragment; results reach the fragment only
	 * through the listener.
	 */
	static class GetMyFocusTask extends AsyncTask<String, String, List<MyFocus>> {
		private List<MyFocus> yfs;
		private OnResponseListener<List<MyFocus>> listener;
		private String concernType;

		public interface OnResponseListener<T> {
			void onResponse(T t);
		}

		public GetMyFocusTask() {
		}
		
		public void setListener(OnResponseListener<List<MyFocus>> listener){
			this.listener = listener;
		}

		@Override
		protected List<MyFocus> doInBackground(String... params) {
			// 发送post请求
			Map<String, String> param = new HashMap<String, String>();

			// params[0] is always ybid; when more are given, positions 1 to 4 are indus, usertype,
			// sex and storefate, and empty ones are left out of the form, so ("id", "", "b", "",
			// "") sends ybid, usertype b and ct.
			param.put("ybid", params[0]);
			if (params.length > 1) {
				if (!StringUtil.isEmpty(params[1])) {
					param.put("indus", params[1]);
				}
				if (!StringUtil.isEmpty(params[2])) {
					param.put("usertype", params[2]);
				}
				// A sex of notset is treated like an empty one and not sent.
				if (!StringUtil.isEmpty(params[3]) && !"notset".equals(params[3])) {
					param.put("sex", params[3]);
				}
				if (!StringUtil.isEmpty(params[4])) {
					param.put("storefate", params[4]);
				}
			}
			if(StringUtil.isEmpty(concernType)){
	    		concernType = "local";
	    	}
			param.put("ct", concernType);

			// Runs on the worker thread: the form is posted with the utf-8 encoding argument and
			// the reply turned into a JSONObject.
			JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param, "utf-8", getMyFocusUrl));

			// Any exception while reading the reply, such as a missing key from getString, is
			// logged and leaves yfs null; an empty yfs string also leaves it null, so the listener
			// then receives null.
			try {
				String ress = resJson.getString("res");

				String yfsall = resJson.getString("yfs");
				if(!StringUtil.isEmpty(yfsall)){
					yfs = JSON.parseArray(yfsall, MyFocus.class);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return yfs;
		}

		@Override
		protected void onPostExecute(List<MyFocus> yfs) {
			super.onPostExecute(yfs);
			if(listener != null){
				listener.onResponse(yfs);
			}
		}
	}
	
	/**
	 * Registered on the activity in onCreate and unregistered from the same activity in onDestroy.
	 */
	private void initReceiver() {
        mReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, filter);
    }

    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any intent other than a connectivity change.
            if (intent == null || !intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                return;
            }
            ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetWorkInfo = mConnectivityManager.getActiveNetworkInfo();
            // No active network shows the disconnected hint in the list header; any active network
            // hides it.
            if (mNetWorkInfo == null) {
                myFocusListView.showHeaderView();
            } else {
            	myFocusListView.dismissHeaderView();
            }
        }
    }

    private class BackgroundHandler extends Handler {

        public BackgroundHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    }
    
    public void dismissPopWindow() {
        if (mMenuPopWindow.isShowing()) {
            mMenuPopWindow.dismiss();
        }
    }

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        dismissPopWindow();
        if (myFocusListController != null) {
        	onVisible();
        }
    }
    
    @Override
    public void onDestroy() {
         EventBus.getDefault().unregister(this);
         mContext.unregisterReceiver(mReceiver);
         mThread.quit();
        super.onDestroy();
    }
    
}
