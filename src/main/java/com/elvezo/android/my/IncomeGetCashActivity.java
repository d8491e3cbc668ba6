/*
 * Runs a cash-withdrawal screen. On create it reads the user id, openid and membership tip from
 * the "userInfo" preferences, then loads the current balance from the server into mTv_balance. A
 * button click validates the typed amount, fetches the balance again, and picks a path: a
 * real-name check prompt, a WeChat login request, a membership renewal prompt, or a payout through
 * GetMoneyThread. The payout result goes to getHandler, which on success runs UpdateBalanceTask to
 * debit the balance and shows the outcome. Static fields carry values between the click handler,
 * the thread and the static tasks, so a value read by one step is only as current as the step that
 * last wrote it.
 */
package com.elvezo.android.my;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvezo.android.R;
import com.elvezo.android.wxapi.util.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.DialogCreator;
import jiguang.chat.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tools.InterfaceUtils;

import uitls.ShowDialog;

/**
 * Validates the amount, starts the payout request and, once it succeeds, the balance update.
 */
public class IncomeGetCashActivity extends BaseActivity implements View.OnClickListener{
    private EditText mEt_getcash_amount;
    private TextView mTv_balance,mTv_my_account,mTv_set_total,mTv_tip1,mTv_tip2;
    private Button mBtn_add_credit;
    private RelativeLayout mRl_tip_info;
    private TextView mTv_error_info;
    private SharedPreferences sp;
    private Button mBtn_get_money;
    /**
     * Only api, created and registered in regToWx, is used to send the login request; this
     * instance is created in onCreate and not read afterwards.
     */
    private IWXAPI wxapi;
    private TextView mJmui_commit_tv;
    private IWXAPI api;
    /**
     * Endpoint the payout request is posted to, with the openid and the two-decimal amount.
     */
    private static String getMoneyUrl = "https://service.example/fate-treasure/v1/weixin/getmo.action";
    /**
     * Endpoint returning balance, needmemauth and feeldays for a fateid.
     */
    private static String getMemberBalanceUrl = "https://service.example/fate-treasure/fate/resu/getmeminfo.action";
    /**
     * Endpoint that changes the stored balance by an amount of a given type and returns res and
     * amount.
     */
    private static String updateMemberBalanceUrl = "https://service.example/fate-treasure/fate/resu/upmembal.action";
    /**
     * GetMemberBalanceTask writes needmemauth and feeldays, UpdateBalanceTask writes cashAmount,
     * and onClick writes totalFee just before GetMoneyThread reads it.
     */
    private static String fateid,openid,totalFee,cashAmount,memtip,needmemauth,feeldays;
    private static SharedPreferences.Editor editor;
    /**
     * Message codes GetMoneyThread sends to getHandler: COMPLETED when the payout reports success,
     * UNFINISH otherwise.
     */
    private static final int COMPLETED = 0;
    private static final int UNFINISH = -1;
    /**
     * Loading dialog shown while the payout runs; getHandler and the thread's onError both dismiss
     * it.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomegetcash);
        // Missing keys read back as empty strings; an empty openid later sends the user through
        // WeChat login instead of a payout.
        sp = getSharedPreferences("userInfo", 0);
        fateid = sp.getString("ybid","");
        openid = sp.getString("openid","");
        memtip = sp.getString("memtip","");
        wxapi = WXAPIFactory.createWXAPI(this,"YOUR_WX_APP_ID",false);
        // Must run before any click, because onClick calls api without checking it for null.
        regToWx();
        // initView must come first: initListener and initData both use the views it looks up.
        initView();
        initListener();
        initData();
        // A non-empty "tip" extra means the caller arrived after identity verification, so a
        // one-button notice says top-up and withdrawal are now open.
        String tip = getIntent().getStringExtra("tip");
        if(!StringUtil.isEmpty(tip)){
            String welcomeinfo = "身份验证通过，可以充值提现啦";
            ShowDialog showDialog = new ShowDialog();
            showDialog.showConfirm(this, "温馨提示", welcomeinfo, new ShowDialog.OnBottomClickListener() {
                @Override
                public void positive() {

                }

                @Override
                public void negative() {

                }
            });
        }
    }

    /**
     * Loads the balance text shown on screen; if the request or JSON parsing fails the task hands
     * back null instead of a number.
     */
    private void initData() {
        GetMemberBalanceTask gmbtask = new GetMemberBalanceTask();
        gmbtask.setListener(new GetMemberBalanceTask.OnResponseListener<String>() {
            @Override
            public void onResponse(String res) {
                mTv_balance.setText(res);
            }
        });
        gmbtask.execute(fateid);
    }

