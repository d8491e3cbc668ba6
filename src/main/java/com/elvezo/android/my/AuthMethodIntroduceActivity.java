/*
 * Shows a static screen introducing authentication methods. It sets the layout and title,
 * registers no listeners, and its onClick switch has only a default branch, so taps have no
 * effect.
 */
package com.elvezo.android.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvezo.android.R;

import jiguang.chat.activity.BaseActivity;

public class AuthMethodIntroduceActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout mRl_help_self; //辅助版
    private RelativeLayout mRl_myself; // 亲自版

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initTitle looks up title views in it.
        setContentView(R.layout.activity_authmethod_introduce);

        initView();
        initListener();
    }

    private void initListener() {
    }

    private void initView() {
        initTitle(true, true, "认证方法", "", false, "");
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
