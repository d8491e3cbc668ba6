/*
 * Shows the member's level badge and label along with member, store and partner counts.
 * GetMemberLevelTask posts the stored id, writes the level and the three counts into static fields
 * on the worker thread, and returns the "res" string. The callback then reads those statics on the
 * main thread, so the statics carry the data between the two threads. Nothing is displayed unless
 * res equals "success".
 */
package com.elvezo.android.my;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.elvezo.android.R;
import com.elvezo.android.loadRoundImageContact;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;

import org.json.JSONObject;

import tools.InterfaceUtils;

public class MyLevelActivity extends BaseActivity{
	private SharedPreferences sp;
	private loadRoundImageContact mRic_mylevelpic;
	private TextView mTv_mylevel;
	private TextView mTv_mymember;
	private TextView mTv_mystore;
	private TextView mTv_mypartner;
	private String ybid;
	/**
	 * Written in doInBackground and read in the onPostExecute callback; AsyncTask makes writes
	 * done in doInBackground visible in onPostExecute.
	 */
	private static String level;
	private static String members;
	private static String partners;
	private static String stores;
	private static String getMemberLevelUrl="https://api.example/fate-treasure/fate/my/mylevel.action";
	private SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mylevel);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		ybid = sp.getString("ybid", "");
		initView();
		initData();
	}

	private void initData() {
		MyLevelActivity.GetMemberLevelTask gmltask=new MyLevelActivity.GetMemberLevelTask();
		gmltask.setListener(new MyLevelActivity.GetMemberLevelTask.OnResponseListener<String>() {
			@Override
			public void onResponse(String res) {
				if("success".equals(res)){
					// Each known level picks an image and a label. An unrecognised level leaves
					// both as the layout defines them, but the counts below are still set.
					if("user".equals(level)){
						mRic_mylevelpic.setImageResource(R.drawable.regist_user);
						mTv_mylevel.setText("认证会员");
					}else if("member".equals(level)){
						mRic_mylevelpic.setImageResource(R.drawable.regist_member);
						mTv_mylevel.setText("实名会员");
					}else if("partjober".equals(level)){
						mRic_mylevelpic.setImageResource(R.drawable.regist_partjober);
						mTv_mylevel.setText("兼职");
					}else if("store".equals(level)){
						mRic_mylevelpic.setImageResource(R.drawable.regist_store);
						mTv_mylevel.setText("店主");
					}else if("partner".equals(level)||"partner-store".equals(level)){
						mRic_mylevelpic.setImageResource(R.drawable.regist_partner);
						if("partner-store".equals(level)){
							mTv_mylevel.setText("东家及店主");
						}else{
							mTv_mylevel.setText("东家");
						}
					}
					// Counts are shown as the server sent them; for example, members "12" fills
					// the member line with 12 between its prefix and suffix.
					mTv_mymember.setText("会员"+members+"人");
					mTv_mystore.setText("店铺"+stores+"家");
					mTv_mypartner.setText("东家"+partners+"人");
				}
			}
		});
		gmltask.execute(ybid);
	}

	private void initView() {
		initTitle(true, true,
				"我的会员等级", "", false, "");
		mRic_mylevelpic=(loadRoundImageContact) findViewById(R.id.img_mylevelpic);
		mTv_mylevel=(TextView)findViewById(R.id.tv_mylevel);
		mTv_mymember=(TextView)findViewById(R.id.tv_mymember);
		mTv_mystore=(TextView)findViewById(R.id.tv_mystore);
		mTv_mypartner=(TextView)findViewById(R.id.tv_mypartner);
	}

	static class GetMemberLevelTask extends AsyncTask<String, String, String> {
		private MyLevelActivity.GetMemberLevelTask.OnResponseListener<String> listener;
		private String mds;
		public GetMemberLevelTask() {}
		public void setListener(MyLevelActivity.GetMemberLevelTask.OnResponseListener<String> listener) {
			this.listener = listener;
		}
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> vparam = new HashMap<>();
			vparam.put("fateid", params[0]);
			JSONObject resJson=InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(vparam, "utf-8", getMemberLevelUrl));
			try{
				// Reads stop at the first missing key. If "stores" were absent, level and members
				// would already be updated but mds would stay null, so the callback shows nothing.
				String res=resJson.getString("res");
				level=resJson.getString("level");
				members=resJson.getString("members");
				stores=resJson.getString("stores");
				partners=resJson.getString("partners");
				mds=res;
			}catch(Exception e){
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
		public interface OnResponseListener<T> {
			void onResponse(T data);
		}
	}
}