    private void initListener() {
        mEt_getcash_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit. Empty text is ignored and exact zero spellings get a toast.
                // Anything else is compared with the displayed balance. Example: typing 12.5
                // against a balance of 10.00 hides the balance lines and shows mTv_error_info. If
                // either side does not parse, parseAmount gives NaN and the comparison is false,
                // so the normal lines stay visible.
                final String amount = s.toString();
                if(!StringUtil.isEmpty(amount)){
                    // Only these exact strings count as zero; "00" or "0.00000" go on to the
                    // balance comparison.
                    if(StringUtil.isEmpty(amount)
                            ||"0".equals(amount)
                            ||"0.0".equals(amount)
                            ||"0.00".equals(amount)
                            ||"0.000".equals(amount)
                            ||"0.0000".equals(amount)){
                        ToastUtil.shortToast(IncomeGetCashActivity.this,"请填写有效提现金额");
                    }else{
                        if(parseAmount(amount)
                                > parseAmount(mTv_balance.getText().toString())){
                            mTv_tip1.setVisibility(View.INVISIBLE);
                            mTv_balance.setVisibility(View.INVISIBLE);
                            mTv_tip2.setVisibility(View.INVISIBLE);
                            mTv_set_total.setVisibility(View.INVISIBLE);
                            mTv_error_info.setVisibility(View.VISIBLE);
                        }else{
                            mTv_tip1.setVisibility(View.VISIBLE);
                            mTv_balance.setVisibility(View.VISIBLE);
                            mTv_tip2.setVisibility(View.VISIBLE);
                            mTv_set_total.setVisibility(View.VISIBLE);
                            mTv_error_info.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        });
        // Both the withdraw button and the "use full balance" text are handled in onClick by view
        // id.
        mBtn_get_money.setOnClickListener(this);
        mTv_set_total.setOnClickListener(this);

    }

    private void initView() {
        initTitleWithLink(true,true,"提现","",false,"");
        mEt_getcash_amount = (EditText)findViewById(R.id.et_getcash_amount);
        mTv_balance = (TextView)findViewById(R.id.tv_balance);
        mRl_tip_info = (RelativeLayout)findViewById(R.id.rl_tip_info);
        mTv_error_info = (TextView)findViewById(R.id.error_info);
        mTv_set_total = (TextView)findViewById(R.id.tv_set_total);
        mTv_tip1 = (TextView)findViewById(R.id.tip1);
        mTv_tip2 = (TextView)findViewById(R.id.tip2);
        mBtn_get_money = (Button)findViewById(R.id.btn_get_money);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so a membership state saved while this screen was in the
        // background is seen by the next click.
        memtip = sp.getString("memtip","");
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        final String amount;
        switch (v.getId()) {
            case R.id.btn_get_money:
                if (Utils.isFastClick()) {
                    amount = mEt_getcash_amount.getText().toString();
                    // The NaN test rejects text that is not a number, such as "." or "1.2.3", so
                    // the parseDouble calls below cannot throw.
                    if(StringUtil.isEmpty(amount)
                            ||"0".equals(amount)
                            ||"0.0".equals(amount)
                            ||"0.00".equals(amount)
                            ||"0.000".equals(amount)
                            ||"0.0000".equals(amount)
                            ||Double.isNaN(parseAmount(amount))){
                        ToastUtil.shortToast(IncomeGetCashActivity.this,"请填写有效提现金额");
                    }else {
                        // Rounds to two decimals; Locale.US keeps a dot separator so parseDouble
                        // can read the result back. Example: "5" becomes "5.00", and "0.299"
                        // becomes "0.30", which passes the minimum below; "0.294" becomes "0.29"
                        // and is refused.
                        final String realcash = String.format(Locale.US, "%.2f", Double.parseDouble(amount));
                        if (Double.parseDouble(realcash) < Double.parseDouble("0.30")) {
                            ToastUtil.shortToast(this, "超过0.3元可提现");
                        } else {
                            // First check against the balance already on screen, which may be out
                            // of date.
                            if (Double.parseDouble(realcash) > parseAmount(mTv_balance.getText().toString())) {
                                ToastUtil.shortToast(this, "提现金额超过小金库余额");
                            } else {
                                // Fetches the balance again so the final check uses the server's
                                // figure; the same call also refreshes needmemauth and feeldays,
                                // which the branches below read.
                                GetMemberBalanceTask gmbtask = new GetMemberBalanceTask();
                                gmbtask.setListener(new GetMemberBalanceTask.OnResponseListener<String>() {
                                    @Override
                                    public void onResponse(String res) {

                                        // Null means the balance request failed or its JSON lacked
                                        // a key, so no payout starts.
                                        if (res == null) {
                                            ToastUtil.shortToast(IncomeGetCashActivity.this, "由于网络等原因，本次提现暂未完成，请稍后重试");
                                        } else if (Double.parseDouble(realcash) > Double.parseDouble(res)) {
                                            ToastUtil.shortToast(IncomeGetCashActivity.this, "提现金额超过小金库余额");
                                        } else {
                                        // "y" means the trial period has ended without real-name
                                        // verification; the dialog shows feeldays and its confirm
                                        // button opens MemberAuthActivity.
                                        if("y".equals(needmemauth)){
                                            String tipinfo = feeldays+"天体验期已过，请完成会员实名认证后再发起申请。如实名认证正在审核中，请耐心等待审核完成";
                                            ShowDialog showDialog = new ShowDialog();
                                            showDialog.showConfirm(IncomeGetCashActivity.this, "温馨提示", tipinfo, new ShowDialog.OnBottomClickListener() {
                                                @Override
                                                public void positive() {
                                                    Intent intent = new Intent(IncomeGetCashActivity.this,MemberAuthActivity.class);
                                                    startActivity(intent);
                                                }

                                                @Override
                                                public void negative() {

                                                }
                                            });
                                        }else {
                                            // Stored in the static field so GetMoneyThread and
                                            // getHandler read this exact two-decimal string.
                                            totalFee = realcash;
                                            openid = sp.getString("openid", "");
                                            // Without an openid there is nobody to pay. The user
                                            // is sent to WeChat authorization with the userinfo
                                            // scope and this screen closes; if WeChat is missing,
                                            // only a toast is shown.
                                            if (StringUtil.isEmpty(openid)) {
                                                if (!api.isWXAppInstalled()) {
                                                    Toast.makeText(IncomeGetCashActivity.this, "请先安装微信", 0).show();
                                                } else {
                                                    SendAuth.Req req = new SendAuth.Req();
                                                    req.scope = "snsapi_userinfo";
                                                    req.state = "wechat_sdk_yuanbao";
                                                    api.sendReq(req);
                                                    finish();
                                                }
                                            } else {
                                                memtip = sp.getString("memtip", "");
                                                // An expired membership blocks the payout;
                                                // confirming opens MemAndStorePayActivity set up for
                                                // a 5.00 membership payment.
                                                if ("expired".equals(memtip)) {
                                                    ShowDialog showDialog = new ShowDialog();
                                                    showDialog.show(IncomeGetCashActivity.this, "温馨提示", "您的会员已到期，为避免影响正常使用，请及时充值", new ShowDialog.OnBottomClickListener() {
                                                        @Override
                                                        public void positive() {
                                                            Intent intent = new Intent(IncomeGetCashActivity.this, MemAndStorePayActivity.class);
                                                            intent.putExtra("paytype", "mempay");
                                                            intent.putExtra("needpay", "5.00");
                                                            startActivity(intent);
                                                        }

                                                        @Override
                                                        public void negative() {

                                                        }
                                                    });
                                                } else {
                                                    // Starts the payout on a background thread and shows
                                                    // a blocking "please wait" dialog until getHandler
                                                    // or onError dismisses it.
                                                    new GetMoneyThread().start();
                                                    dialog = DialogCreator.createLoadingDialog(IncomeGetCashActivity.this, "请稍候");
                                                    dialog.show();
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                                gmbtask.execute(fateid);
                            }
                        }
                    }
                }
                break;
            case R.id.tv_set_total:
                // Copies the displayed balance into the amount box, which fires the TextWatcher
                // check as well.
                mEt_getcash_amount.setText(mTv_balance.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * Returns NaN instead of throwing, so callers can test with Double.isNaN; every comparison
     * against NaN is false.
     */
    private static double parseAmount(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private void regToWx() {
        // Creates and registers the instance onClick uses for the installed-app check and the
        // authorization request.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Created with no arguments while the activity is being constructed, so messages are handled
     * on the main thread, where touching views and dialogs is allowed. The button is re-enabled
     * for both outcomes.
     */
    private Handler getHandler = new Handler(){
        public void handleMessage(Message msg){
            mBtn_get_money.setEnabled(true);
            if(msg.what == COMPLETED){
                // The payout succeeded, so the same amount is now taken off the stored balance
                // with type "getcash". String.valueOf turns "5.00" into "5.0"; the task formats it
                // back to "5.00".
                UpdateBalanceTask ubt = new UpdateBalanceTask();
                ubt.setListener(new UpdateBalanceTask.OnResponseListener<String>() {
                    @Override
                    public void onResponse(String res) {
                        // The amount in the message is cashAmount, the figure returned by the
                        // update call, not the typed one; confirming closes the screen.
                        if("success".equals(res)){
                            dialog.dismiss();
                            ShowDialog showDialog = new ShowDialog();
                            showDialog.showConfirm(IncomeGetCashActivity.this, "提现成功", "成功提现"+cashAmount+"元，预计1分钟内转入微信零钱，请稍候", new ShowDialog.OnBottomClickListener() {
                                @Override
                                public void positive() {
                                    finish();
                                }

                                @Override
                                public void negative() {

                                }
                            });
                        }else if("balnotenough".equals(res)){
                            dialog.dismiss();
                            ShowDialog showDialog = new ShowDialog();
                            showDialog.showConfirm(IncomeGetCashActivity.this, "提现通知", "提现金额超出账户余额，请认真核对", new ShowDialog.OnBottomClickListener() {
                                @Override
                                public void positive() {

                                }

                                @Override
                                public void negative() {

                                }
                            });
                        }else{
                            dialog.dismiss();
                            ShowDialog showDialog = new ShowDialog();
                            showDialog.showConfirm(IncomeGetCashActivity.this, "提现通知", "由于网络原因，本次提现暂未完成，请稍后重试", new ShowDialog.OnBottomClickListener() {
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
                ubt.execute(fateid,String.valueOf(Double.parseDouble(totalFee)),"getcash");
            }
            // The payout failed or could not be read; the balance is not touched.
            if(msg.what == UNFINISH){
                dialog.dismiss();
                Toast.makeText(IncomeGetCashActivity.this,"由于网络等原因，本次提现暂未完成，请稍后重试",Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Posts the payout request. Each thread has one Message object, and each path through
     * parseNetworkResponse sends it at most once. The result is delivered only through getHandler;
     * onResponse and the returned empty map carry nothing.
     */
    private class GetMoneyThread extends Thread{
        Message msg = new Message();
        public void run() {
            OkHttpUtils
                    .post()//
                    .url(getMoneyUrl)
                    .addParams("userId0429013", openid)
                    .addParams("totalFee0429013",totalFee)
                    .build()//
                    .execute(new Callback<Map<String, String>>() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            mBtn_get_money.setEnabled(true);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            Toast.makeText(IncomeGetCashActivity.this, e.getMessage(),Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onResponse(Map<String, String> response, int id) {

                        }

                        @Override
                        public Map<String, String> parseNetworkResponse(Response response, int id) throws Exception {
                            Map<String,String> map = new HashMap<>();
                            // Only a success status whose JSON has pay_status "true" leads to
                            // COMPLETED; any other status value, a non-success HTTP code, or an
                            // I/O or JSON error leads to UNFINISH.
                            if(response.isSuccessful()) {
                                try {

                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    String pay_status = jsonObject.getString("pay_status");
                                    if ("true".equals(pay_status)) {
                                        // The value is thrown away, but getString throws
                                        // JSONException when res_msg is absent, so such a response
                                        // ends as UNFINISH even with pay_status "true".
                                        jsonObject.getString("res_msg");
                                        msg.what = COMPLETED;
                                        getHandler.sendMessage(msg);

                                    }else{
                                        msg.what = UNFINISH;
                                        getHandler.sendMessage(msg);

                                    }
                                } catch (IOException e) {
                                    msg.what = UNFINISH;
                                    getHandler.sendMessage(msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    msg.what = UNFINISH;
                                    getHandler.sendMessage(msg);
                                }
                            } else {
                                msg.what = UNFINISH;
                                getHandler.sendMessage(msg);
                            }
                            return map;
                        }
                    });

        }

    }

    /**
     * Posts fateid, a two-decimal amount and an update type, and passes the server's "res" string
     * to the listener on the main thread. It also stores the returned amount in cashAmount for the
     * success dialog.
     */
    static class UpdateBalanceTask extends AsyncTask<String, String, String> {

        private String mds;

        public UpdateBalanceTask() {

        }

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }

        private OnResponseListener<String> listener;

        public void setListener(UpdateBalanceTask.OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> vparam = new HashMap<>();
            // params must hold fateid, amount and update type, in that order.
            vparam.put("fateid639par",params[0]);
            double amount = Double.parseDouble(params[1]);
            // Example: "5.0" parses to 5.0 and is sent as "5.00".
            String realamount = String.format(Locale.US, "%.2f", amount);
            vparam.put("amount639pm",realamount);
            vparam.put("utypepam639",params[2]);
            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(vparam, "utf-8", updateMemberBalanceUrl));
            try {
                // If "res" or "amount" is missing, the exception is swallowed and mds stays null,
                // which the caller treats as a failure. If "res" and "amount" are both present,
                // cashAmount is set before mds.
                String res = resJson.getString("res");
                String resamount = resJson.getString("amount");
                cashAmount = resamount;
                mds = res;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mds;
        }

        @Override
        protected void onPostExecute(String mds) {
            super.onPostExecute(mds);
            // onPostExecute runs on the main thread; without a listener the result is dropped.
            if (listener != null) {
                listener.onResponse(mds);
            }
        }
    }

    /**
     * Posts a fateid and passes the balance string to the listener on the main thread. As a side
     * effect it stores needmemauth and feeldays in the static fields that onClick reads.
     */
    static class GetMemberBalanceTask extends AsyncTask<String, String, String> {

        private String mds;

        public GetMemberBalanceTask() {

        }

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }

        private OnResponseListener<String> listener;

        public void setListener(GetMemberBalanceTask.OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> vparam = new HashMap<>();
            vparam.put("fateid",params[0]);
            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(vparam, "utf-8", getMemberBalanceUrl));
            try {
                // Keys are read in order and mds is set last, so any missing key makes the result
                // null. Example: if feeldays is absent, needmemauth is already updated but the
                // caller still receives null.
                String balance = resJson.getString("balance");
                needmemauth = resJson.getString("needmemauth");
                feeldays = resJson.getString("feeldays");
                mds = balance;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mds;
        }

        @Override
        protected void onPostExecute(String mds) {
            super.onPostExecute(mds);
            // Called for null results too; both callers handle null themselves.
            if (listener != null) {
                listener.onResponse(mds);
            }
        }
    }

}
