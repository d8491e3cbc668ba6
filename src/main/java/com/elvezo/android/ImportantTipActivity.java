/*
 * Displays a fixed notice screen whose title-bar controls and common_unregist button all just
 * finish the activity. onCreate sets the layout, then initEvent looks up the button, sets the
 * title through the overridden initTitle, and attaches the click listener.
 */
package com.elvezo.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jiguang.chat.activity.BaseActivity;

/**
 * 重要提醒
 */

public class ImportantTipActivity extends BaseActivity implements View.OnClickListener{

    private static String resetPwdUrl ="https://www.fate-backend.example/fate-treasure/fate/resu/resp.action" ;
    private static String res = "";
    private String ybid;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private Handler handler;
    private Runnable runnable;
    private String logingpwd;
    private TextView mTv_importanttip_info;
    private RelativeLayout mRl_common_unregist;
    private TextView mJmui_title_tv;
    private ImageButton mReturn_btn;
    private TextView mJmui_title_left;
    private TextView mJmui_commit_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_important_tip);
        initEvent();
    }

    private void initEvent() {
        mRl_common_unregist = (RelativeLayout) findViewById(R.id.common_unregist);
        initTitle(true,true,"重要提醒","",false,"");
        mRl_common_unregist.setOnClickListener(this);
    }


    @Override
    public void initTitle(boolean returnBtn, boolean titleLeftDesc, String titleLeft, String title, boolean save, String desc){
        mReturn_btn = (ImageButton) findViewById(R.id.return_btn);
        mJmui_title_left = (TextView) findViewById(R.id.jmui_title_left);
        mJmui_title_tv = (TextView) findViewById(R.id.jmui_title_tv);
        mJmui_commit_tv = (TextView) findViewById(R.id.jmui_commit_tv);

        if(returnBtn){
            mReturn_btn.setVisibility(View.VISIBLE);
            mReturn_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if(titleLeftDesc){
            mJmui_title_left.setVisibility(View.VISIBLE);
            mJmui_title_left.setText(titleLeft);
            mJmui_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        mJmui_title_tv.setText(title);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //立即注销按钮
            case R.id.common_unregist:
                // The button only closes this screen; no request is sent from here.
                finish();
                break;
            default:
                break;
        }
    }
}
