/*
 * Lets the user type an amount and send a red bag to a friend. The sender id comes from the
 * "userInfo" preferences, and the friend id and bag type come from the launching intent. The type
 * picks one of three titles. Tapping the send row checks the amount locally, then disables the row
 * and posts the request on a background task. The "res" string in the reply decides whether the
 * screen stays open with the row re-enabled or closes.
 */
package com.elvezo.android.redbag;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.elvezo.android.R;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.activity.NickSignActivity;
import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.ToastUtil;
import jiguang.chat.utils.dialog.LoadDialog;

import org.json.JSONObject;

import tools.InterfaceUtils;

public class SendRedBagActivity extends BaseActivity implements View.OnClickListener {

    private SharedPreferences sp;
    private RelativeLayout mRl_advertiseSend;
    private SharedPreferences preferences;
    private String ybid;
    private Handler handler = new Handler();
    Intent intent;
    private String fatefriendid;
    private EditText mEt_advertiseAmount;
    /**
     * Static, so every instance of this activity shares it and the latest onCreate sets it.
     * initView reads it to choose the title.
     */
    private static String btype;

    private static String sendRedbagUrl = "https://www.redbag.example/fate-treasure/fate/my/sendfateredbag.action";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendredbag);
        preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        ybid = preferences.getString("ybid","");
        fatefriendid = getIntent().getStringExtra("fatefriendid");
        // A null or unrecognised type keeps the default title, because both checks in initView
        // call equals on the constant string.
        btype = getIntent().getStringExtra("btype");
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        mRl_advertiseSend.setOnClickListener(this);
    }

    private void initData() {
    }


    private void initView() {
        String title = "缘分红包";
        // "trans" and "linkdisc" are checked in turn, and a later match overrides the default
        // title.
        if("trans".equals(btype)){
            title = "转赠红包";
        }

        if("linkdisc".equals(btype)){
            title = "连券红包";
        }
        initTitle(true,true,title,"",false,"");


        mEt_advertiseAmount = (EditText)findViewById(R.id.et_advertiseAmount);
        mRl_advertiseSend = (RelativeLayout)findViewById(R.id.rl_advertiseSend);

    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        intent = new Intent(this, NickSignActivity.class);
        switch (v.getId()) {

            case R.id.rl_advertiseSend:
                // The original text is what gets sent, not the parsed float, so "1.50" is posted
                // as "1.50".
                String advamount = mEt_advertiseAmount.getText().toString();
                if (StringUtil.isEmpty(advamount)){
                    ToastUtil.shortToast(this,"请填写红包金额");
                }else{
                    float num;
                    try {
                        // Text that is not a number shows the same prompt as an empty field.
                        num = Float.valueOf(advamount);
                    } catch (NumberFormatException e) {
                        ToastUtil.shortToast(this,"请填写红包金额");
                        return;
                    }
                    // The float is widened to double for this comparison. For example, "0.1"
                    // parses to a float slightly above the double 0.1, so it passes, while "0.05"
                    // is rejected.
                    if(num< 0.1){
                        ToastUtil.shortToast(this,"红包金额不得小于0.1元");
                        return;
                    }
                    // 200 itself is allowed, while "200.5" is rejected.
                    if(num > 200){
                        ToastUtil.shortToast(this,"单个红包金额不得大于200元");
                        return;
                    }
                    SendAdvertiseTask task = new SendAdvertiseTask();
                    task.setListener(new SendAdvertiseTask.OnResponseListener<String>() {
                        @Override
                        public void onResponse(String res) {
                            // Insufficient balance is the only reply that keeps the activity open
                            // and re-enables the send row, so the user can retry after topping up.
                            if ("notenough".equals(res)) {
                                LoadDialog.dismiss(SendRedBagActivity.this);
                                mRl_advertiseSend.setEnabled(true);
                                ToastUtil.shortToast(SendRedBagActivity.this, "账户余额不足，请充值后再发红包");
                                return;
                            }
                            if("success".equals(res)){
                                ToastUtil.shortToast(getBaseContext(), "缘分红包发送成功");
                                SendRedBagActivity.this.finish();
                                return;
                            }

                            // Any other reply, including the "" the task returns on a failed
                            // request, shows a busy message and closes the screen.
                            ToastUtil.shortToast(SendRedBagActivity.this, "缘宝君有点忙，请稍后再试");
                            SendRedBagActivity.this.finish();
                        }
                    });
                    // The row is disabled before the task starts, so repeated taps cannot send a
                    // second request while one is pending.
                    mRl_advertiseSend.setEnabled(false);
                    // The order must match doInBackground: sender id, friend id, amount.
                    task.execute(ybid,fatefriendid,advamount);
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
     * Posts the send request and passes the server's "res" value to the listener on the main
     * thread.
     */
    static class SendAdvertiseTask extends AsyncTask<String, String, String> {
        private SendAdvertiseTask.OnResponseListener<String> listener;
        private String res;

        public SendAdvertiseTask() {

        }

        public void setListener(SendAdvertiseTask.OnResponseListener<String> listener) {
            this.listener = listener;
        }


        @Override
        protected void onPreExecute() {


        }


        @Override
        protected String doInBackground(String... params) {
            Map<String, String> rbParam = new HashMap<>();
            rbParam.put("fateid708am", params[0]);
            rbParam.put("fatefriendidpm708",params[1]);
            rbParam.put("amount708ram",params[2]);
            // "" is returned when the reply cannot be read or has no "res" key, since getString
            // throws in that case and the catch keeps this default.
            String res = "";
            JSONObject object = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(rbParam, "utf-8", sendRedbagUrl));
            try{
                res = object.getString("res");

            }catch (Exception e){
                e.printStackTrace();
            }

            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // With no listener set, the reply is ignored and the send row stays disabled.
            if (listener != null) {

                listener.onResponse(s);
            }
        }


        public interface OnResponseListener<T> {
            /**
             * 异步线程返回的响应
             *
             * @param result : 返回的结果
             */
            void onResponse(T result);
        }
    }




}
