/*
 * Shows the member's balance and routes to the withdrawal, membership payment or transaction
 * detail screens. The balance comes from GetMemberBalanceTask, which posts the stored id and
 * returns the "balance" string or null. The task runs in onCreate and again in onResume, so a
 * first launch sends two requests and every return to the screen refreshes the figure. Clicks go
 * through Utils.isFastClick before any screen opens, and the withdraw path also checks the stored
 * memtip for "expired" first.
 */
package com.elvezo.android.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elvezo.android.R;
import com.elvezo.android.cash.CashDetailActivity;
import com.elvezo.android.wxapi.util.Utils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;

import org.json.JSONObject;

import tools.InterfaceUtils;

import uitls.ShowDialog;

public class MyIncomeActivity extends BaseActivity implements View.OnClickListener{
	private TextView mJmui_commit_tv;
	private TextView mTv_my_account;
	private Button mBtn_get_money;
	private SharedPreferences sp;
	/**
	 * These static fields keep the last values read by any instance of this activity.
	 */
	private static String fateid;
	private static String memtip;
	private static String getMemberBalanceUrl="https://api.example/fate-treasure/fate/resu/getmeminfo.action";
	private IWXAPI wxapi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myincome);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// The id stored under "ybid" is sent to the server as the "fateid" parameter.
		fateid = sp.getString("ybid", "");
		memtip=sp.getString("memtip","");
		wxapi= WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
		initView();
		initListener();
		initData();
	}
	private void initData() {
		MyIncomeActivity.GetMemberBalanceTask gmbtask=new MyIncomeActivity.GetMemberBalanceTask();
		gmbtask.setListener(new MyIncomeActivity.GetMemberBalanceTask.OnResponseListener<String>() {
			@Override
			public void onResponse(String res) {
				// res is null when the request failed; the previous balance text is kept.
				if (res == null) {
					Toast.makeText(MyIncomeActivity.this, "获取余额失败", Toast.LENGTH_SHORT).show();
					return;
				}
				mTv_my_account.setText(res);
			}
		});
		gmbtask.execute(fateid);
	}
	private void initListener() {
		mJmui_commit_tv.setOnClickListener(this);
		mBtn_get_money.setOnClickListener(this);
	}
	private void initView() {
		initTitleWithLink(true, true,
				"我的收益", "", true, "交易明细");
		mJmui_commit_tv=(TextView) findViewById(R.id.jmui_commit_tv);
		mTv_my_account=(TextView)findViewById(R.id.tv_my_account);
		mBtn_get_money=(Button)findViewById(R.id.btn_get_money);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so on first launch this repeats initData's
		// request. It also refreshes the balance after returning from the withdraw or payment
		// screens.
		MyIncomeActivity.GetMemberBalanceTask gmbtask=new MyIncomeActivity.GetMemberBalanceTask();
		gmbtask.setListener(new MyIncomeActivity.GetMemberBalanceTask.OnResponseListener<String>() {
			@Override
			public void onResponse(String res) {
				if (res == null) {
					Toast.makeText(MyIncomeActivity.this, "获取余额失败", Toast.LENGTH_SHORT).show();
					return;
				}
				mTv_my_account.setText(res);
			}
		});
		gmbtask.execute(fateid);
	}

	@SuppressLint("WrongConstant")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_get_money:
			// The withdraw button and the add-credit button share this branch; only the withdraw
			// button gets a listener in initListener.
			case R.id.btn_add_credit:
				if (Utils.isFastClick()) {
					// Re-read on each click, so a membership state stored elsewhere since onCreate
					// takes effect.
					memtip=sp.getString("memtip","");
					if("expired".equals(memtip)){
						ShowDialog showDialog=new ShowDialog();
						showDialog.showConfirm(this, "温馨提示", "您的会员已到期，为避免影响正常使用，请及时充值", new ShowDialog.OnBottomClickListener(){
							@Override
							public void positive() {
								Intent intent = new Intent(MyIncomeActivity.this, MemAndStorePayActivity.class);
								intent.putExtra("paytype","mempay");
								intent.putExtra("needpay","5.00");
								startActivity(intent);
							}
							@Override
							public void negative() {

							}
						});
					}else{
						Intent getCashIntent = new Intent(this,
								IncomeGetCashActivity.class);
						startActivity(getCashIntent);
					}
					break;
				}
				// falls through when the click is throttled
			case R.id.jmui_commit_tv:
				// A throttled withdraw click also reaches this check, so the detail screen opens
				// only if this second call returns true.
				if (Utils.isFastClick()) {
					Intent intent = new Intent(this, CashDetailActivity.class);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

	static class GetMemberBalanceTask extends AsyncTask<String, String, String> {
		private MyIncomeActivity.GetMemberBalanceTask.OnResponseListener<String> listener;
		private String mds;
		public GetMemberBalanceTask() {}
		public void setListener(MyIncomeActivity.GetMemberBalanceTask.OnResponseListener<String> listener) {
			this.listener = listener;
		}
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> vparam = new HashMap<>();
			vparam.put("fateid", params[0]);
			JSONObject object=InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(vparam, "utf-8", getMemberBalanceUrl));
			try{
				// A missing "balance" key or a null parse result throws inside the try and leaves
				// mds null, which the callback reports with a toast.
				String balance=object.getString("balance");
				mds=balance;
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
