/*
 * Shows one red-packet advertisement fetched by id and lets its owner publish it, paying through
 * WeChat when the server's cost check reports funds are short. onCreate reads the user's ids from
 * the userInfo preferences, and initView starts GetAdvertiseTask; its result lands in the static
 * adv and is drawn by initData, which reveals the send bar only for status "1". Tapping that bar
 * runs SendAdvertiseTask, and the returned res string leads to a success dialog, a retry dialog or
 * PayAdvThread. The static fields costone, totalFee, fateid and openid carry values between these
 * steps, so totalFee must be set before the pay thread reads it.
 */
package com.elvezo.android.redbag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.elvezo.android.R;
import com.elvezo.android.my.Advertise;
import com.elvezo.android.my.SendHongBaoActivity;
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
import jiguang.chat.utils.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tools.InterfaceUtils;

import uitls.ShowDialog;

public class SendRedBagAdvDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created in onCreate and used only by PayAdvThread, to hand a filled PayReq to the WeChat
     * client.
     */
    private IWXAPI wxapi;
    /**
     * Copied from the loaded ad in initData and sent both to the cost check and into preferences
     * before paying; it stays null until an ad has loaded.
     */
    private static String costone;
    private static String getAdvUrl = "https://www.app-server.example/fate-treasure/fate/my/getadvbyid.action";
    private static String prePayUrl = "https://www.app-server.example/fate-treasure/v1/weixin/apppay.action";
    private static String sendAdvertiseUrl = "https://www.app-server.example/fate-treasure/fate/my/advsendcostcheck.action";
    private String picRoot = "https://www.app-server.example/fate-treasure/";
    /**
     * Static, so every instance of this screen shares it; initView's callback overwrites it, with
     * null when the fetch fails, and onClick and PayAdvThread dereference it.
     */
    private static Advertise adv;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Opens the same userInfo file as preferences; both are read in onCreate.
     */
    private SharedPreferences sp;
    private static String fateid;
    private static String openid;
    /**
     * Id passed in the launching intent under advertiseid, and the only input to GetAdvertiseTask.
     */
    private String redbagAdvid;
    private ImageView mIv_advpic, mIv_p2, mIv_p3, mIv_p4, mIv_p5, mIv_p6, mIv_p7, mIv_p8;
    private RelativeLayout mRl_p2, mRl_p3, mRl_p4, mRl_p5, mRl_p6, mRl_p7, mRl_p8;
    private TextView mTv_advtitle, mTv_advdetail;
    private LinearLayout mLl_advertiseSend;
    private RelativeLayout mRl_advertiseSend;
    /**
     * The ad's total cost times 100 as a whole-number string, set in onClick just before the cost
     * check runs.
     */
    private static String totalFee;
    private static String needsendreds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendredbagdetail);
        // Missing keys fall back to empty strings, so the later request bodies carry an empty
        // value rather than null for fateid and openid.
        preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = preferences.edit();
        redbagAdvid = getIntent().getStringExtra("advertiseid");
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        fateid = sp.getString("ybid", "");
        openid = preferences.getString("openid", "");
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // initView must run first because it binds every view that initData writes to, and it
        // starts the fetch whose callback calls initData.
        initView();
        initListener();
    }

    /**
     * Fills the screen from a loaded ad and uses getAdvstatus to decide what the user may do next.
     * Status "2" opens a dialog with the refusal reason, and its positive button starts
     * SendHongBaoActivity. Status "1" reveals and wires the send bar. Any other status leaves only
     * the content shown.
     */
    private void initData(Advertise advertise) {
        if ("2".equals(advertise.getAdvstatus())) {
            ShowDialog showDialog = new ShowDialog();
            showDialog.show(this, "审核未通过", advertise.getRefusereason() + " 请参考修改意见，重新发起申请", new ShowDialog.OnBottomClickListener() {
                @Override
                public void positive() {
                    Intent intent = new Intent(SendRedBagAdvDetailActivity.this, SendHongBaoActivity.class);
                    startActivity(intent);
                }

                @Override
                public void negative() {
                }
            });
        } else if ("1".equals(advertise.getAdvstatus())) {
            // The send bar is looked up here, not in initView, so onClick can only receive its id
            // after an ad with status "1" has loaded.
            mLl_advertiseSend = (LinearLayout) findViewById(R.id.ll_advertiseSend);
            mLl_advertiseSend.setVisibility(View.VISIBLE);
            mRl_advertiseSend = (RelativeLayout) findViewById(R.id.rl_advertiseSend);
            mRl_advertiseSend.setOnClickListener(this);
        }
        // The main picture is loaded whatever its value. Every path is relative and is prefixed
        // with picRoot, so a getAdvpic of "a.jpg" loads picRoot followed by a.jpg.
        Glide
                .with(this)
                .load(picRoot + advertise.getAdvpic())
                .dontAnimate()
                .into(mIv_advpic);
        // Pictures 2 to 8 each sit in a container that is made visible only when its path is
        // non-empty; an empty path leaves the container as the layout defines it.
        if (!StringUtil.isEmpty(advertise.getAdvpic2())) {
            mRl_p2.setVisibility(View.VISIBLE);
            Glide
                    .with(this)
                    .load(picRoot + advertise.getAdvpic2())
                    .dontAnimate()
                    .into(mIv_p2);
        }
        if (!StringUtil.isEmpty(advertise.getAdvpic3())) {
            mRl_p3.setVisibility(View.VISIBLE);
            Glide
                    .with(this)
                    .load(picRoot + advertise.getAdvpic3())
                    .dontAnimate()
                    .into(mIv_p3);
        }
        if (!StringUtil.isEmpty(advertise.getAdvpic4())) {
            mRl_p4.setVisibility(View.VISIBLE);
            Glide
                    .with(this)
                    .load(picRoot + advertise.getAdvpic4())
                    .dontAnimate()
                    .into(mIv_p4);
        }
        if (!StringUtil.isEmpty(advertise.getAdvpic5())) {
            mRl_p5.setVisibility(View.VISIBLE);
            Glide
                    .with(this)
                    .load(picRoot + advertise.getAdvpic5())
                    .dontAnimate()
                    .into(mIv_p5);
        }
        if (!StringUtil.isEmpty(advertise.getAdvpic6())) {
            mRl_p6.setVisibility(View.VISIBLE);
            Glide
                    .with(this)
                    .load(picRoot + advertise.getAdvpic6())
                    .dontAnimate()
                    .into(mIv_p6);
        }
        if (!StringUtil.isEmpty(advertise.getAdvpic7())) {
            mRl_p7.setVisibility(View.VISIBLE);
            Glide
                    .with(this)
                    .load(picRoot + advertise.getAdvpic7())
                    .dontAnimate()
                    .into(mIv_p7);
        }
        if (!StringUtil.isEmpty(advertise.getAdvpic8())) {
            mRl_p8.setVisibility(View.VISIBLE);
            Glide
                    .with(this)
                    .load(picRoot + advertise.getAdvpic8())
                    .dontAnimate()
                    .into(mIv_p8);
        }
        mTv_advtitle.setText(advertise.getAdvtitle());
        mTv_advdetail.setText(advertise.getAdvdetail());
        // Kept for the cost check and for the preferences written before payment.
        costone = advertise.getCostone();
    }

    private void initListener() {
        if (adv != null && "1".equals(adv.getAdvstatus())) {

        }
    }

    /**
     * Handles only the send bar. A confirmation dialog states getTotalcost in yuan, and on confirm
     * SendAdvertiseTask posts the cost check. If res is notenough, PayAdvThread starts. If it is
     * success, a dialog's button returns result code 1 with the ad id and closes the screen.
     * Anything else, including null from a failed request, shows a try-later dialog.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_advertiseSend:
                ShowDialog showDialog = new ShowDialog();
                showDialog.show(this, "温馨提示", "发布本条广告需支付红包费用" + adv.getTotalcost() + "元，确认要发布吗？", new ShowDialog.OnBottomClickListener() {
                    @Override
                    public void positive() {
                        SendAdvertiseTask task = new SendAdvertiseTask();
                        task.setListener(new SendAdvertiseTask.OnResponseListener<String>() {
                            @Override
                            public void onResponse(String res) {
                                if ("notenough".equals(res)) {
                                    new PayAdvThread().start();
                                } else if ("success".equals(res)) {
                                    ShowDialog showDialog = new ShowDialog();
                                    showDialog.showConfirm(SendRedBagAdvDetailActivity.this, "发布成功", "广告发布成功，已支付红包费用" + adv.getTotalcost() + "元", new ShowDialog.OnBottomClickListener() {
                                        @Override
                                        public void positive() {
                                            Intent intent = new Intent();
                                            intent.putExtra("result", adv.getId());
                                            setResult(1, intent);
                                            finish();
                                        }

                                        @Override
                                        public void negative() {
                                        }
                                    });


                                } else {
                                    ShowDialog showDialog1 = new ShowDialog();
                                    showDialog1.showConfirm(SendRedBagAdvDetailActivity.this, "发布未完成", "缘宝君有点忙，请稍后重试", new ShowDialog.OnBottomClickListener() {
                                        @Override
                                        public void positive() {

                                        }

                                        @Override
                                        public void negative() {


                                        }
                                    });

                                }
                            }
                        });
                        // totalFee must be computed before execute, because the notenough branch
                        // reads it from PayAdvThread. A total cost of "12.5" gives 1250.0, which
                        // formats to "1250". A non-numeric total cost throws here, before any
                        // request is made.
                        totalFee = String.format("%.0f", Double.parseDouble(adv.getTotalcost()) * 100);
                        task.execute(fateid, adv.getId(), adv.getTotalcost(),costone);
                    }

                    @Override
                    public void negative() {

                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Binds all views, then starts the fetch for redbagAdvid. The task is asynchronous, so
     * initData runs later on the main thread through onPostExecute.
     */
    private void initView() {
        initTitle(true, true, "缘份红包广告", "", false, "");
        mIv_advpic = (ImageView) findViewById(R.id.iv_mainpic);
        mIv_p2 = (ImageView) findViewById(R.id.iv_p2);
        mIv_p3 = (ImageView) findViewById(R.id.iv_p3);
        mIv_p4 = (ImageView) findViewById(R.id.iv_p4);
        mIv_p5 = (ImageView) findViewById(R.id.iv_p5);
        mIv_p6 = (ImageView) findViewById(R.id.iv_p6);
        mIv_p7 = (ImageView) findViewById(R.id.iv_p7);
        mIv_p8 = (ImageView) findViewById(R.id.iv_p8);
        mRl_p2 = (RelativeLayout) findViewById(R.id.rl_p2);
        mRl_p3 = (RelativeLayout) findViewById(R.id.rl_p3);
        mRl_p4 = (RelativeLayout) findViewById(R.id.rl_p4);
        mRl_p5 = (RelativeLayout) findViewById(R.id.rl_p5);
        mRl_p6 = (RelativeLayout) findViewById(R.id.rl_p6);
        mRl_p7 = (RelativeLayout) findViewById(R.id.rl_p7);
        mRl_p8 = (RelativeLayout) findViewById(R.id.rl_p8);
        mTv_advtitle = (TextView) findViewById(R.id.tv_advtitle);
        mTv_advdetail = (TextView) findViewById(R.id.tv_advdetail);
        GetAdvertiseTask distask = new GetAdvertiseTask();
        distask.setListener(new GetAdvertiseTask.OnResponseListener<Advertise>() {
            @Override
            public void onResponse(Advertise mdis) {
                // adv is replaced before the null check, so a failed fetch also clears any ad left
                // in the static field from an earlier screen.
                adv = mdis;
                if (mdis == null) {
                    ToastUtil.shortToast(SendRedBagAdvDetailActivity.this, "网络超时，请稍后再试");
                    return;
                }
                initData(mdis);
            }
        });
        distask.execute(redbagAdvid);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts the ad id as verid702 to getAdvUrl off the main thread and returns the parsed
     * Advertise, or null on any failure; the listener receives the value on the main thread.
     */
    static class GetAdvertiseTask extends AsyncTask<String, String, Advertise> {
        private Advertise mdis;
        private OnResponseListener<Advertise> listener;

        public GetAdvertiseTask() {
        }

        public void setListener(OnResponseListener<Advertise> listener) {
            this.listener = listener;
        }

        @Override
        protected Advertise doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("verid702", params[0]);
            // If parseEasyJson yields null, the getString call below throws, and the catch leaves
            // mdis null.
            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param, "utf-8", getAdvUrl));
            try {
                // The value of res is not used, but org.json throws when the key is absent, which
                // skips parsing and yields null.
                resJson.getString("res");
                String adv = resJson.getString("adv");
                // An empty adv string also leaves mdis null, and the caller reports that as a
                // timeout toast.
                if (!StringUtil.isEmpty(adv)) {
                    mdis = JSON.parseObject(adv, Advertise.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mdis;
        }

        @Override
        protected void onPostExecute(Advertise mdis) {
            super.onPostExecute(mdis);
            if (listener != null) {
                listener.onResponse(mdis);
            }
        }

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }
    }

    /**
     * Posts fateid, advid, totalcost and costone, in that parameter order, to sendAdvertiseUrl and
     * returns the server's res string, or null if the request or the parsing fails. Callers must
     * pass all four values, because doInBackground indexes params up to 3.
     */
    static class SendAdvertiseTask extends AsyncTask<String, String, String> {
        private String mds;
        private OnResponseListener<String> listener;

        public SendAdvertiseTask() {
        }

        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> vparam = new HashMap<String, String>();
            vparam.put("fateid", params[0]);
            vparam.put("advid", params[1]);
            vparam.put("totalcost", params[2]);
            vparam.put("costone",params[3]);
            JSONObject object = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(vparam, "utf-8", sendAdvertiseUrl));
            try {
                // A missing res key throws here and the catch leaves mds null, which onClick
                // treats like any unexpected answer.
                String res = object.getString("res");
                mds = res;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mds;
        }

        @Override
        protected void onPostExecute(String mds) {
            super.onPostExecute(mds);
            if (listener != null) {
                listener.onResponse(mds);
            }
        }

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }
    }

    /**
     * Asks the server for a WeChat prepay order for totalFee, tagged with ptype advpay. When the
     * server answers code 0, it sends the signed PayReq to the WeChat client. It reads openid,
     * fateid, totalFee, adv and costone, so it must start only after onClick has set totalFee and
     * an ad has loaded.
     */
    private class PayAdvThread extends Thread {
        @Override
        public void run() {
            OkHttpUtils.post()
                    .url(prePayUrl)
                    .addParams("userId0429003", openid)
                    .addParams("totalFee0429003", totalFee)
                    .addParams("ftid05152336", fateid)
                    .addParams("ptype05152351", "advpay")
                    .build()
                    .execute(new Callback<Map<String, String>>() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // This toast is the only feedback the user gets when the prepay
                            // request fails.
                            ToastUtil.shortToast(SendRedBagAdvDetailActivity.this, "网络超时，请稍后再试");
                        }

                        @Override
                        public Map<String, String> parseNetworkResponse(Response response, int res) throws Exception {
                            Map<String, String> map = new HashMap<>();
                            if (response.isSuccessful()) {
                                // Written on any successful HTTP status and before the body is
                                // read, so these keys are stored even when code is non-zero or the
                                // body is not valid JSON; commit writes them synchronously.
                                editor.putString("payfrom", "advpay");
                                editor.putString("prepaymoney", totalFee);
                                editor.putString("advid", adv.getId());
                                editor.putString("totalcost", adv.getTotalcost());
                                editor.putString("costone",costone);
                                editor.commit();

                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    int code = jsonObject.getInt("code");


                                    // Any code other than 0 ends without a message to the user and
                                    // without contacting WeChat.
                                    if (code == 0) {
                                        String appId = jsonObject.getString("appid");
                                        String partnerId = jsonObject.getString("partnerid");
                                        String prepayId = jsonObject.getString("prepayid");
                                        String packageValue = jsonObject.getString("package");
                                        String nonceStr = jsonObject.getString("noncestr");
                                        String timeStamp = jsonObject.getString("timestamp");
                                        String extData = jsonObject.getString("extdata");
                                        String sign = jsonObject.getString("sign");

                                        // Every PayReq field, including sign, comes straight from
                                        // the server response; the client computes none of them.
                                        PayReq req = new PayReq();
                                        req.appId = appId;
                                        req.partnerId = partnerId;
                                        req.prepayId = prepayId;
                                        req.packageValue = packageValue;
                                        req.nonceStr = nonceStr;
                                        req.timeStamp = timeStamp;
                                        req.extData = extData;
                                        req.sign = sign;
                                        wxapi.sendReq(req);
                                    }
                                } catch (IOException e) {
                                    // IO failures while reading the body are rethrown to the HTTP
                                    // library, whereas malformed JSON is only logged.
                                    throw e;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The returned map is always empty and onResponse ignores it, so all
                            // the payment work happens inside parseNetworkResponse.
                            return map;
                        }

                        @Override
                        public void onResponse(Map<String, String> response, int id) {

                        }


                    });
        }
    }

}
