/*
 * Shows customer service contact details and lets the user phone them. initView starts
 * GetCSInfoTask right away. The task posts to the csi endpoint in the background and writes the
 * static tel and wx fields from the response keys "cst" and "xw". It returns the "res" value to a
 * listener on the UI thread, which fills the two text views only when that value is "success".
 * Tapping the phone row checks the CALL_PHONE permission. If it is missing, the row requests it;
 * if it is granted, the row dials tel directly. The static fields are the shared state between the
 * background task and the activity.
 */
package com.elvezo.android.my;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvezo.android.R;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.pickerimage.utils.StringUtil;

import org.json.JSONObject;

import tools.InterfaceUtils;

public class AboutYuanBaoCSActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout mRl_yuanbao_cstel;
    RelativeLayout mRl_yuanbao_wx;
    TextView mTv_yuanbao_cstel;
    TextView mTv_yuanbao_wx;
    /**
     * Static so the static nested task can read it.
     */
    private static String getCSInfoUrl = "https://app.example/fate-treasure/fate/my/csi.action";
    /**
     * Written on the background thread in doInBackground and read on the UI thread after
     * onPostExecute. They keep their values across activity instances because they are static.
     */
    private static String tel;
    private static String wx;
    private static String wxgroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_yuanbaocs);
        // The layout must be set before initView finds views, and initView must assign the rows
        // before initListener uses them.
        initView();
        initListener();
        initData();
    }

    private void initData() {

    }

    private void initListener() {
        mRl_yuanbao_cstel.setOnClickListener(this);
        mRl_yuanbao_wx.setOnClickListener(this);
    }

    private void initView() {
        initTitle(true, true, "缘宝客服", "", false, "");
        mRl_yuanbao_cstel = (RelativeLayout) findViewById(R.id.mRl_yuanbao_cstel);
        mRl_yuanbao_wx = (RelativeLayout) findViewById(R.id.mRl_yuanbao_wx);
        mTv_yuanbao_cstel = (TextView) findViewById(R.id.tv_yuanbao_cstel);
        mTv_yuanbao_wx = (TextView) findViewById(R.id.tv_yuanbao_wx);
        // An AsyncTask instance can run only once, so a new one is created for each onCreate.
        GetCSInfoTask gcsiTask = new GetCSInfoTask();
        gcsiTask.setListener(new GetCSInfoTask.OnResponseListener<String>() {
            @Override
            public void onResponse(String result) {
                // Writing "success".equals(result) handles a null result, which the task returns
                // when any response key is missing.
                if("success".equals(result)){
                    // Empty values are normalised to "" before display, so each text view shows a
                    // blank rather than stale text.
                    if(StringUtil.isEmpty(tel)){
                        tel = "";
                    }
                    if(StringUtil.isEmpty(wx)){
                        wx = "";
                    }
                    if(StringUtil.isEmpty(wxgroup)){
                        wxgroup = "";
                    }
                    mTv_yuanbao_cstel.setText(tel);
                    mTv_yuanbao_wx.setText(wx);
                }
            }
        });
        // The argument becomes strings[0] and is posted as "fateid".
        gcsiTask.execute("");
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // When the permission is missing, this tap only requests it with request code 2 and
            // places no call.
            case R.id.mRl_yuanbao_cstel:
                // 判断是否具有权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // 请求权限
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            2);
                } else {
                    // Before the task finishes, or after it fails, tel is empty and a tap does
                    // nothing.
                    if (!StringUtil.isEmpty(tel)) {
                        // ACTION_CALL dials without a confirmation screen, which is why CALL_PHONE
                        // is checked first.
                        Intent telIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+tel));
                        startActivity(telIntent);
                    }
                }
                break;
            case R.id.mRl_yuanbao_wx:
                // 判断是否具有权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // 请求权限
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            2);
                } else if (!StringUtil.isEmpty(tel)) {
                    Intent telIntent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+tel));
                    startActivity(telIntent);
                }
                break;
            default:
                break;
        }
    }
    /**
     * A static nested class holds no reference to the activity; it reports back through the static
     * fields and the listener.
     */
    static class GetCSInfoTask extends AsyncTask<String, String, String> {
        public interface OnResponseListener<T> {
            void onResponse(T result);
        }

        private OnResponseListener<String> listener;
        /**
         * This is set only after all three getString calls succeed, otherwise it stays null.
         */
        private String mds;

        public GetCSInfoTask() {
        }

        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... strings) {
            Map<String, String> vparam = new HashMap<String, String>();
            vparam.put("fateid", strings[0]);
            String sendStr = InterfaceUtils.submitPostData(vparam, "utf-8", AboutYuanBaoCSActivity.getCSInfoUrl);
            JSONObject resJson = InterfaceUtils.parseEasyJson(sendStr);
            try {
                // The keys are read in order, and a missing key throws and stops the rest. For
                // example, a response with "res" and "cst" but no "xw" sets tel, leaves wx
                // unchanged and returns null, so the screen is not updated.
                String res = resJson.getString("res");
                tel = resJson.getString("cst");
                wx = resJson.getString("xw");
                mds = res;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mds;
        }

        @Override
        protected void onPostExecute(String result) {
            // This runs on the UI thread, so the listener can update views directly.
            super.onPostExecute(result);
            if (listener != null) {
                listener.onResponse(result);
            }
        }
    }
}
