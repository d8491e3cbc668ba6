/*
 * Shows one advert, fetched by the id passed in the starting intent, and gives the viewer a red
 * bag for staying on it. onCreate reads the advert id and the ybid stored in the userInfo
 * preferences. initView then binds the views and starts GetAdvertiseTask, whose result arrives on
 * the main thread and fills the pictures and text through initData. Unless the intent carries a
 * non-empty rmhandler, a Timer counts down on the jumpcancle label while a Handler posts
 * GetRedbagTask after 15 seconds, and the task's result string picks which dialog appears. Leaving
 * through jumpcancle, btn_home or onDestroy removes the pending claim.
 */
package com.elvezo.android.redbag;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.elvezo.android.R;
import com.elvezo.android.my.Advertise;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.activity.FriendInfoActivity;
import jiguang.chat.pickerimage.utils.StringUtil;

import org.json.JSONObject;

import tools.InterfaceUtils;

import uitls.ShowDialog;

public class YuanBaoAdvDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mIv_advpic;
    private ImageView mIv_p2;
    private ImageView mIv_p3;
    private ImageView mIv_p4;
    private ImageView mIv_p5;
    private ImageView mIv_p6;
    private ImageView mIv_p7;
    private ImageView mIv_p8;
    private Button mBtn_home;
    /**
     * Held per instance, so each screen keeps its own advert; the advert response and initData
     * fill them.
     */
    private Advertise adv;
    private RelativeLayout mRl_p2;
    private RelativeLayout mRl_p3;
    private RelativeLayout mRl_p4;
    private RelativeLayout mRl_p5;
    private RelativeLayout mRl_p6;
    private RelativeLayout mRl_p7;
    private RelativeLayout mRl_p8;
    private TextView mTv_advtitle;
    private TextView mTv_sn;
    private TextView mTv_advdetail;

    /**
     * Copied from the advert in initData and read only by the claim dialog; both stay null until
     * the advert response arrives.
     */
    private String storename;
    private String costone;

    /**
     * Advert id from the intent extra advertiseid; it is sent both to fetch the advert and to
     * claim its red bag.
     */
    private String redbagAdvid;
    /**
     * Read from ybid in the userInfo preferences, defaulting to an empty string, and sent as the
     * claimant id in GetRedbagTask.
     */
    private String fateid;
    private SharedPreferences sp;
    private TextView jumpcancle;
    private static String getAdvUrl = "https://www.app-host.example/fate-treasure/fate/my/getadvbyid.action";
    private static String getRedbagUrl = "https://www.app-host.example/fate-treasure/fate/my/getredbag.action";
    /**
     * Every picture path of the advert is appended to this root as it stands in initData.
     */
    private String picRoot = "https://www.app-host.example/fate-treasure/";

    /**
     * Set from the intent on each onCreate; being static, it is shared by all instances of this
     * screen.
     */
    private static String rmhandler;
    private static String needsendreds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuanbaoadvdetail);
        redbagAdvid = getIntent().getStringExtra("advertiseid");
        rmhandler = getIntent().getStringExtra("rmhandler");
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        fateid = sp.getString("ybid", "");
        initView();

        // When rmhandler is empty, the countdown and the delayed claim both start; otherwise
        // neither does, and handler and runnable stay null.
        if (StringUtil.isEmpty(rmhandler)) {
            // The first tick comes after 200 ms, then one per second. With recLen at 16 the label
            // first reads 15 and reaches 0 on the sixteenth tick, about 15.2 seconds in, just
            // after the 15000 ms claim fires.
            timer.schedule(task, 200, 1000);
            handler = new Handler();
            // Claim the red bag once the ad has been shown for 15 seconds
            handler.postDelayed(runnable = new Runnable() {
                @Override
                public void run() {
                    // The runnable runs on the main thread; the task makes the network call off it
                    // and delivers res back on the main thread.
                    YuanBaoAdvDetailActivity.GetRedbagTask grtask = new YuanBaoAdvDetailActivity.GetRedbagTask();
                    grtask.setListener(new GetRedbagTask.OnResponseListener<String>() {
                        @Override
                        public void onResponse(String res) {
                            // Each server result maps to its own dialog. A null res, which the
                            // task returns when the request or parse fails, lands in the final
                            // else branch.
                            if ("success".equals(res)) {
                                ShowDialog showDialog = new ShowDialog();
                                // The amount shown is half of the advert's costone, with two
                                // decimals; for example, costone "3.00" shows "1.50". The store and
                                // amount are left out if initData has not set costone before this
                                // response arrives.
                                String msg = costone == null ? "成功获得缘份广告红包，赶快去【我的-我的红包】中点击领取现金吧" : "成功获得【" + storename + "】发放的缘份广告红包" + String.format("%.2f", Double.parseDouble(costone) * 0.5) + "元，赶快去【我的-我的红包】中点击领取现金吧";
                                showDialog.showConfirm(YuanBaoAdvDetailActivity.this, "缘份广告红包", msg, new ShowDialog.OnBottomClickListener() {
                                    @Override
                                    public void positive() {

                                    }

                                    @Override
                                    public void negative() {

                                    }
                                });
                            } else if ("todayall".equals(res)) {
                                ShowDialog showDialog = new ShowDialog();
                                showDialog.showConfirm(YuanBaoAdvDetailActivity.this, "缘份广告红包", "今天领取的红包已达上限，明天再继续抢吧", new ShowDialog.OnBottomClickListener() {
                                    @Override
                                    public void positive() {

                                    }

                                    @Override
                                    public void negative() {

                                    }
                                });
                            } else if ("noleft".equals(res)) {
                                ShowDialog showDialog = new ShowDialog();
                                showDialog.showConfirm(YuanBaoAdvDetailActivity.this, "缘份广告红包", "红包刚刚被抢光了，下次出手再快点", new ShowDialog.OnBottomClickListener() {
                                    @Override
                                    public void positive() {

                                    }

                                    @Override
                                    public void negative() {

                                    }
                                });
                            } else if ("alreadyget".equals(res)) {
                                ShowDialog showDialog = new ShowDialog();
                                showDialog.showConfirm(YuanBaoAdvDetailActivity.this, "缘份广告红包", "今天已经领过这个广告的红包啦，明天再来看看吧", new ShowDialog.OnBottomClickListener() {
                                    @Override
                                    public void positive() {

                                    }

                                    @Override
                                    public void negative() {

                                    }
                                });
                            } else if ("alreadyget-noleft".equals(res)) {
                                ShowDialog showDialog = new ShowDialog();
                                showDialog.showConfirm(YuanBaoAdvDetailActivity.this, "缘份广告红包", "红包抢光了(之前已领过)，换个广告试试吧", new ShowDialog.OnBottomClickListener() {
                                    @Override
                                    public void positive() {

                                    }

                                    @Override
                                    public void negative() {

                                    }
                                });
                            } else {
                                ShowDialog showDialog = new ShowDialog();
                                showDialog.showConfirm(YuanBaoAdvDetailActivity.this, "缘份广告红包", "缘宝君有点忙，请稍后重试", new ShowDialog.OnBottomClickListener() {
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
                    // Arguments are positional: params[0] is the claimant id and params[1] the
                    // advert id.
                    grtask.execute(fateid, redbagAdvid);
                }
            }, 15000);
        }

    }

    /**
     * Called only from the advert callback, with a non-null advert and a live activity.
     */
    private void initData(Advertise adv) {
        // The main picture is loaded without an emptiness check, unlike pictures two to eight.
        Glide.with(YuanBaoAdvDetailActivity.this).load(picRoot + adv.getAdvpic()).into(mIv_advpic);
        // Each extra picture row is made visible only when its path is non-empty; otherwise its
        // visibility is not touched here, so the layout decides it.
        if (!StringUtil.isEmpty(adv.getAdvpic2())) {
            mRl_p2.setVisibility(View.VISIBLE);
            Glide.with(YuanBaoAdvDetailActivity.this).load(picRoot + adv.getAdvpic2()).into(mIv_p2);
        }
        if (!StringUtil.isEmpty(adv.getAdvpic3())) {
            mRl_p3.setVisibility(View.VISIBLE);
            Glide.with(YuanBaoAdvDetailActivity.this).load(picRoot + adv.getAdvpic3()).into(mIv_p3);
        }
        if (!StringUtil.isEmpty(adv.getAdvpic4())) {
            mRl_p4.setVisibility(View.VISIBLE);
            Glide.with(YuanBaoAdvDetailActivity.this).load(picRoot + adv.getAdvpic4()).into(mIv_p4);
        }
        if (!StringUtil.isEmpty(adv.getAdvpic5())) {
            mRl_p5.setVisibility(View.VISIBLE);
            Glide.with(YuanBaoAdvDetailActivity.this).load(picRoot + adv.getAdvpic5()).into(mIv_p5);
        }
        if (!StringUtil.isEmpty(adv.getAdvpic6())) {
            mRl_p6.setVisibility(View.VISIBLE);
            Glide.with(YuanBaoAdvDetailActivity.this).load(picRoot + adv.getAdvpic6()).into(mIv_p6);
        }
        if (!StringUtil.isEmpty(adv.getAdvpic7())) {
            mRl_p7.setVisibility(View.VISIBLE);
            Glide.with(YuanBaoAdvDetailActivity.this).load(picRoot + adv.getAdvpic7()).into(mIv_p7);
        }
        if (!StringUtil.isEmpty(adv.getAdvpic8())) {
            mRl_p8.setVisibility(View.VISIBLE);
            Glide.with(YuanBaoAdvDetailActivity.this).load(picRoot + adv.getAdvpic8()).into(mIv_p8);
        }
        mTv_advtitle.setText(adv.getAdvtitle());
        mTv_advdetail.setText(adv.getAdvdetail());
        // These are the only writes to costone and storename, so a claim answered before this
        // point shows the shorter message.
        costone = adv.getCostone();
        storename = adv.getStorename();
    }

    private void initView() {
        initTitle(true, true, "缘宝", "", false, "");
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

        // The callback runs on the main thread only after onCreate returns, so the views bound
        // further down are in place by then.
        YuanBaoAdvDetailActivity.GetAdvertiseTask distask = new YuanBaoAdvDetailActivity.GetAdvertiseTask();
        distask.setListener(new GetAdvertiseTask.OnResponseListener<Advertise>() {
            @Override
            public void onResponse(Advertise mdis) {
                // adv is stored even when null, so btn_home does nothing until a real advert
                // arrives.
                adv = mdis;
                // isDestroyed skips loading into a screen that was closed while the request ran,
                // since Glide will not start a load for a destroyed activity.
                if (adv != null && !isDestroyed()) {
                    initData(adv);
                }
            }
        });
        distask.execute(redbagAdvid);

        jumpcancle = (TextView) findViewById(R.id.jumpcancle);
        jumpcancle.setOnClickListener(this);
        mBtn_home = (Button) findViewById(R.id.btn_home);
        mBtn_home.setOnClickListener(this);
    }

    /**
     * Static nested, so it holds no reference to the activity itself; it reaches the activity only
     * through the listener.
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
            Map<String, String> param = new HashMap<>();
            // params[0] is the advert id, sent under the key verid702.
            param.put("verid702", params[0]);
            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param, "utf-8", getAdvUrl));
            try {
                // The value is discarded, but reading it throws when res is absent, which skips
                // the advert parse and returns null.
                resJson.getString("res");
                String adv = resJson.getString("adv");
                // An empty adv string leaves mdis null; otherwise fastjson maps the JSON text onto
                // the Advertise fields.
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

    static class GetRedbagTask extends AsyncTask<String, String, String> {
        private String mdis;
        private GetRedbagTask.OnResponseListener<String> listener;

        public GetRedbagTask() {

        }

        public void setListener(GetRedbagTask.OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            param.put("fateid705pm", params[0]);
            param.put("advid0429ram", params[1]);
            // advcat is fixed to yuanbao for this screen's claims.
            param.put("advcat", "yuanbao");
            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param, "utf-8", getRedbagUrl));
            try {
                String res = resJson.getString("res");
                // If needsendreds is missing, this throws before mdis is set. The caller then sees
                // null and shows the fallback dialog, even though res was read.
                needsendreds = resJson.getString("needsendreds");
                mdis = res;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mdis;
        }

        @Override
        protected void onPostExecute(String mdis) {
            super.onPostExecute(mdis);
            if (listener != null) {
                listener.onResponse(mdis);
            }
        }

        public static interface OnResponseListener<T> {
            public void onResponse(T result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Counts down from 16 and is decremented before it is displayed; only task changes it.
     */
    private int recLen = 16;
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // A TimerTask runs on the Timer's own thread, so the label change is posted to the
            // main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recLen--;
                    jumpcancle.setText("领红包 " + recLen);
                    if (recLen == 0) {
                        // Cancelling stops further ticks once the label reaches zero, and the
                        // label is then hidden.
                        timer.cancel();
                        jumpcancle.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    /**
     * Both are assigned only in the rmhandler-empty branch of onCreate, so every removeCallbacks
     * call is guarded by a check that runnable is not null.
     */
    private Handler handler;
    private Runnable runnable;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling a Timer that never had a task scheduled is allowed, so this runs on every
        // path. The pending claim is removed so it cannot fire after the screen is gone.
        timer.cancel();
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.jumpcancle:
                // finish only schedules the close, so the pending claim is still removed on the
                // following lines.
                finish();
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                }
                break;
            case R.id.btn_home:
                // Until the advert has loaded there is no fateid to open, so the click does
                // nothing.
                if (adv == null) {
                    break;
                }
                // Leaving for the profile cancels the claim, so the red bag is requested only if
                // the viewer stays the full 15 seconds.
                if (runnable != null) {
                    handler.removeCallbacks(runnable);
                }
                Intent intent = new Intent();
                intent.setClass(this, FriendInfoActivity.class);
                intent.putExtra("addFriend", true);
                // adv is the field set when the advert response arrived.
                intent.putExtra("targetId", adv.getFateid());
                // The same advert fateid is passed as both targetId and fateId.
                intent.putExtra("fateId", adv.getFateid());
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
