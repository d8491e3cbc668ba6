/*
 * Collects and submits a partner qualification request made of a real name, a gender picked from a
 * dialog and photos of both sides of an ID card. The authflag extra drives the screen: "y" fills
 * in the stored name, gender and card images, hides the submit button and blocks edits, "n" shows
 * the refusal reason, and any other value leaves the form empty. Submitting runs on a worker
 * thread with its own Looper, posts the name and gender, and reacts to the server's res value with
 * a dialog, or with a toast and finish. PayPartnerThread turns a prepay reply into a PayReq, and
 * PartnerPayTask posts a balance payment.
 */
package com.elvezo.android.my;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;

import com.bumptech.glide.Glide;
import com.elvezo.android.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.DialogCreator;
import jiguang.chat.utils.ToastUtil;
import jiguang.chat.utils.citychoose.view.SelectAddressDialog;
import jiguang.chat.utils.citychoose.view.myinterface.SelectAddressInterface;
import jiguang.chat.utils.photochoose.ChoosePhoto;
import jiguang.chat.utils.photochoose.PhotoUtils;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tools.InterfaceUtils;

import uitls.ShowDialog;

public class PartnerAuthActivity extends BaseActivity implements SelectAddressInterface, View.OnClickListener {
    private RelativeLayout mRl_partnerName, mRl_gender, mRl_submit_auth;
    private EditText mEt_partnerName;
    private TextView mTv_gender;
    private ImageView idcard_front, idcard_back;

    private SelectAddressDialog dialog;
    private UserInfo mMyInfo;
    private ChoosePhoto mChoosePhoto;
    private IWXAPI wxapi;
    /**
     * Both are public; submit refuses to proceed while either is empty.
     */
    public String frontpath;
    public String backpath;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private String ybid;
    /**
     * Static, so the value is shared by every instance and is replaced each time onCreate runs.
     */
    private static String openid;
    private static String totalCost;
    private static String totalFee;
    private static String partnerAuthUrl = "https://www.app-server.example/backend/core/resu/authdeal.action";
    private static String partnerPayUrl = "https://www.app-server.example/backend/core/shca/balancepay.action";
    private static String prePayUrl = "https://www.app-server.example/backend/v1/weixin/apppay.action";
    /**
     * Relative image paths from the intent are appended to this root before loading.
     */
    private static String picRoot = "https://www.app-server.example/backend/";

    /**
     * Static like openid: each onCreate replaces them with the current intent's extras, and a
     * missing extra becomes null.
     */
    private static String authflag, realname, sex, idcardnum, idcardfront, idcardback, refusereason;

