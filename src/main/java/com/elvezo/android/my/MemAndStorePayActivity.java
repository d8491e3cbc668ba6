/*
 * Shows a payment screen for one of three charges, chosen by the "paytype" extra: member, store,
 * or partner consultation. It first tries a server-side balance payment and falls back to a WeChat
 * app payment when the server answers "balnotenough". onCreate copies the launching intent's
 * extras and the stored ybid and openid into static fields, and initView picks the title and tip
 * text from them. A click works out the amount in fen and in yuan, runs BalancePayTask off the
 * main thread, and its listener shows a dialog, writes preferences, or starts one of the three pay
 * threads. Each thread posts a prepay request and, when the server returns code 0, hands a PayReq
 * to the WeChat API; all of them share the static fields and the editor, so onCreate must run
 * before any click.
 */
package com.elvezo.android.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvezo.android.R;
import com.elvezo.android.wxapi.util.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.activity.NickSignActivity;
import jiguang.chat.activity.PersonalActivity;
import jiguang.chat.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tools.InterfaceUtils;

import uitls.ShowDialog;

/**
 * Only the charge row is registered as a click target, so onClick handles a single view id.
 */
public class MemAndStorePayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 余额支付接口地址
	 */
	private static String balancePayUrl = "https://www.service-host.example/fate-treasure/fate/shca/balancepay.action";
	
	/**
	 * 微信预下单接口地址
	 */
	private static String prePayUrl = "https://www.service-host.example/fate-treasure/v1/weixin/apppay.action";
	
	/**
	 * 余额支付接口中服务器返回的到期时间
	 */
	static String expdate = "";

	/**
	 * Displays needpay exactly as passed in, with no formatting.
	 */
	private TextView mTv_chargeAmount;
	private TextView mTv_info_left_title;
	private TextView mTv_tv_chargeSend;
	private RelativeLayout mRl_advertiseSend;
	
	private TextView mTv_authTips;
	private RelativeLayout mRl_actTips;
	private TextView mTv_actTips;
	
	/**
	 * Created in onCreate from the "userInfo" preferences; written by the balance success handlers
	 * and by the three pay threads.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences preferences;
	private SharedPreferences sp;

	private String fatefriendid;
	
	/**
	 * 上一页传入的支付类型
	 */
	private static String paytype;
	
	/**
	 * 上一页传入的实际支付数
	 */
	private static String needpay;
	
	/**
	 * 上一页传入的店铺状态
	 */
	private static String isstore;
	
	/**
	 * 上一页传入的缘宝东家状态
	 */
	private static String ispartner;
	
	/**
	 * 上一页传入的会员状态
	 */
	private static String memtip;
	
	/**
	 * 上一页传入的活动描述
	 */
	private static String actdesc;
	
	/**
	 * 上一页传入的无优惠时支付费用
	 */
	private static String normalFee;
	
	/**
	 * 上一页传入的优惠时支付费用
	 */
	private static String actpay;
	
	private static String parstatus;
	
	/**
	 * 会员状态
	 */
	private static String memstatus;
	
	private static String stostatus;
	
	int input;
	Intent intent;
	/**
	 * Used by the pay threads to send the signed PayReq built from the prepay response.
	 */
	private IWXAPI wxapi; //微信API
	private Handler handler = new Handler();
	
	/**
	 * 缘宝ID
	 */
	private static String ybid;
	
	/**
	 * 用户微信的openid
	 */
	private static String openid;
	
	/**
	 * 实际支付费用（单位：分），用于微信支付
	 */
	private static String totalFee;
	
	/**
	 * 实际支付费用（单位：元，保留两位小数），用于余额支付
	 */
	private static String totalCost;
	
	/**
	 * The statics must be filled before initView, because initView reads paytype, normalFee and
	 * actdesc to choose its texts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memandstore_pay);
		
		// 获取editor对象
		preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		editor = preferences.edit();
		
		// Both values default to an empty string when missing and are sent as is to the balance
		// and prepay requests.
		ybid = preferences.getString("ybid", "");
		openid = preferences.getString("openid", "");
		
		Intent intent = getIntent();
		paytype = intent.getStringExtra("paytype");
		// needpay must be a parseable number, since a missing or non-numeric extra makes
		// Double.parseDouble throw when the pay row is clicked.
		needpay = intent.getStringExtra("needpay");
		isstore = intent.getStringExtra("isstore");
		ispartner = intent.getStringExtra("ispartner");
		memtip = intent.getStringExtra("memtip");
		actdesc = intent.getStringExtra("actdesc");
		normalFee = intent.getStringExtra("norf");
		actpay = intent.getStringExtra("actpay");
		
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
	
		// initView has to come before initData, which writes into the TextView that initView looks
		// up.
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		mRl_advertiseSend.setOnClickListener(this);
	}

	private void initData() {
		mTv_chargeAmount.setText(needpay);
	}

	/**
	 * The three pay-type blocks compare against different strings, so at most one runs; a null or
	 * unknown paytype keeps the layout's default title and texts.
	 */
	private void initView() {
		mTv_chargeAmount = (TextView) findViewById(R.id.tv_chargeAmount);
		mTv_info_left_title = (TextView) findViewById(R.id.info_left_title);
		
		mTv_tv_chargeSend = (TextView) findViewById(R.id.tv_chargeSend);
		mRl_advertiseSend = (RelativeLayout) findViewById(R.id.rl_chargeSend);
		
		mTv_authTips = (TextView) findViewById(R.id.tv_authTips);
		mRl_actTips = (RelativeLayout) findViewById(R.id.rl_actTips);
		mTv_actTips = (TextView) findViewById(R.id.tv_actTips);
		
		if ("partnerpay".equals(paytype)) {
			initTitle(true, true, "缘宝东家咨询", "", false, "");
			
			mTv_info_left_title.setText("咨询费");
			mTv_tv_chargeSend.setText("确认支付");
			
			mTv_authTips.setText("成为缘宝东家，拓展人脉店铺，稳步提升个人实力，如有疑问请咨询客服0000-00000000");
		}
		
		if ("storepay".equals(paytype)) {
			initTitle(true, true, "缘宝店铺充值", "", false, "");
			
			// normalFee is concatenated directly, so a missing "norf" extra shows the text "null"
			// in the price.
			mTv_authTips.setText("【店主有缘】专享推广，缘份红包广告、返现缘份券等揽客绝招等您来领，超值服务只需"+normalFee+"元/月，充值后可在【发布广告-发布须知】中查看店租到期时间");
			
			// A missing actdesc extra is null, which is not equal to "", so the row becomes
			// visible with empty text; only an explicit empty string keeps it hidden.
			if (!"".equals(actdesc)) {
				mRl_actTips.setVisibility(View.VISIBLE);
				mTv_actTips.setText(actdesc);
			}
		}
		
		if ("mempay".equals(paytype)) {
			initTitle(true, true, "缘宝会员充值", "", false, "");
			
			mTv_authTips.setText("成为缘宝会员，交缘份好友、逛省钱店铺、抢现金红包，超值服务只需5元/月");
		}
	}

	@Override
	@SuppressLint("WrongConstant")
	public void onClick(View v) {
		// The intent field is rebuilt on every click, before the view id is checked.
		intent = new Intent(MemAndStorePayActivity.this,NickSignActivity.class);
		switch (v.getId()) {
		case R.id.rl_chargeSend:
			// The whole pay flow runs only when Utils.isFastClick() returns true.
			if (Utils.isFastClick()) {
				// Partner consultation is offered only when ispartner is "1"; any other value,
				// null included, shows the review notice instead.
				if ("partnerpay".equals(paytype)) {
					if ("1".equals(ispartner)) {
						BalancePayTask bpt = new BalancePayTask();
						// The listener is set before execute, because onPostExecute reads it once
						// the background call finishes.
						bpt.setListener(new BalancePayTask.OnResponseListener<String>() {
							@Override
							public void onResponse(String res) {
								// res is "success", "nobirthday", "balnotenough", any other server
								// value, or null when the reply could not be read; everything
								// outside the first three reaches the network-failure dialog.
								if ("success".equals(res)) {
									ShowDialog showDialog = new ShowDialog();
									showDialog.showConfirm(MemAndStorePayActivity.this, "缘宝东家咨询", "缘宝东家咨询费支付成功", new ShowDialog.OnBottomClickListener() {
										@Override
										public void positive() {}
										@Override
										public void negative() {}
									});
								} else if ("nobirthday".equals(res)) {
									ShowDialog showDialog = new ShowDialog();
									showDialog.showConfirm(MemAndStorePayActivity.this, "认证信息不完整", "请完善各项认证信息后再进行东家咨询", new ShowDialog.OnBottomClickListener() {
										@Override
										public void positive() {
											// Only the partner branch sends the user to
											// PersonalActivity from the incomplete-info dialog;
											// the other branches just close it.
											Intent intent = new Intent(MemAndStorePayActivity.this, PersonalActivity.class);
											startActivity(intent);
										}
										@Override
										public void negative() {}
									});
								} else if ("balnotenough".equals(res)) {
									// 余额不足时改用微信支付缘宝东家咨询费
									new PayPartnerThread().start();
								} else {
									// 支付失败
									ShowDialog showDialog = new ShowDialog();
									showDialog.showConfirm(MemAndStorePayActivity.this, "咨询未完成", "抱歉，由于网络原因，咨询暂未完成，请稍后重试", new ShowDialog.OnBottomClickListener() {
										@Override
										public void positive() {}
										@Override
										public void negative() {}
									});
								}
							}
						});
						// Both amounts come from needpay: "5" gives totalFee "500" in fen and
						// totalCost "5.00" in yuan. "19.9" times 100 gives 1989.9999999999998,
						// which "%.0f" rounds to "1990".
						totalFee = String.format(Locale.US, "%.0f", Double.parseDouble(needpay) * 100);
						totalCost = String.format(Locale.US, "%.2f", Double.parseDouble(needpay));
						// The argument order (id, amount, type) must match the params[0..2]
						// indexes read in doInBackground.
						bpt.execute(ybid, totalCost, "partnerpay");
					} else {
						ShowDialog showDialog = new ShowDialog();
						showDialog.showConfirm(MemAndStorePayActivity.this, "审核通知", "通过缘宝东家资质审核后，才可支付咨询费", new ShowDialog.OnBottomClickListener() {
							@Override
							public void positive() {}
							
							@Override
							public void negative() {}
						});
					}
				}
				
				if ("storepay".equals(paytype)) {
					// Store top-up requires isstore to be "1", mirroring the partner check.
					if ("1".equals(isstore)) {
						BalancePayTask bpt = new BalancePayTask();
						bpt.setListener(new BalancePayTask.OnResponseListener<String>() {
							@Override
							public void onResponse(String res) {
								if ("success".equals(res)) {
									// 充值成功后将店铺状态设置为S
									editor.putString("usertype", "s");
									// 充值成功后将店铺状态设置为未到期
									editor.putString("storetip", "storenotexpire");
									editor.commit();
									
									ShowDialog showDialog = new ShowDialog();
									showDialog.showConfirm(MemAndStorePayActivity.this, "缘宝店铺充值", "缘宝店铺充值成功", new ShowDialog.OnBottomClickListener() {
										@Override
										public void positive() {}
										@Override
										public void negative() {}
									});
								} else if ("nobirthday".equals(res)) {
									ShowDialog showDialog = new ShowDialog();
									showDialog.showConfirm(MemAndStorePayActivity.this, "认证信息不完整", "请完善各项认证信息后再进行充值", new ShowDialog.OnBottomClickListener() {
										@Override
										public void positive() {}
										@Override
										public void negative() {}
									});
								} else if ("balnotenough".equals(res)) {
									// 余额不足时改用微信支付
									new PayStoreThread().start();
								} else {
									ShowDialog showDialog = new ShowDialog();
									showDialog.showConfirm(MemAndStorePayActivity.this, "充值未完成", "抱歉，由于网络原因，充值暂未完成，请稍后重试", new ShowDialog.OnBottomClickListener() {
										@Override
										public void positive() {}
										@Override
										public void negative() {}
									});
								}
							}
						});
						totalFee = String.format(Locale.US, "%.0f", Double.parseDouble(needpay) * 100);
						totalCost = String.format(Locale.US, "%.2f", Double.parseDouble(needpay));
						bpt.execute(ybid, totalCost, "storepay");
					} else {
						ShowDialog showDialog = new ShowDialog();
						showDialog.showConfirm(MemAndStorePayActivity.this, "审核通知", "通过缘宝店铺认证后，才可进行店铺充值", new ShowDialog.OnBottomClickListener() {
							@Override
							public void positive() {}
							@Override
							public void negative() {}
						});
					}
				}
				
				// Unlike the other two types, member top-up has no status gate before paying.
				if ("mempay".equals(paytype)) {
					BalancePayTask bpt = new BalancePayTask();
					bpt.setListener(new BalancePayTask.OnResponseListener<String>() {
						@Override
						public void onResponse(String res) {
							if ("success".equals(res)) {
								// 充值成功后将会员状态设置为未到期
								editor.putString("memtip", "notexpire");
								// 充值成功后将会员状态到期日期保存到本地
								editor.putString("expdate", expdate);
								editor.commit();
								
								ShowDialog showDialog = new ShowDialog();
								showDialog.showConfirm(MemAndStorePayActivity.this, "缘宝会员充值", "会员充值成功", new ShowDialog.OnBottomClickListener() {
									@Override
									public void positive() {}
									@Override
									public void negative() {}
								});
							} else if ("nobirthday".equals(res)) {
								ShowDialog showDialog = new ShowDialog();
								showDialog.showConfirm(MemAndStorePayActivity.this, "认证信息不完整", "请完善各项认证信息后再进行充值", new ShowDialog.OnBottomClickListener() {
									@Override
									public void positive() {}
									@Override
									public void negative() {}
								});
							} else if ("balnotenough".equals(res)) {
								// 余额不足时改用微信支付
								new PayMemberThread().start();
							} else {
								ShowDialog showDialog = new ShowDialog();
								showDialog.showConfirm(MemAndStorePayActivity.this, "充值未完成", "抱歉，由于网络原因，充值暂未完成，请稍后重试", new ShowDialog.OnBottomClickListener() {
									@Override
									public void positive() {}
									@Override
									public void negative() {}
								});
							}
						}
					});
					totalFee = String.format(Locale.US, "%.0f", Double.parseDouble(needpay) * 100);
					totalCost = String.format(Locale.US, "%.2f", Double.parseDouble(needpay));
					bpt.execute(ybid, totalCost, "mempay");
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	/**
	 * Being static, the task cannot reach the activity; it reports only through the listener and
	 * the static expdate field.
	 */
	static class BalancePayTask extends AsyncTask<String, String, String> {
		
		private OnResponseListener<String> listener;
		
		/**
		 * Stays null unless the reply is parsed fully, and an AsyncTask instance can be executed
		 * only once, so each click builds a new task.
		 */
		private String result;
		
		public BalancePayTask() {}
		
		public void setListener(OnResponseListener<String> listener) {
			this.listener = listener;
		}
		
		@Override
		protected String doInBackground(String... params) {
			// The keys are the field names the balance endpoint reads; the values come from the
			// execute arguments in order.
			Map<String, String> vparam = new HashMap<String, String>();
			// 传入用户的缘宝号
			vparam.put("fateidpam645", params[0]);
			// 传入实际应该支付的金额
			vparam.put("needpay645map", params[1]);
			// 传入支付类别(会员、店铺、东家咨询)
			vparam.put("paytypep645m", params[2]);
			
			// A blocking POST, allowed here because doInBackground runs on a worker thread.
			String httpval = InterfaceUtils.submitPostData(vparam, "utf-8", balancePayUrl);
			// 获取从服务器传回的数据
			JSONObject resJson = InterfaceUtils.parseEasyJson(httpval);
			// res is read before expd, so a reply with "res" but no "expd" throws before result is
			// set. A "success" without a date therefore reaches the listener as null and shows the
			// failure dialog.
			try {
				// 支付结果(success、nobirthday、balnotenough、其它)
				String res = resJson.getString("res");
				// 会员服务到期时间
				expdate = resJson.getString("expd");
				result = res;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// With no listener the result is dropped silently.
			if (listener != null) {
				listener.onResponse(result);
			}
		}
		
		public interface OnResponseListener<T> {
			void onResponse(T result);
		}
	}
	
	/**
	 * An inner class, so it reads the activity's editor, wxapi and the static payment fields. The
	 * thread only starts the request; the library's callbacks do the work.
	 */
	private class PayMemberThread extends Thread{
		@Override
		public void run() {
			OkHttpUtils.post()
			.url(prePayUrl)
			.addParams("userId0429003", openid)
			.addParams("totalFee0429003", totalFee)
			.addParams("ftid05152336", ybid)
			.addParams("ptype05152351", "member")
			.build()
			.execute(new Callback<Map<String, String>>() {
				@Override
				public void onError(Call call, Exception e, int id) {
					// Any request failure shows a fixed timeout message, and no payment request is
					// sent.
					ToastUtil.shortToast(MemAndStorePayActivity.this, "网络超时，请稍后再试");
				}

				@Override
				public Map<String, String> parseNetworkResponse(Response response, int id) throws Exception {
					// Nothing is ever put into this map, so onResponse always receives an empty
					// map.
					Map<String,String> map = new HashMap<String, String>();
					if(response.isSuccessful()){
						// Written for any successful HTTP status, before the body is checked, so
						// these keys are updated even when the server's code is not 0.
						editor.putString("payfrom", "mempay");
						editor.putString("prepaymoney", totalFee);
						editor.commit();
						try {
							JSONObject jsonObject = new JSONObject(response.body().string());
							int code = jsonObject.getInt("code");
							// Only code 0 launches WeChat; any other code returns silently with no
							// message to the user.
							if(code == 0){
								String appId = jsonObject.getString("appid");
								String partnerId = jsonObject.getString("partnerid");
								String prepayId = jsonObject.getString("prepayid");
								String packageValue = jsonObject.getString("package");
								String nonceStr = jsonObject.getString("noncestr");
								String timeStamp = jsonObject.getString("timestamp");
								String extData = jsonObject.getString("extdata");
								String sign = jsonObject.getString("sign");
								PayReq req = new PayReq();
								req.appId = appId;
								req.partnerId = partnerId;
								req.prepayId = prepayId;
								req.packageValue = packageValue;
								req.nonceStr = nonceStr;
								req.timeStamp = timeStamp;
								req.extData = extData;
								req.sign = sign;
								// Every PayReq field comes straight from the server reply, so the
								// signature checked by WeChat is the one the server computed.
								wxapi.sendReq(req);
							}
						} catch (IOException e) {
							// IOException from reading the body is rethrown out of
							// parseNetworkResponse, while a malformed or incomplete JSON body is
							// only logged.
							throw e;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return map;
				}

				// Left empty; the payment outcome is not handled in this callback.
				@Override
				public void onResponse(Map<String, String> response, int id) {
				}
			});
		}
	}
	
	/**
	 * Same flow as PayMemberThread, but sends the "store" type, records "storepay", and shows the
	 * exception message on error.
	 */
	private class PayStoreThread extends Thread{
		@Override
		public void run() {
			OkHttpUtils.post()
			.url(prePayUrl)
			.addParams("userId0429003", openid)
			.addParams("totalFee0429003", totalFee)
			.addParams("ftid05152336", ybid)
			.addParams("ptype05152351", "store")
			.build()
			.execute(new Callback<Map<String, String>>() {
				@Override
				public void onError(Call call, Exception e, int id) {
					// Shows the raw exception message instead of the fixed timeout text used for
					// members.
					Toast.makeText(MemAndStorePayActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
				}

				@Override
				public Map<String, String> parseNetworkResponse(Response response, int id) throws Exception {
					Map<String,String> map = new HashMap<String, String>();
					if(response.isSuccessful()){
						editor.putString("payfrom", "storepay");
						editor.putString("prepaymoney", totalFee);
						editor.commit();
						try {
							JSONObject jsonObject = new JSONObject(response.body().string());
							int code = jsonObject.getInt("code");
							// As in the member flow, any nonzero code ends silently after the
							// preferences were already written.
							if(code == 0){
								String appId = jsonObject.getString("appid");
								String partnerId = jsonObject.getString("partnerid");
								String prepayId = jsonObject.getString("prepayid");
								String packageValue = jsonObject.getString("package");
								String nonceStr = jsonObject.getString("noncestr");
								String timeStamp = jsonObject.getString("timestamp");
								String extData = jsonObject.getString("extdata");
								String sign = jsonObject.getString("sign");
								PayReq req = new PayReq();
								req.appId = appId;
								req.partnerId = partnerId;
								req.prepayId = prepayId;
								req.packageValue = packageValue;
								req.nonceStr = nonceStr;
								req.timeStamp = timeStamp;
								req.extData = extData;
								req.sign = sign;
								wxapi.sendReq(req);
							}
						} catch (IOException e) {
							throw e;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return map;
				}

				@Override
				public void onResponse(Map<String, String> response, int id) {
				}
			});
		}
	}
	
	/**
	 * Same flow as PayStoreThread, but sends the "partner" type and records "partnerpay", so the
	 * stored payfrom matches the paytype value of that branch.
	 */
	private class PayPartnerThread extends Thread{
		@Override
		public void run() {
			OkHttpUtils.post()
			.url(prePayUrl)
			.addParams("userId0429003", openid)
			.addParams("totalFee0429003", totalFee)
			.addParams("ftid05152336", ybid)
			.addParams("ptype05152351", "partner")
			.build()
			.execute(new Callback<Map<String, String>>() {
				@Override
				public void onError(Call call, Exception e, int id) {
					Toast.makeText(MemAndStorePayActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
				}

				@Override
				public Map<String, String> parseNetworkResponse(Response response, int id) throws Exception {
					Map<String,String> map = new HashMap<String, String>();
					if(response.isSuccessful()){
						// Written before the reply is parsed, so it holds even if the body turns
						// out not to be JSON.
						editor.putString("payfrom", "partnerpay");
						editor.putString("prepaymoney", totalFee);
						editor.commit();
						try {
							JSONObject jsonObject = new JSONObject(response.body().string());
							int code = jsonObject.getInt("code");
							// The prepay fields are read only on code 0; a missing key raises
							// JSONException, which is logged, and no request is sent.
							if(code == 0){
								String appId = jsonObject.getString("appid");
								String partnerId = jsonObject.getString("partnerid");
								String prepayId = jsonObject.getString("prepayid");
								String packageValue = jsonObject.getString("package");
								String nonceStr = jsonObject.getString("noncestr");
								String timeStamp = jsonObject.getString("timestamp");
								String extData = jsonObject.getString("extdata");
								String sign = jsonObject.getString("sign");
								PayReq req = new PayReq();
								req.appId = appId;
								req.partnerId = partnerId;
								req.prepayId = prepayId;
								req.packageValue = packageValue;
								req.nonceStr = nonceStr;
								req.timeStamp = timeStamp;
								req.extData = extData;
								req.sign = sign;
								wxapi.sendReq(req);
							}
						} catch (IOException e) {
							throw e;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return map;
				}

				@Override
				public void onResponse(Map<String, String> response, int id) {
				}
			});
		}
	}
}
