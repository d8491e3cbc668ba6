/*
 * Adds account closing to the important-notice screen: only the common_unregist button is handled
 * here, behind a confirmation dialog, and every other click goes to ImportantTipActivity. After
 * confirmation the stored ybid is posted on a worker thread; on "success" the preferences are
 * cleared, the IM client logs out and CheckLogin starts as a fresh task.
 */
package com.elvezo.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import cn.jpush.im.android.api.JMessageClient;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.utils.ToastUtil;

import org.json.JSONObject;

import tools.InterfaceUtils;
import uitls.ShowDialog;

/**
 * 注销账号: the important-notice screen (ImportantTipActivity) whose "立即注销" button here closes
 * the account after a confirmation, clears the stored login and returns to CheckLogin.
 */
public class UnregistUserActivity extends ImportantTipActivity {

    private static String unregistUrl = "https://www.app-backend.example/fate-treasure/fate/resu/unregist.action";

    @Override
    public void onClick(View v) {
        // Other ids must go to the parent so its buttons keep working.
        if (v.getId() != R.id.common_unregist) {
            super.onClick(v);
            return;
        }
        new ShowDialog().show(this, "温馨提示", "注销后账号将无法登录，确定注销？", new ShowDialog.OnBottomClickListener() {
            @Override
            public void positive() {
                unregist();
            }

            @Override
            public void negative() {
            }
        });
    }

    private void unregist() {
        // ybid is read before the thread starts; with no stored login it is "" and is posted as
        // such.
        final SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        final String ybid = sp.getString("ybid", "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> param = new HashMap<>();
                param.put("ybid", ybid);
                JSONObject jsobj = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param, "utf-8", unregistUrl));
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
                            // clear removes every key of "userInfo", not just the login, so an
                            // IndexActivity started later finds no ybid and skips its IM login.
                            sp.edit().clear().commit();
                            JMessageClient.logout();
                            ToastUtil.shortToast(UnregistUserActivity.this, "账号已注销");
                            Intent intent = new Intent(UnregistUserActivity.this, CheckLogin.class);
                            // Clearing the task removes the screens that were opened with the
                            // closed account.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtil.shortToast(UnregistUserActivity.this, "网络不给力，请稍后再试");
                        }
                    }
                });
            }
        }).start();
    }
}
