/*
 * Runs a recharge screen that reads the user's ybid and openid from the "userInfo" preferences and
 * warns when the typed amount is empty or a zero value, both while typing and when the confirm
 * button is tapped. AddCreditThread posts openid, totalFee and fateid to the prepay endpoint. On
 * an HTTP success it stores the pay source and amount in preferences. When the reply's code is 0
 * it copies the reply fields into a WeChat PayReq and sends it through wxapi. A message to
 * addHandler then re-enables the button. The static ids, the editor and wxapi are set in onCreate
 * and read by the thread's callback, so onCreate must finish before any request runs.
 */
package com.elvezo.android.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: IncomePayActivity
 */
public class IncomePayActivity extends BaseActivity implements View.OnClickListener {
	// --------------微信支付--------------------
	private IWXAPI wxapi;	// 微信APIS

    /**
     * Prepay endpoint posted to by AddCreditThread; its JSON reply supplies every field of the
     * WeChat PayReq.
     */
    private static String prePayUrl = "https://app.example/fate-treasure/v1/weixin/apppay.action";

	/**
	 * Static, so the thread reads whatever the latest instance stored; fateid comes from the
	 * "ybid" key and openid from "openid", both defaulting to empty, while totalFee is sent as the
	 * amount and saved as "prepaymoney".
	 */
	private static String fateid, openid, totalFee;
	private SharedPreferences sp;
	/**
	 * Editor of the "userInfo" preferences, created in onCreate; the network callback writes
	 * through it, so it must exist before a request is made.
	 */
	private static SharedPreferences.Editor editor;

	private EditText mEt_pay_amount;
	private Button mBtn_add_credit;	// 确定充值按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incomepay);
		
		sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		editor = sp.edit();
		
		fateid = sp.getString("ybid", "");
		openid = sp.getString("openid", "");

		// Must exist before any pay request, since parseNetworkResponse calls wxapi.sendReq on it.
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		
		// initView must run before initListener, which attaches listeners to the views it looks
		// up; swapping them would hit null fields.
		initView();
		initListener();
		initData();
	}
	
	private void initData() {
	}

	private void initListener() {
		mEt_pay_amount.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(final Editable s) {
                String amount = s.toString();
                // The toast fires only for non-empty text equal to one of the listed zero forms:
                // "0.00" warns, while "", "0.5" or "00" do not.
                if (!StringUtil.isEmpty(amount)
                        && (StringUtil.isEmpty(amount) || "0".equals(amount) || "0.0".equals(amount)
                        || "0.00".equals(amount) || "0.000".equals(amount) || "0.0000".equals(amount))) {
                    ToastUtil.shortToast(IncomePayActivity.this, "请填写有效充值金额");
                }
			}
		});
		mBtn_add_credit.setOnClickListener(this);
	}

	private void initView() {
		// 表头
		initTitleWithLink(true, true, "充值", "", false, "");
		mEt_pay_amount = (EditText) findViewById(R.id.et_pay_amount);	// 充值金额
		mBtn_add_credit = (Button) findViewById(R.id.btn_add_credit);	// 确定充值按钮
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 重写点击事件
	 */
	@SuppressLint("WrongConstant")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_add_credit:
                // 防止快速点击
                if (!Utils.isFastClick()) {
                    return;
                }
                // 获取数据，并进行非空判断
                String total = mEt_pay_amount.getText().toString();
                // A non-empty amount that is none of the five zero spellings leaves the switch
                // here, so the toast below is reached only for empty input or those exact strings;
                // "0.00" warns but "00" passes.
                if (!StringUtil.isEmpty(total) && !"0".equals(total) && !"0.0".equals(total) && !"0.00".equals(total)
                        && !"0.000".equals(total) && !"0.0000".equals(total)) {
                    break;
                }
                ToastUtil.shortToast(IncomePayActivity.this, "请填写有效充值金额");
				break;
			default:
				break;
		}

	}

	/**
	 * 提交数据线程
	 *
	 */
	private class AddCreditThread extends Thread {
		/**
		 * One Message per thread; the handler ignores its contents and acts only on its arrival.
		 */
		Message msg = new Message();

		public AddCreditThread() {
		}

		@Override
		public void run() {
			// The parameter names are the server's field keys; openid, totalFee and fateid are the
			// static values from the enclosing activity.
			OkHttpUtils
					.post()
					.url(prePayUrl)
					.addParams("userId0429003", openid)						// openid
					.addParams("totalFee0429003", totalFee)					// 充值金额
					.addParams("ftid05152336", fateid)						// ybid
					.addParams("ptype05152351", "incomepay")				// 支付来源
					.build()
					.execute(new Callback<Map<String, String>>() {
						@Override
						public void onError(Call call, Exception e, int id) {
							// A failed request re-enables the button and shows the exception
							// message in a long toast.
							mBtn_add_credit.setEnabled(true);
							Toast.makeText(IncomePayActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
						}

						@Override
						public Map<String, String> parseNetworkResponse(Response response, int id) throws Exception {
							Map<String, String> map = new HashMap<>();
							// Preferences are written only for a successful HTTP status, before
							// the body is parsed, so payfrom and prepaymoney are saved even when
							// code is non-zero or the JSON is bad.
							if (response.isSuccessful()) {
								// 保存支付来源
								editor.putString("payfrom", "incomepay");
								// 保存充值金额
								editor.putString("prepaymoney", totalFee);
								editor.commit();
								// 开始支付
								try {
									JSONObject jsonObject = new JSONObject(response.body().string());
									int code = jsonObject.getInt("code");
									// Only code 0 leads to a pay request; a missing key makes
									// getString throw JSONException, which is logged below and no
									// request is sent.
									if (code == 0) {
										String appId = jsonObject.getString("appid");
										String partnerId = jsonObject.getString("partnerid");
										String prepayId = jsonObject.getString("prepayid");
										String packageValue = jsonObject.getString("package");
										String nonceStr = jsonObject.getString("noncestr");
										String timeStamp = jsonObject.getString("timestamp");
										String extData = jsonObject.getString("extdata");
										String sign = jsonObject.getString("sign");
										PayReq req = new PayReq();  // PayReq封装支付信息
										req.appId = appId;
										req.partnerId = partnerId;
										req.prepayId = prepayId;
										req.packageValue = packageValue;
										req.nonceStr = nonceStr;
										req.timeStamp = timeStamp;
										req.extData = extData;
										req.sign = sign;
										wxapi.sendReq(req);  // 调用微信
									}
								} catch (IOException e) {
									// An IOException while reading the body is rethrown out of
									// parseNetworkResponse, while a JSON error is only logged;
									// either way the returned map stays empty.
									throw e;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							return map;
						}

						@Override
						public void onResponse(Map<String, String> map, int id) {
						}
					});

			// Sent from run() right after execute() returns, whatever the request's outcome.
			addHandler.sendMessage(msg); // 继续发送消息给主线程
		}
	}

	// 还原按钮状态
	private Handler addHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mBtn_add_credit.setEnabled(true);
		}
	};

}
