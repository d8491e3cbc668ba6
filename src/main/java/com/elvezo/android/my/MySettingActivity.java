/*
 * A settings screen with five rows. Each row opens another activity when tapped. The stored user
 * id "ybid" is read from the "userInfo" preferences in onCreate and read again in onResume. When
 * it is empty, the password, unregister and contact rows open CheckLogin instead of their target.
 * The nested SendInviteGiftTask posts a user id and an invite code in the background and hands the
 * returned "invitestatus" string to an optional listener on the main thread.
 */
package com.elvezo.android.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvezo.android.CheckLogin;
import com.elvezo.android.R;
import com.elvezo.android.UnregistUserActivity;
import com.elvezo.android.UpdatePwdActivity;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.pickerimage.utils.StringUtil;

import org.json.JSONObject;

import tools.InterfaceUtils;

/**
 * 基础设置页面
 */
public class MySettingActivity extends BaseActivity implements View.OnClickListener {
	
	private static String userAuthUrl = "https://www.app-backend.example/fate-treasure/fate/resu/settingdeal.action";
	
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private RelativeLayout mRl_yuanbao_cs;
	private RelativeLayout mRl_update_pwd_item;
	private RelativeLayout mRl_unregist_user_item;
	private RelativeLayout mRl_contact_us_item;
	private RelativeLayout mRl_about_yuanbao_item;
	private static String ybid;
	private static String openid;
	private static String fromp;
	private static String bindcode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysetting);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		editor = sp.edit();
		// An empty ybid means no stored login. The password, unregister and contact items then
		// open CheckLogin instead. The value is static and read again in onResume, so a login
		// made elsewhere is seen when this screen returns to the foreground.
		ybid = sp.getString("ybid","");
		
		// initView must run before initListener. initListener sets listeners on the row fields
		// that initView fills from the layout, so swapping the two calls would give a
		// NullPointerException.
		initView();
		initListener();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ybid = sp.getString("ybid","");
	}

	private void initData() {
	}

	private void initListener() {
		mRl_yuanbao_cs.setOnClickListener(this);
		mRl_update_pwd_item.setOnClickListener(this);
		mRl_unregist_user_item.setOnClickListener(this);
		mRl_contact_us_item.setOnClickListener(this);
		mRl_about_yuanbao_item.setOnClickListener(this);
	}

	private void initView() {
		initTitle(true, true, "设置", "", false, "");
		
		mRl_yuanbao_cs = findViewById(R.id.rl_yuanbao_customerservice);
		mRl_update_pwd_item = findViewById(R.id.update_pwd_item);
		mRl_unregist_user_item = findViewById(R.id.unregist_user_item);
		mRl_contact_us_item = findViewById(R.id.contact_us_item);
		mRl_about_yuanbao_item = findViewById(R.id.about_yuanbao_item);
	}

	@SuppressLint("WrongConstant")
	@Override
	public void onClick(View v) {
		// Only the five rows registered in initListener send clicks here. The about and
		// customer-service rows open without any login check. The other three rows check the
		// static ybid as it was last read in onCreate or onResume, not a fresh preference read.
		switch (v.getId()) {
			case R.id.about_yuanbao_item:
				Intent about_yuanbao = new Intent(this,AboutYuanBaoActivity.class);
				startActivity(about_yuanbao);
				break;
			case R.id.rl_yuanbao_customerservice:
				Intent customer_service = new Intent(this,AboutYuanBaoCSActivity.class);
				startActivity(customer_service);
				break;
			case R.id.update_pwd_item:
				if(StringUtil.isEmpty(ybid)){
					Intent intent = new Intent(this, CheckLogin.class);
					startActivity(intent);
				}else {
					Intent update_pwd = new Intent(MySettingActivity.this,UpdatePwdActivity.class);
					startActivity(update_pwd);
				}
				break;

			case R.id.unregist_user_item:
				if(StringUtil.isEmpty(ybid)){
					Intent intent = new Intent(this, CheckLogin.class);
					startActivity(intent);
				}else {
					Intent unregist_user = new Intent(MySettingActivity.this,UnregistUserActivity.class);
					startActivity(unregist_user);
				}
				break;
			case R.id.contact_us_item:
				if(StringUtil.isEmpty(ybid)){
					Intent intent = new Intent(this, CheckLogin.class);
					startActivity(intent);
				}else {
					Intent contact_us = new Intent(this,CooperationActivity.class);
					startActivity(contact_us);
				}
				break;
		}
	}
	
	public static final int INVITECODE = 89;
	
	
	/**
	 * Expects two params in order: the user id, then the invite code. With fewer than two,
	 * doInBackground throws ArrayIndexOutOfBoundsException. Each instance can run only once, as
	 * with any AsyncTask.
	 */
	static class SendInviteGiftTask extends AsyncTask<String, String, String> {
		private String res;
		public SendInviteGiftTask() {
		}
		private OnResponseListener<String> listener;
		
		public void setListener(OnResponseListener<String> listener) {
			this.listener = listener;
		}
		
		public interface OnResponseListener<T>{
			void onResponse(T result);
		}
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected String doInBackground(String... params) {
			Map<String,String> map = new HashMap<>();
			map.put("ybid",params[0]);
			map.put("invitecode",params[1]);
			// invitesave is always sent as "y", whatever the caller passes.
			map.put("invitesave","y");
			String content = InterfaceUtils.submitPostData(map,"utf-8",sendInviteGiftUrl);
			JSONObject jb = InterfaceUtils.parseEasyJson(content);
			// If the body has no "invitestatus", getString throws and the catch logs it. The same
			// happens when parseEasyJson returns null, because the call is inside the try. In both
			// cases res stays null and null reaches the listener.
			try {
				String invits = jb.getString("invitestatus");
				res = invits;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res ;
		}
		
		@Override
		protected void onPostExecute(String res) {
			super.onPostExecute(res);
			if(listener != null){
				listener.onResponse(res);
			}
		}
	}
	
	/**
	 * Package-level static so the static nested task can read it without an activity instance.
	 */
	static String sendInviteGiftUrl = "https://www.app-backend.example/fate-treasure/fate/resu/mm.action";
	public static final int FLAGS_INVITECODE = 88;
	private String invitecode;
	
	
}
