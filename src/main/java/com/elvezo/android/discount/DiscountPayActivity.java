/*
 * Shows one discount coupon from intent extras and the "userInfo" preferences, then on the buy
 * button validates the form and asks the server to settle the purchase from the member's balance.
 * The status string that comes back picks the outcome: close, show a dialog, or fall back to
 * WeChat payment. That fallback fetches prepay fields and hands a PayReq to the WeChat SDK, then
 * posts the coupon to the add endpoint. The static fields are filled in onCreate and later read by
 * the background task and the payment thread, so onCreate must run before any click is handled.
 */
package com.elvezo.android.discount;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elvezo.android.R;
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

import tools.InterfaceUtils;

import uitls.ShowDialog;

/**
 * Both the form and the click handling live here; the nested task and thread read the activity's
 * static fields instead of taking them as arguments.
 */
public class DiscountPayActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTv_curprice;
    private TextView mTv_prodname;
    private TextView mTv_storename;
    private EditText mEt_name;
    private EditText mEt_tel;
    private TextView mTv_price;
    private Button mBtn_buy_discount;
    private SharedPreferences sp;
    /**
     * Created in onCreate and used only from PayDiscountThread's response parsing to store the
     * pending prepay details.
     */
    private static SharedPreferences.Editor editor;
    private ImageView mIv_mainpic;
    /**
     * Loaded from the "ybid" preference and is the empty string when it is absent; it is sent as
     * the member id in every request.
     */
    private static String fateid;
    private static String openid;
    private static String prePayUrl = "https://www.service.example/fate-treasure/v1/weixin/apppay.action";
    /**
     * Posted to with fateid and disid right after the WeChat request is sent.
     */
    private static String addDisUrl = "https://www.service.example/fate-treasure/fate/discount/adddis.action";
    private static String balancePayDisUrl = "https://www.service.example/fate-treasure/fate/discount/balapaydis.action";
    private static String getMemberBalanceUrl = "https://www.service.example/fate-treasure/fate/resu/getmeminfo.action";
    private static String picRoot = "https://www.service.example/fate-treasure/";
    /**
     * Amount in fen, computed once in onCreate from curprice and sent as the prepay total.
     */
    private static String totalFee;
    private String disid;
    private String imgurl;
    private String prodname;
    private static String curprice;
    private String storename;
    /**
     * Overwritten by GetDisPayStatusTask from the "cashback" field of each status response.
     */
    private static String cashback;
    private IWXAPI wxapi;
    /**
     * Built as a field, so it is bound to the looper of the thread that creates the activity, and
     * handleMessage may touch the button.
     */
    private Handler addHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mBtn_buy_discount.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discountpay);
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        fateid = sp.getString("ybid", "");
        openid = sp.getString("openid", "");
        disid = getIntent().getStringExtra("disid");
        imgurl = getIntent().getStringExtra("imgurl");
        prodname = getIntent().getStringExtra("prodname");
        // curprice must be a decimal string: Double.parseDouble throws on null or non-numeric
        // text, which would stop onCreate.
        curprice = getIntent().getStringExtra("curprice");
        // price in fen (cents)
        totalFee = String.format("%.0f", Double.parseDouble(curprice) * 100);
        storename = getIntent().getStringExtra("storename");
        editor = sp.edit();
        // Signature checking is turned off; this instance is the one PayDiscountThread uses for
        // sendReq.
        wxapi = WXAPIFactory.createWXAPI(this,
                "YOUR_WECHAT_APP_ID", false);
        // initView also calls initData, which needs sp and the extras read above, and initListener
        // needs the button that initView looks up.
        initView();
        initListener();
    }

    private void initData() {
        // imgurl is a path relative to picRoot; Glide loads it asynchronously into the main image.
        Glide.with(this).load(picRoot + imgurl).dontAnimate().into(mIv_mainpic);
        mTv_curprice.setText("¥ " + curprice);
        mTv_prodname.setText(prodname);
        mTv_storename.setText(storename);
        // Name and phone are prefilled from stored "nickname" and "username" and remain editable;
        // onClick only checks that they are not empty.
        mEt_name.setText(sp.getString("nickname", ""));
        mEt_tel.setText(sp.getString("username", ""));
        mTv_price.setText("¥ " + curprice);
    }

    private void initListener() {
        mBtn_buy_discount.setOnClickListener(this);
    }

    private void initView() {
        initTitle(true, true, "专享缘份券", "", false, "");
        mBtn_buy_discount = (Button) findViewById(R.id.btn_buy_discount);
        mIv_mainpic = (ImageView) findViewById(R.id.iv_mainpic);
        mTv_curprice = (TextView) findViewById(R.id.tv_curprice);
        mTv_prodname = (TextView) findViewById(R.id.tv_prodname);
        mTv_storename = (TextView) findViewById(R.id.tv_storename);
        mEt_name = (EditText) findViewById(R.id.et_name);
        mEt_tel = (EditText) findViewById(R.id.et_tel);
        mTv_price = (TextView) findViewById(R.id.tv_price);
        // Must come after the findViewById calls, since initData writes into those views.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy_discount:
                // Checks run in the order name, phone, WeChat binding; each failure shows a toast
                // and returns before any network call.
                if (StringUtil.isEmpty(mEt_name.getText().toString())) {
                    ToastUtil.shortToast(this, "请填写姓名");
                    return;
                }
                if (StringUtil.isEmpty(mEt_tel.getText().toString())) {
                    ToastUtil.shortToast(this, "请填写电话号码");
                    return;
                }
                if (StringUtil.isEmpty(openid)) {
                    ToastUtil.longToast(this, "支付及提现请先绑定微信");
                    return;
                }
                // A new task is built per click because an AsyncTask instance can be executed only
                // once.
                GetDisPayStatusTask udt = new GetDisPayStatusTask();
                udt.setListener(new GetDisPayStatusTask.OnResponseListener<String>() {
                    @Override
                    public void onResponse(String res) {
                        // "paynotuse" means the coupon was bought and not yet used, so the screen
                        // just closes.
                        if ("paynotuse".equals(res)) {
                            ToastUtil.longToast(DiscountPayActivity.this, "已购买此缘份券，且尚未使用");
                            finish();
                        } else if ("pay3times".equals(res)) {
                            ShowDialog showDialog = new ShowDialog();
                            String tipinfo = "购买次数已超限，请再看看其他超值缘份券吧";
                            showDialog.showConfirm(DiscountPayActivity.this, "温馨提示", tipinfo, new ShowDialog.OnBottomClickListener() {
                                @Override
                                public void positive() {
                                    finish();
                                }

                                @Override
                                public void negative() {

                                }
                            });
                        } else if ("balpayfinish".equals(res)) {
                            ShowDialog showDialog = new ShowDialog();
                            String tipinfo = "恭喜，超值缘份券已经成功抢到手啦";
                            showDialog.showConfirm(DiscountPayActivity.this, "温馨提示", tipinfo, new ShowDialog.OnBottomClickListener() {
                                @Override
                                public void positive() {
                                    finish();
                                }

                                @Override
                                public void negative() {

                                }
                            });
                        } else if ("balnotenough".equals(res)) {
                            // balance is not enough, pay through WeChat instead
                            mBtn_buy_discount.setEnabled(false);
                            // The button stays disabled until addHandler or the payment onError
                            // enables it again, blocking repeated prepay requests.
                            new PayDiscountThread().start();
                        } else {
                            ShowDialog showDialog = new ShowDialog();
                            showDialog.showConfirm(DiscountPayActivity.this, "支付未完成", "由于网络原因，支付未完成，请稍后重试", new ShowDialog.OnBottomClickListener() {
                                @Override
                                public void positive() {
                                    finish();
                                }

                                @Override
                                public void negative() {

                                }
                            });
                        }

                    }
                });
                // Argument order matters: doInBackground reads fateid as params[0] and disid as
                // params[1].
                udt.execute(fateid, disid);
                break;
            default:
                break;
        }
    }

    /**
     * Posts fateid to the member info endpoint and returns the "balance" field, or null when the
     * call or the parse fails.
     */
    static class GetMemberBalanceTask extends AsyncTask<String, String, String> {
        private String mds;

        public GetMemberBalanceTask() {

        }

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }

        private OnResponseListener<String> listener;

        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> vparam = new HashMap<String, String>();
            vparam.put("fateid", params[0]);
            // A failure inside the try leaves mds unset, so the listener then receives null.
            JSONObject object = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(vparam, "utf-8", getMemberBalanceUrl));
            try {
                String balance = object.getString("balance");
                mds = balance;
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

    /**
     * Posts the member and coupon ids to the balance pay endpoint and returns its "res" status
     * string to the listener on the UI thread.
     */
    static class GetDisPayStatusTask extends AsyncTask<String, String, String> {
        private String mds;

        public GetDisPayStatusTask() {

        }

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }

        private OnResponseListener<String> listener;

        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> vparam = new HashMap<String, String>();
            vparam.put("fateid643mar", params[0]);
            vparam.put("disidpm642", params[1]);
            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(vparam, "utf-8", balancePayDisUrl));
            try {
                // "res" is read before "cashback", so a missing cashback field still lets the
                // status through, but a missing "res" leaves the result null.
                String res = resJson.getString("res");
                mds = res;
                cashback = resJson.getString("cashback");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mds;
        }

        @Override
        protected void onPostExecute(String mds) {
            super.onPostExecute(mds);
            // onPostExecute runs on the UI thread, which lets the listener above open dialogs and
            // finish the activity.
            if (listener != null) {
                listener.onResponse(mds);
            }
        }
    }

    /**
     * A non-static inner class, so it can reach disid, wxapi and addHandler of the owning
     * activity.
     */
    private class PayDiscountThread extends Thread {
        /**
         * Each click starts a new thread, so this Message is sent only once.
         */
        Message msg = new Message();

        @Override
        public void run() {
            OkHttpUtils.post()//
                    .url(prePayUrl)//
                    .addParams("userId0429003", openid)//
                    .addParams("totalFee0429003", totalFee)
                    .addParams("ftid05152336", fateid)
                    .addParams("ptype05152351", "discount")
                    .build()//
                    .execute(new Callback<Map<String, String>>() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Re-enables the button and shows the exception text as a long toast
                            // when the prepay request fails.
                            mBtn_buy_discount.setEnabled(true);
                            Toast.makeText(DiscountPayActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public Map<String, String> parseNetworkResponse(Response response, int id) throws Exception {
                            Map<String, String> map = new HashMap<String, String>();
                            if (response.isSuccessful()) {
                                // Written only for an HTTP success and before the body is parsed,
                                // so the prepay keys are stored even when the code is not 0.
                                editor.putString("prepaydisid", disid);
                                editor.putString("payfrom", "discount");
                                editor.putString("prepaymoney", totalFee);
                                // commit writes synchronously, so the values are on disk before
                                // the WeChat request is sent.
                                editor.commit();
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    int code = jsonObject.getInt("code");
                                    // Any code other than 0 skips payment entirely and returns the
                                    // empty map without telling the user.
                                    if (code == 0) {
                                        String appId = jsonObject.getString("appid");
                                        String partnerId = jsonObject.getString("partnerid");
                                        String prepayId = jsonObject.getString("prepayid");
                                        String packageValue = jsonObject.getString("package");
                                        String nonceStr = jsonObject.getString("noncestr");
                                        String timeStamp = jsonObject.getString("timestamp");
                                        String extData = jsonObject.getString("extdata");
                                        // getString throws JSONException when any of these fields
                                        // is missing; it is caught below and no PayReq is sent.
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
                                        // sendReq hands the signed request to the installed WeChat
                                        // client; the add call below does not wait for the payment
                                        // result.
                                        wxapi.sendReq(req);
                                        Map<String, String> vparam = new HashMap<String, String>();
                                        vparam.put("fateid", fateid);
                                        vparam.put("disid", disid);
                                        // Blocking POST on the current thread; its response is not
                                        // inspected.
                                        InterfaceUtils.submitPostData(vparam, "utf-8", addDisUrl);
                                    }
                                } catch (IOException e) {
                                    // I/O errors are rethrown out of parseNetworkResponse, while
                                    // malformed JSON is only logged.
                                    throw e;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The map is always empty, and onResponse below does nothing with it.
                            return map;
                        }

                        @Override
                        public void onResponse(Map<String, String> response, int id) {

                        }
                    });
            // Sent as soon as execute returns, so addHandler re-enables the buy button at that
            // point.
            addHandler.sendMessage(msg);
        }
    }


}
