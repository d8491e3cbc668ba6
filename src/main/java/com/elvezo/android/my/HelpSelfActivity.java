/*
 * Screen that reads the saved member id from the userInfo preferences, posts it to a remote
 * endpoint on a background thread and shows the returned analysis text. GetMemberFateTask parses
 * the JSON reply, stores the analysis in the static youranalysis field and returns the res string.
 * The listener set in initView then runs on the main thread and writes youranalysis into the text
 * view only when res equals success. The task and the activity share state through static fields,
 * so the callback reads whatever the most recent task stored.
 */
package com.elvezo.android.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvezo.android.R;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.pickerimage.utils.StringUtil;

import org.json.JSONObject;

import tools.InterfaceUtils;

public class HelpSelfActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout mRl_myself;
	private RelativeLayout mRl_help_self;
	private TextView mTv_youranalysis_content;
	private TextView mTv_helpyou_content;
	/**
	 * Static so the static nested task, which holds no reference to the activity, can write the
	 * results the activity reads.
	 */
	private static String fateid;
	private static String youranalysis;
	private static String helpyou;
	private static String getMemberFateUrl = "https://www.app-server.example/fate-treasure/fate/my/mf.action";
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helpself);

		sp = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		// With no saved id the empty default is still sent as the fateid parameter.
		fateid = sp.getString("ybid", "");
		initView();
		initListener();
	}
	private void initListener() {
		
	}
	private void initView() {
		initTitle(true, true, "旺运助运", "", false, "");
		mTv_youranalysis_content = (TextView) findViewById(R.id.tv_youranalysis_content);
		
		GetMemberFateTask gmfTask = new GetMemberFateTask();
		gmfTask.setListener(new GetMemberFateTask.OnResponseListener<String>() {

			@Override
			public void onResponse(String res) {
				if("success".equals(res)){
					// A literal null string, which getString can return for a JSON null, is shown
					// as blank, the same as an empty value.
					if("null".equals(youranalysis)||StringUtil.isEmpty(youranalysis)){
						youranalysis = "";
					}
					mTv_youranalysis_content.setText(youranalysis);
				}
				
			}
		});
		// execute hands fateid to doInBackground as params[0].
		gmfTask.execute(fateid);
	}
	@SuppressLint("WrongConstant")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}
	
	static class GetMemberFateTask extends AsyncTask<String, String, String> {

		private OnResponseListener<String> listener;
		/**
		 * Stays null when the request or parsing throws, so the listener then receives null and
		 * the success check fails.
		 */
		private String mds;

		public interface OnResponseListener<T> {
			void onResponse(T result);
		}

		public void setListener(OnResponseListener<String> listener) {
			this.listener = listener;
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> vparam = new HashMap<>();
			vparam.put("fateid", params[0]);
			String jsonText = InterfaceUtils.submitPostData(vparam, "utf-8", getMemberFateUrl);
			JSONObject resJson = InterfaceUtils.parseEasyJson(jsonText);
			try {
				String res = resJson.getString("res");
				// youranalysis is read before mds is set, so a reply without that key leaves mds
				// null even when res was present.
				youranalysis = resJson.getString("youranalysis");
				mds = res;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mds;
		}

		@Override
		protected void onPostExecute(String mds) {
			super.onPostExecute(mds);
			if (listener != null) {
				listener.onResponse(mds);
			}
		}
	}

	
	

}
