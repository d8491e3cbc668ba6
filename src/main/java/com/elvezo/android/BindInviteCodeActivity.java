/*
 * Shows the screen for binding a referrer's invite code after login, where the user can either
 * bind a code or skip to IndexActivity. onCreate loads stored ids and codes from the userInfo
 * preferences and reads the firstlogin extra. initView then sets a title with a skip action and,
 * on a first login, shows a notice dialog; initListener makes the bind row clickable only on a
 * first login. Tapping the row opens NickSignActivity for a result when no bind code is stored,
 * and onActivityResult displays the code it returns.
 */
package com.elvezo.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.activity.NickSignActivity;
import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.ToastUtil;

import uitls.ShowDialog;

public class BindInviteCodeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * FLAGS_INVITECODE is written as the intent's flags when opening NickSignActivity; INVITECODE
     * is both the request code and the result code expected back.
     */
    public static final int FLAGS_INVITECODE = 88;
    public static final int INVITECODE = 89;
    private TextView mJmui_title_tv;
    private RelativeLayout mRl_memberInvitecode;
    private RelativeLayout mRl_bindInvitecode;
    private TextView mTv_invitecode;
    private TextView mTv_lead_invitecode;
    /**
     * These statics are shared by all instances and overwritten by each onCreate.
     */
    private static String ybid;
    private static String openid;
    private static String bindcode;
    private static String pwd;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private TextView mJmui_commit_tv;
    private static String userAuthUrl = "https://www.fate-backend.example/fate-treasure/fate/resu/settingdeal.action";
    private String invitecode;
    private static String firstlogin;
    private TextView mTv_my_account;
    private Button mBtn_add_credit;
    private Button mBtn_get_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_invitecode);

        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        ybid = sp.getString("ybid","");
        openid = sp.getString("openid","");
        invitecode = sp.getString("invitecode","");//会员邀请码
        bindcode = sp.getString("bindcode","");//绑定邀请码

        firstlogin = this.getIntent().getStringExtra("firstlogin");
        pwd = sp.getString("pwd","");

        initView();
        initListener();
        initData();
    }

    private void initData() {
    }

    private void initListener() {
        // Only a first login gives the bind row a listener; otherwise taps on it do nothing.
        if("y".equals(firstlogin)){
            mRl_bindInvitecode.setOnClickListener(this);
        }
        mJmui_commit_tv.setOnClickListener(this);
    }

    private void initView() {

        // save is true with a label, so the commit text becomes the skip action that onClick sends
        // to IndexActivity.
        initTitleWithLink(true,true,"绑定邀请码","",true,"跳过");
        mJmui_commit_tv = (TextView) findViewById(R.id.jmui_commit_tv);
        mRl_bindInvitecode = (RelativeLayout) findViewById(R.id.rl_bindInvitecode);
        mTv_lead_invitecode = (TextView) findViewById(R.id.tv_lead_invitecode);

        if("y".equals(firstlogin)){
            //判断是否第一次登陆并且无引导人,弹窗：请绑定推荐人邀请码，无推荐人可不填，绑定后不可更改，请务必准确填写
            String tipinfo = "请绑定推荐人邀请码，无推荐人可不填，绑定后不可更改，请务必准确填写";
            ShowDialog showDialog = new ShowDialog();
            showDialog.showConfirm(this, "温馨提示", tipinfo, new ShowDialog.OnBottomClickListener() {
                @Override
                public void positive() {

                }

                @Override
                public void negative() {

                }
            });
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //第一次登陆时无绑定邀请码跳转
            case R.id.rl_bindInvitecode:
                bindcode = sp.getString("bindcode","");
                // The literal text null counts as no code, the same as an empty string.
                if(StringUtil.isEmpty(bindcode)||"null".equals(bindcode)){
                    Intent intent = new Intent(this,NickSignActivity.class);
                    // setFlags replaces any existing intent flags with the value 88.
                    intent.setFlags(FLAGS_INVITECODE);
                    this.startActivityForResult(intent,INVITECODE);
                }else {
                    mTv_lead_invitecode.setText(bindcode);
                    ToastUtil.longToast(this,"邀请码不可更改");
                }
                break;
            case R.id.jmui_commit_tv:
                Intent intent = new Intent(this,IndexActivity.class);
                startActivity(intent);
                this.finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent leaves the shown code unchanged; the switch is on resultCode, so any
        // result of 89 that carries data is read as an invite code.
        if(data != null){
            Bundle bundle = data.getExtras();
            switch (resultCode){
                case INVITECODE:
                    String invitecode = bundle.getString("invitecode");
                    // Only the static field and the label change; the next tap on the row reads
                    // bindcode from preferences again.
                    bindcode = invitecode;
                    mTv_lead_invitecode.setText(bindcode);
                    break;
            }
        }
    }

}
