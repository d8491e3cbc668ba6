/*
 * Registers a new account from phone, SMS code and a six-character password, posting them to the
 * server on a worker thread and acting on its "res" reply on the UI thread. On success the
 * returned ids are stored in the "userInfo" preferences, the same ids are registered and logged in
 * with the IM client, and the invite-code binding screen replaces the whole task. sendCode and
 * checkInput are static and package-visible so ResetPwdActivity reuses the same code sending and
 * form checks.
 */
package com.elvezo.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.ToastUtil;

import org.json.JSONObject;

import tools.InterfaceUtils;
import tools.SpUtils;

/**
 * 注册: phone, SMS code (checked by the server) and password. A new member is logged in and led
 * to bind a referrer's invite code (first login).
 */
public class Register extends BaseActivity implements View.OnClickListener {

    private static String registerUrl = "https://www.service.example/fate-treasure/fate/resu/regist.action";
    private static String sendSmsUrl = "https://www.service.example/fate-treasure/fate/tools/sendsms.action";
    private EditText mEt_phone;
    private EditText mEt_authcode;
    private EditText mEt_pwd;
    private EditText mEt_pwd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initTitle(true, true, "注册", "", false, "");
        mEt_phone = (EditText) findViewById(R.id.et_phone);
        mEt_authcode = (EditText) findViewById(R.id.et_authcode);
        mEt_pwd = (EditText) findViewById(R.id.et_pwd);
        mEt_pwd2 = (EditText) findViewById(R.id.et_pwd2);
        findViewById(R.id.tv_sendcode).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read once for both buttons, so the code button and the submit button see the same
        // trimmed phone.
        final String phone = mEt_phone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_sendcode:
                sendCode(this, phone);
                break;
            case R.id.btn_submit:
                final String code = mEt_authcode.getText().toString().trim();
                final String pwd = mEt_pwd.getText().toString();
                // Passwords are not trimmed, unlike phone and code, so spaces count toward the six
                // characters and must match in both fields.
                if (checkInput(this, phone, code, pwd, mEt_pwd2.getText().toString())) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> param = new HashMap<>();
                            param.put("tel", phone);
                            param.put("code", code);
                            param.put("password", pwd);
                            // Network and parsing run off the UI thread; only the result is handed
                            // back through runOnUiThread.
                            JSONObject jsobj = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param, "utf-8", registerUrl));
                            String res = "";
                            String ybid = "";
                            String cpwd = "";
                            String invitecode = "";
                            // Fields are read in order and the first missing one stops the rest: a
                            // reply with res "success" but no ybid leaves ybid, cpwd and
                            // invitecode as "". If the parse gives null, the first getString
                            // throws, the catch swallows it and res stays "", which falls to the
                            // network toast.
                            try {
                                res = jsobj.getString("res");
                                ybid = jsobj.getString("ybid");
                                cpwd = jsobj.getString("cpwd");
                                invitecode = jsobj.getString("invitecode");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            final String fres = res;
                            final String fybid = ybid;
                            final String fcpwd = cpwd;
                            final String finvitecode = invitecode;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any res other than the three named ones, including "", shows
                                    // the generic network message.
                                    if ("success".equals(fres)) {
                                        registered(phone, pwd, fybid, fcpwd, finvitecode);
                                    } else if ("registeduser".equals(fres)) {
                                        ToastUtil.shortToast(Register.this, "该手机号已注册，请直接登录");
                                    } else if ("codeerror".equals(fres)) {
                                        ToastUtil.shortToast(Register.this, "验证码有误或失效，请再试一次");
                                    } else {
                                        ToastUtil.shortToast(Register.this, "网络不给力，请稍后再试");
                                    }
                                }
                            });
                        }
                    }).start();
                }
                break;
        }
    }

    /**
     * Stores the login as CheckLogin does, signs up and into the IM, then opens the invite-code
     * binding of the first login.
     */
    private void registered(String phone, String pwd, final String ybid, final String cpwd, String invitecode) {
        // commit writes synchronously, so the stored login is in place before the IM calls and the
        // next screen run; bindcode is reset to "" for the new member.
        SharedPreferences.Editor editor = getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
        editor.putString("ybid", ybid);
        editor.putString("username", phone);
        editor.putString("tel", phone);
        editor.putString("pwd", pwd);
        editor.putString("cpwd", cpwd);
        editor.putString("invitecode", invitecode);
        editor.putString("bindcode", "");
        editor.commit();
        // The IM account uses the server's ybid and cpwd, not the phone and typed password; the
        // register result is ignored and login is attempted regardless.
        JMessageClient.register(ybid, cpwd, new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                JMessageClient.login(ybid, cpwd, new BasicCallback() {
                    @Override
                    public void gotResult(int responseCode, String responseMessage) {
                        // Reached whatever the login result was; the flags clear the task so back
                        // cannot return to this form.
                        ToastUtil.shortToast(Register.this, "注册成功");
                        Intent intent = new Intent(Register.this, BindInviteCodeActivity.class);
                        intent.putExtra("firstlogin", "y");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Sends a new 6-digit code by SMS, as CheckLogin does.
     */
    static void sendCode(final Activity activity, final String phone) {
        // Checks run in order: empty phone first, then the CheckLogin.checkTel format test; only a
        // phone that passes both reaches the request.
        if (StringUtil.isEmpty(phone)) {
            ToastUtil.shortToast(activity, "请输入手机号码");
        } else if (!CheckLogin.checkTel(phone)) {
            ToastUtil.shortToast(activity, "请输入正确的手机号码");
        } else {
            // The code from SpUtils.getRandomCode is posted along with the phone; the reply is not
            // read, so the "sent" toast appears before the request starts and whatever its
            // outcome.
            final String randomCode = SpUtils.getRandomCode();
            ToastUtil.shortToast(activity, "验证码已发送");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> param = new HashMap<>();
                    param.put("phonenum0429030", phone);
                    param.put("code0429030", randomCode);
                    InterfaceUtils.submitPostData(param, "utf-8", sendSmsUrl);
                }
            }).start();
        }
    }

    /**
     * The checks shared with ResetPwdActivity; shows the first failing one.
     */
    static boolean checkInput(Activity activity, String phone, String code, String pwd, String pwd2) {
        // The first failing check wins: an empty phone reports only the phone tip even when every
        // other field is also wrong. pwd must be exactly 6 characters, so 5 or 7 both fail before
        // the match check.
        String tip = null;
        if (StringUtil.isEmpty(phone)) {
            tip = "请输入手机号码";
        } else if (StringUtil.isEmpty(code)) {
            tip = "请输入验证码";
        } else if (pwd.length() != 6) {
            tip = "请输入6位数字密码";
        } else if (!pwd.equals(pwd2)) {
            tip = "两次输入的密码不一致";
        }
        if (tip != null) {
            ToastUtil.shortToast(activity, tip);
        }
        // true means every check passed and no toast was shown.
        return tip == null;
    }
}
