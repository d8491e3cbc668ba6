/*
 * Resets a forgotten password by phone: the SMS code and form checks are Register's static
 * helpers, and submit posts phone, code and new password on a worker thread. The server's "res"
 * value picks the toast on the UI thread, and only "success" closes the screen.
 */
package com.elvezo.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.utils.ToastUtil;

import org.json.JSONObject;

import tools.InterfaceUtils;

/**
 * 重置密码: phone and SMS code as in Register, then the new password.
 */
public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {

    private static String resetPwdUrl = "https://www.service.example/fate-treasure/fate/resu/resp.action";
    private EditText mEt_phone;
    private EditText mEt_authcode;
    private EditText mEt_pwd;
    private EditText mEt_pwd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the registration layout, so the field ids match Register's and only the title and
        // button text differ.
        setContentView(R.layout.activity_register);
        initTitle(true, true, "重置密码", "", false, "");
        mEt_phone = (EditText) findViewById(R.id.et_phone);
        mEt_authcode = (EditText) findViewById(R.id.et_authcode);
        mEt_pwd = (EditText) findViewById(R.id.et_pwd);
        mEt_pwd2 = (EditText) findViewById(R.id.et_pwd2);
        Button submit = (Button) findViewById(R.id.btn_submit);
        submit.setText("重置密码");
        submit.setOnClickListener(this);
        findViewById(R.id.tv_sendcode).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String phone = mEt_phone.getText().toString().trim();
        // Same shape as Register.onClick: the phone is read once and shared by both buttons.
        switch (v.getId()) {
            case R.id.tv_sendcode:
                Register.sendCode(this, phone);
                break;
            case R.id.btn_submit:
                final String code = mEt_authcode.getText().toString().trim();
                final String pwd = mEt_pwd.getText().toString();
                if (Register.checkInput(this, phone, code, pwd, mEt_pwd2.getText().toString())) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> param = new HashMap<>();
                            param.put("tel", phone);
                            param.put("code", code);
                            param.put("password", pwd);
                            // Runs off the UI thread; a null parse or a missing "res" is caught
                            // and leaves res as "", which falls to the generic network toast.
                            JSONObject jsobj = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param, "utf-8", resetPwdUrl));
                            String res = "";
                            try {
                                res = jsobj.getString("res");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            final String fres = res;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Unlike Register, nothing is written to the "userInfo"
                                    // preferences here; the toast asks the user to log in again
                                    // with the new password.
                                    if ("success".equals(fres)) {
                                        ToastUtil.shortToast(ResetPwdActivity.this, "密码已重置，请重新登录");
                                        finish();
                                    } else if ("codeerror".equals(fres)) {
                                        ToastUtil.shortToast(ResetPwdActivity.this, "验证码有误或失效，请再试一次");
                                    } else if ("ybunregistuser".equals(fres)) {
                                        ToastUtil.shortToast(ResetPwdActivity.this, "账号还没注册，请先去注册吧");
                                    } else {
                                        ToastUtil.shortToast(ResetPwdActivity.this, "网络不给力，请稍后再试");
                                    }
                                }
                            });
                        }
                    }).start();
                }
                break;
        }
    }
}
