/*
 * Shows an "about" menu of four rows, each of which opens AgreementActivity on a different web
 * page passed in the "pageaddr" extra. onCreate sets the layout, finds the rows, registers this
 * activity as their click listener, then calls initData, which has no body. onClick picks the page
 * by the tapped row's id.
 */
package com.elvezo.android.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvezo.android.AgreementActivity;
import com.elvezo.android.R;

import jiguang.chat.activity.BaseActivity;

public class AboutYuanBaoActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout mRl_yuanbao_introduce;
    RelativeLayout mRl_useragreement_link;
    RelativeLayout mRl_private_link;
    RelativeLayout mRl_help_qa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initView, or findViewById would find none of the rows;
        // initListener needs the rows that initView assigns.
        setContentView(R.layout.activity_about_yuanbao);
        initView();
        initListener();
        initData();
    }

    private void initData() {
    }

    private void initListener() {
        mRl_yuanbao_introduce.setOnClickListener(this);
        mRl_useragreement_link.setOnClickListener(this);
        mRl_private_link.setOnClickListener(this);
        mRl_help_qa.setOnClickListener(this);
    }

    private void initView() {
        // initTitle comes from BaseActivity and sets up the back button and the left title text.
        initTitle(true, true, "关于缘宝", "", false, "");
        mRl_yuanbao_introduce = (RelativeLayout) findViewById(R.id.rl_yuanbao_introduce);
        mRl_useragreement_link = (RelativeLayout) findViewById(R.id.rl_useragreement_link);
        mRl_private_link = (RelativeLayout) findViewById(R.id.rl_private_link);
        mRl_help_qa = (RelativeLayout) findViewById(R.id.rl_help_qa);
    }

    /**
     * The annotation only silences this lint check for onClick.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        // All four cases differ only in the URL. Adding a row needs a field, a lookup in initView,
        // a listener in initListener and a case here.
        switch (v.getId()) {
            case R.id.rl_useragreement_link:
                Intent agreement = new Intent(this, AgreementActivity.class);
                agreement.putExtra("pageaddr", "https://app.example/useragreement.html");
                startActivity(agreement);
                break;
            case R.id.rl_private_link:
                Intent priva = new Intent(this, AgreementActivity.class);
                priva.putExtra("pageaddr", "https://app.example/private.html");
                startActivity(priva);
                break;
            case R.id.rl_yuanbao_introduce:
                Intent yuan_intro = new Intent(this, AgreementActivity.class);
                yuan_intro.putExtra("pageaddr", "https://app.example/yuanbaointroduce.html");
                startActivity(yuan_intro);
                break;
            case R.id.rl_help_qa:
                Intent help_qa = new Intent(this, AgreementActivity.class);
                help_qa.putExtra("pageaddr", "https://app.example/help_qa.html");
                startActivity(help_qa);
                break;
            // Any other id is ignored.
            default:
                break;
        }
    }
}
