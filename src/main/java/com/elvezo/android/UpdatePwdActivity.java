/*
 * Changes the password of the stored member: the old password and a repeated six-character new one
 * are checked, then ybid, old and new password are posted on a worker thread. On "success" only
 * the "pwd" preference is rewritten and the screen closes; "ticketerror" is reported as a wrong
 * old password.
 */
package com.elvezo.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.utils.ToastUtil;

import org.json.JSONObject;

import tools.InterfaceUtils;

/**
 * 修改密码 for the logged-in member (MySettingActivity opens it only with a stored ybid).
 */
public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {

    private static String updatePwdUrl = "https://www.app-backend.example/fate-treasure/fate/resu/updatepwd.action";
    /**
     * Opened in onCreate and used later by onClick and by the UI-thread callback, so it is always
     * set before any click.
     */
    private SharedPreferences sp;
    private EditText mEt_oldpwd;
    private EditText mEt_pwd;
    private EditText mEt_pwd2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatepwd);
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        initTitle(true, true, "修改密码", "", false, "");
        mEt_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
        mEt_pwd = (EditText) findViewById(R.id.et_pwd);
        mEt_pwd2 = (EditText) findViewById(R.id.et_pwd2);
        findViewById(R.id.btn_submit).setOnClickListener(this);
    }

    /**
     * Only btn_submit has this listener, so the view id is not checked.
     */
    @Override
    public void onClick(View v) {
        final String oldpwd = mEt_oldpwd.getText().toString();
        final String pwd = mEt_pwd.getText().toString();
        // The old password only has to be non-empty; the server decides whether it is right. The
        // new one must be exactly 6 characters, so "12345" fails here and never reaches the
        // server.
        if (oldpwd.length() == 0) {
            ToastUtil.shortToast(this, "请输入原密码");
        } else if (pwd.length() != 6) {
            ToastUtil.shortToast(this, "请输入6位数字新密码");
        } else if (!pwd.equals(mEt_pwd2.getText().toString())) {
            ToastUtil.shortToast(this, "两次输入的密码不一致");
        } else {
            final String ybid = sp.getString("ybid", "");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> param = new HashMap<>();
                    param.put("ybid", ybid);
                    param.put("oldpwd", oldpwd);
                    param.put("newpwd", pwd);
                    JSONObject jsobj = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param, "utf-8", updatePwdUrl));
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
                            if ("success".equals(fres)) {
                                // Only "pwd" changes; "cpwd", which IndexActivity uses for the IM
                                // login, keeps its stored value.
                                sp.edit().putString("pwd", pwd).commit();
                                ToastUtil.shortToast(UpdatePwdActivity.this, "密码修改成功");
                                finish();
                            } else if ("ticketerror".equals(fres)) {
                                ToastUtil.shortToast(UpdatePwdActivity.this, "原密码有误，请再试一次");
                            } else {
                                ToastUtil.shortToast(UpdatePwdActivity.this, "网络不给力，请稍后再试");
                            }
                        }
                    });
                }
            }).start();
        }
    }
}