    private Handler addHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partnerauth);
        // ybid and openid default to an empty string when the preferences lack them.
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        editor = sp.edit();
        ybid = sp.getString("ybid", "");
        openid = sp.getString("openid", "");
        wxapi = WXAPIFactory.createWXAPI(PartnerAuthActivity.this, "YOUR_WECHAT_APP_ID", false);
        Intent intent = getIntent();
        // The extras must be read before initView, which branches on authflag and shows realname,
        // sex and the card images.
        authflag = intent.getStringExtra("authflag");
        realname = intent.getStringExtra("realname");
        sex = intent.getStringExtra("sex");
        idcardnum = intent.getStringExtra("idcardnum");
        idcardfront = intent.getStringExtra("idcardfront");
        idcardback = intent.getStringExtra("idcardback");
        refusereason = intent.getStringExtra("refusereason");

        // initView creates the views that initListener wires up and the mChoosePhoto helper, and
        // initData sets mMyInfo, which onClick reads on every click.
        initView();
        initListener();
        initData();
    }

    private void initData() {
        Dialog dialog = DialogCreator.createLoadingDialog(this, this.getString(R.string.jmui_loading));
        dialog.show();
        dialog.dismiss();
        mMyInfo = JMessageClient.getMyInfo();
    }

    private void initListener() {
        mRl_gender.setOnClickListener(this);
        idcard_front.setOnClickListener(this);
        idcard_back.setOnClickListener(this);
        mRl_submit_auth.setOnClickListener(this);
    }

    private void initView() {
        initTitle(true, true, "乐享东家资质", "", false, "");

        mRl_partnerName = (RelativeLayout) findViewById(R.id.rl_partnerName);
        mEt_partnerName = (EditText) findViewById(R.id.et_partnerName);
        mRl_gender = (RelativeLayout) findViewById(R.id.rl_gender);
        mTv_gender = (TextView) findViewById(R.id.tv_gender);
        idcard_front = (ImageView) findViewById(R.id.id_card_front);
        idcard_back = (ImageView) findViewById(R.id.id_card_back);
        mRl_submit_auth = (RelativeLayout) findViewById(R.id.submit_auth);

        if ("y".equals(authflag)){
            mEt_partnerName.setText(realname);
            // sex "1" shows the first label; any other value, including null, shows the second.
            mTv_gender.setText("1".equals(sex)?"男":"女");
            // Glide loads picRoot plus the stored relative path; dontAnimate drops the transition
            // so the image appears directly.
            Glide.with(this).load(picRoot+idcardfront).dontAnimate().into(idcard_front);
            Glide.with(this).load(picRoot+idcardback).dontAnimate().into(idcard_back);
            // INVISIBLE hides the button but keeps its layout space; onClick also ignores gender
            // and card taps in this state, so an approved record cannot be edited.
            mRl_submit_auth.setVisibility(View.INVISIBLE);
            ShowDialog mshowDialog = new ShowDialog();
            mshowDialog.showConfirm(PartnerAuthActivity.this, "东家资质审核成功", "乐享东家资质审核成功，完成东家咨询，只需推荐人脉店铺就可以每月赚取收益啦", new ShowDialog.OnBottomClickListener() {
                @Override
                public void positive() {

                }

                @Override
                public void negative() {

                }
            });
        }

        // Both checks run independently, but authflag can match at most one of them.
        if ("n".equals(authflag)){
            ShowDialog mshowDialog = new ShowDialog();
            mshowDialog.showConfirm(PartnerAuthActivity.this, "东家资质审核未通过", refusereason, new ShowDialog.OnBottomClickListener() {
                @Override
                public void positive() {

                }

                @Override
                public void negative() {

                }
            });
        }
        // Created last; onClick and onRequestPermissionsResult both use it, so it must exist
        // before any click is handled.
        mChoosePhoto = new ChoosePhoto();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 2 is the one onClick uses when asking for camera and storage; results follow
            // that array's order, with camera at index 0 and storage at index 1.
            case 2:
                // 请求被中断时结果数组可能为空
                if (grantResults.length < 2) {
                    break;
                }
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // 没有获取到权限
                    Toast.makeText(this, "请在应用管理中打开“相机”访问权限！", Toast.LENGTH_SHORT).show();
                } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "请在应用管理中打开“读写存储”访问权限！", Toast.LENGTH_SHORT).show();
                } else {
                    // 获取到权限
                    mChoosePhoto.setInfo(this, true);
                    mChoosePhoto.showPhotoDialog(this);
                }
                break;
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        // This local ybid, taken from the logged-in user's name, shadows the preferences field and
        // is what the upload and submit requests send.
        final String ybid = mMyInfo.getUserName();
        switch (v.getId()) {
            case R.id.rl_gender:
                if (!"y".equals(authflag)) {
                    dialog = new SelectAddressDialog(this);
                    // The region value "pauth" is set on mMyInfo before the dialog receives it.
                    mMyInfo.setRegion("pauth");
                    dialog.showAuthGenderDialog(PartnerAuthActivity.this, mMyInfo);
                }
                break;
            case R.id.id_card_front:
                if (!"y".equals(authflag)) {
                    // The listener is bound before the permission check, so the same target and
                    // side apply whether the dialog opens now or after onRequestPermissionsResult.
                    mChoosePhoto.setIdcardChangeListener(this, idcard_front, 2, ybid, "front");
                    // If either permission is missing, both are requested together.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // 申请相机权限
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    } else {
                        // 已有权限
                        mChoosePhoto.setInfo(this, true);
                        mChoosePhoto.showPhotoDialog(this);
                    }
                }
                break;
            case R.id.id_card_back:
                if (!"y".equals(authflag)) {
                    mChoosePhoto.setIdcardChangeListener(this, idcard_back, 2, ybid, "back");
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // 申请相机权限
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    } else {
                        // 已有权限
                        mChoosePhoto.setInfo(this, true);
                        mChoosePhoto.showPhotoDialog(this);
                    }
                }
                break;
            case R.id.submit_auth:
                String name = mEt_partnerName.getText().toString();
                // This is the displayed label, not a code; it is mapped to "1" or "2" below.
                String sex = mTv_gender.getText().toString();
                if (StringUtil.isEmpty(name)) {
                    ToastUtil.shortToast(PartnerAuthActivity.this, "请填写姓名");
                    return;
                }
                if (StringUtil.isEmpty(sex)) {
                    ToastUtil.shortToast(PartnerAuthActivity.this, "请选择性别");
                    return;
                }
                // Both card photos must be present, though the request itself sends only the user
                // id, the type, the name and the sex.
                if (StringUtil.isEmpty(frontpath)) {
                    ToastUtil.shortToast(PartnerAuthActivity.this, "请上传身份证");
                    return;
                }
                if (StringUtil.isEmpty(backpath)) {
                    ToastUtil.shortToast(PartnerAuthActivity.this, "请上传身份证");
                    return;
                }
                final String fname = name;
                // Only the exact label "男" maps to "1"; any other non-empty label, such as "女",
                // maps to "2".
                final String fsex = "男".equals(sex) ? "1" : "2";
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Looper.prepare lets this thread create toasts and dialogs; its looper is
                        // added to mWorkerLoopers, declared outside this class, before any network
                        // work starts.
                        Looper.prepare();
                        mWorkerLoopers.add(Looper.myLooper());
                        Map<String, String> param = new HashMap<>();
                        param.put("ybid0429630", ybid);
                        param.put("authtype", "parauth");
                        param.put("realname", fname);
                        param.put("sex", fsex);

                        String res = InterfaceUtils.submitPostData(param, "utf-8", partnerAuthUrl);
                        // Stays empty when the reply cannot be read, which falls through to the
                        // error toast and finish.
                        String ret = "";
                        JSONObject restobj = InterfaceUtils.parseEasyJson(res);

                        try {
                            // res is stored before needpay is read, so a reply without needpay
                            // keeps its res and can still reach the success branch.
                            ret = restobj.getString("res");
                            String needpay = restobj.getString("needpay");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // On success the activity stays open under the confirm dialog; both other
                        // outcomes finish it.
                        if ("success".equals(ret)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PartnerAuthActivity.this);
                            String tipinfo = "乐享东家资质申请成功，乐享君会尽快完成审核";
                            ShowDialog mshowDialog = new ShowDialog();
                            mshowDialog.showConfirm(PartnerAuthActivity.this, "申请完成", tipinfo, new ShowDialog.OnBottomClickListener() {
                                @Override
                                public void positive() {

                                }

                                @Override
                                public void negative() {

                                }
                            });

                        } else if ("noneed".equals(ret)) {
                            Toast.makeText(PartnerAuthActivity.this, "已完成乐享东家资质申请，无需重复认证", Toast.LENGTH_SHORT).show();
                            finish();

                        } else {
                            Toast.makeText(PartnerAuthActivity.this, "乐享君有点忙，请稍后重试", Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        // loop keeps the thread running so the queued toast and dialog work can be
                        // processed.
                        Looper.loop();
                    }
                }).start();

                break;

        }
    }

    @Override
    public void setAreaString(String ssq) {

    }

    @Override
    public void setIndus(String indus) {

    }

    @Override
    public void setTime(String time) {

    }

    @Override
    public void setGender(String gender) {
        //gender是男或女
        mTv_gender.setText(gender);

    }

    @Override
    public void setDistance(String distance) {

    }

    @Override
    public void setAge(String age) {

    }

    /**
     * 拍照/选图结果回调，交给选图工具处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera, gallery and code 4 results go to the helper's PhotoUtils; every other request
        // code is ignored.
        switch (requestCode) {

            case PhotoUtils.INTENT_TAKE:
            case PhotoUtils.INTENT_SELECT:
            case 4:
                mChoosePhoto.photoUtils.onActivityResult(this, requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }

    private class PayPartnerThread extends Thread {

        /**
         * One Message per thread object; it is sent to addHandler once the request has been
         * issued.
         */
        Message msg = new Message();

        public PayPartnerThread() {

        }

        @Override
        public void run() {

            // The request carries openid, totalFee and the preferences ybid, all taken from this
            // activity's fields, with the type "partner".
            OkHttpUtils
                    .post()
                    .url(prePayUrl)
                    .addParams("userId0429003", openid)
                    .addParams("totalFee0429003", totalFee)
                    .addParams("ftid05152336", ybid)
                    .addParams("ptype05152351", "partner")
                    .build()
                    .execute(new Callback<Map<String, String>>() {
                        @Override
                        public Map<String, String> parseNetworkResponse(Response response, int arg1) throws Exception {
                            Map<String, String> map = new HashMap<>();
                            // Only a successful HTTP status records payfrom "partner" and the
                            // amount in preferences, written with commit before the body is
                            // parsed.
                            if (response.isSuccessful()) {
                                editor.putString("payfrom", "partner");
                                editor.putString("prepaymoney", totalFee);
                                editor.commit();
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    int code = jsonObject.getInt("code");
                                    // Only code 0 builds a PayReq; any other code returns the
                                    // empty map without starting a payment.
                                    if (code == 0) {
                                        String appId = jsonObject.getString("appid");
                                        String partnerId = jsonObject.getString("partnerid");
                                        String prepayId = jsonObject.getString("prepayid");
                                        String packageValue = jsonObject.getString("package");
                                        String nonceStr = jsonObject.getString("noncestr");
                                        String timeStamp = jsonObject.getString("timestamp");
                                        String extData = jsonObject.getString("extdata");
                                        String sign = jsonObject.getString("sign");

                                        //调用微信App完成支付
                                        PayReq req = new PayReq();
                                        req.appId = appId;
                                        req.partnerId = partnerId;
                                        req.prepayId = prepayId;
                                        req.packageValue = packageValue;
                                        req.nonceStr = nonceStr;
                                        req.timeStamp = timeStamp;
                                        req.extData = extData;
                                        req.sign = sign;
                                        // sendReq hands the signed request to the IWXAPI created
                                        // in onCreate; every PayReq field is copied unchanged from
                                        // the reply.
                                        wxapi.sendReq(req);
                                    }
                                } catch (IOException e1) {

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The map is always empty, so onResponse receives nothing to use.
                            return map;
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(PartnerAuthActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onResponse(Map<String, String> response, int id) {

                        }
                    });
            addHandler.sendMessage(msg);
        }
    }

    /**
     * 余额支付请求
     */
    static class PartnerPayTask extends AsyncTask<String, String, String> {
        /**
         * Holds the server's res value, or null when the reply cannot be read.
         */
        private String mds;

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }

        private OnResponseListener<String> listener;

        public PartnerPayTask() {

        }

        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... arge) {
            Map<String, String> vparam = new HashMap<>();
            vparam.put("fateidpam645", arge[0]);
            vparam.put("needpay645map", arge[1]);
            vparam.put("paytypep645m", arge[2]);
            JSONObject object = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(vparam, "utf-8", partnerPayUrl));
            try {
                // getString throws when res is missing, which leaves mds null.
                String res = object.getString("res");
                mds = res;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mds;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread and passes res, possibly null, to the listener if one is
            // set.
            if (listener != null) {
                listener.onResponse(s);
            }
        }
    }
}
