/*
 * Binds an invite code to the user. On start it loads ybid, openid, invitecode and bindcode from
 * the "userInfo" preferences and shows any stored bind code. The "fromp" extra picks the title.
 * Tapping the row either refuses a change when a code is already stored, or opens NickSignActivity
 * for a result. A returned code is shown and confirmed in a dialog. Confirming runs
 * SendInviteGiftTask, which posts ybid and the code and returns the server's "invitestatus". A
 * non-null status saves the code in preferences and closes the screen.
 */
package com.elvezo.android.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvezo.android.R;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.activity.NickSignActivity;
import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.ToastUtil;

import org.json.JSONObject;

import tools.InterfaceUtils;

import uitls.ShowDialog;

/**
 * @Description: 邀请码绑定设置页面
 */
public class InviteCodeBindActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so the values loaded in onCreate are shared with other instances; bindcode is also
     * reassigned in onClick and onActivityResult.
     */
    private static String ybid;
    private static String openid;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    private static String fromp;
    private static String bindcode;
    private String invitecode;

    /**
     * Passed as the intent's flags when opening NickSignActivity.
     */
    public static final int FLAGS_INVITECODE = 88;
    public static final int INVITECODE = 89;

    private RelativeLayout mRl_bindInvitecode;
    private RelativeLayout mRl_memberInvitecode;

    private TextView mTv_invitecode;
    private TextView mTv_lead_invitecode;

    private Handler handler;
    private Runnable runnable;

    /**
     * POST target of SendInviteGiftTask; package-private and static so the static nested task can
     * read it.
     */
    static String sendInviteGiftUrl = "https://app.example/fate-treasure/fate/resu/mm.action";
    private static String userAuthUrl = "https://app.example/fate-treasure/fate/resu/settingdeal.action";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitecodebind);

        // SP存储操作
        sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        editor = sp.edit();

        ybid = sp.getString("ybid", "");
        openid = sp.getString("openid", "");

        invitecode = sp.getString("invitecode", "");
        bindcode = sp.getString("bindcode", "");

        // A missing or empty "fromp" extra selects the "设置" title, and any other value selects the
        // binding title.
        fromp = getIntent().getStringExtra("fromp");

        initView();
        initListener();
        initData();
    }

    /**
     * 初始化页面数据
     */
    private void initData() {
        // The literal text "null" is treated like an empty code, leaving the label as the layout
        // set it.
        if (!StringUtil.isEmpty(bindcode) && !"null".equals(bindcode))
            mTv_lead_invitecode.setText(bindcode);
    }

    /**
     * 初始化页面监听
     */
    private void initListener() {
        mRl_bindInvitecode.setOnClickListener(this);

    }

    /**
     * 控件初始化
     */
    private void initView() {
        if (StringUtil.isEmpty(fromp)) {
            initTitle(true, true, "设置", "", false, "");
        } else {
            initTitle(true, true, "绑定邀请码", "", false, "");
        }

        mRl_bindInvitecode = (RelativeLayout) findViewById(R.id.rl_bindInvitecode);
        mTv_lead_invitecode = (TextView) findViewById(R.id.tv_lead_invitecode);

    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // 判断是否绑定，有绑定邀请码 - 点击不跳转
            // 没有绑定邀请码 - 可以跳转
            case R.id.rl_bindInvitecode:
                // Re-read from preferences on each tap, so a code saved by an earlier bind blocks
                // a change even if the static copy differs.
                bindcode = sp.getString("bindcode", "");
                if (!StringUtil.isEmpty(bindcode) && !"null".equals(bindcode)) {
                    mTv_lead_invitecode.setText(bindcode);
                    ToastUtil.longToast(this, "邀请码不可更改");
                } else {
                    Intent intent = new Intent(this, NickSignActivity.class);
                    intent.setFlags(FLAGS_INVITECODE);
                    // Request code 1; the reply arrives in onActivityResult.
                    this.startActivityForResult(intent, 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned intent is handled without checking requestCode or resultCode, and the code
        // is shown before the server accepts it; it is persisted only later, in the task's
        // listener.
        if (data != null) {
            Bundle extras = data.getExtras();
            bindcode = extras.getString("bindcode");
            mTv_lead_invitecode.setText(bindcode);

            ShowDialog dialog = new ShowDialog();
            dialog.showConfirm(InviteCodeBindActivity.this, "温馨提示", "邀请码绑定成功", new ShowDialog.OnBottomClickListener() {
                @Override
                public void positive() {
                    // Runs only after the user confirms the dialog; negative leaves the code
                    // displayed but unsaved and the activity open.
                    SendInviteGiftTask sigTask = new SendInviteGiftTask();
                    sigTask.setListener(new SendInviteGiftTask.OnResponseListener<String>() {
                        @Override
                        public void onResponse(String res) {
                            // A null result leaves the code unsaved and the activity open.
                            if (res == null) {
                                ToastUtil.longToast(InviteCodeBindActivity.this, "邀请码绑定失败");
                                return;
                            }
                            editor.putString("bindcode", bindcode);
                            editor.commit();
                            InviteCodeBindActivity.this.finish();
                        }
                    });
                    // doInBackground reads the arguments by position: ybid first, then the code.
                    sigTask.execute(ybid, bindcode);
                }

                @Override
                public void negative() {

                }
            });
        }

    }

    /**
     * 提交邀请码绑定
     */
    static class SendInviteGiftTask extends AsyncTask<String, String, String> {
        /**
         * Stays null unless the response parses and carries "invitestatus"; null makes the
         * listener report failure.
         */
        private String res;

        private OnResponseListener<String> listener;
        public interface OnResponseListener<T> {
            void onResponse(T res);
        }

        public SendInviteGiftTask() {
        }

        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> inviteParam = new HashMap<String, String>();
            inviteParam.put("ybid", params[0]);
            inviteParam.put("invitecode", params[1]);
            inviteParam.put("invitesave", "y");

            String inviteGift = InterfaceUtils.submitPostData(inviteParam, "utf-8", sendInviteGiftUrl);
            JSONObject gift = InterfaceUtils.parseEasyJson(inviteGift);
            try {
                String invits = gift.getString("invitestatus");
                res = invits;
            } catch(Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(listener != null) {
                listener.onResponse(s);
            }

        }
    }

}
