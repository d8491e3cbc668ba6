/*
 * Shows one red-bag advertisement and, when no rmhandler extra is given, claims that ad's red bag
 * after a timed view. onCreate reads the ad id and the stored user id, then initView wires the
 * views and starts GetAdvertiseTask, whose result is kept in adv and fills the screen through
 * initData. Meanwhile a Timer counts down on a label and a Handler posts GetRedbagTask after 15
 * seconds; its result string picks one of six dialogs. initData stores costone and storename so
 * the success dialog can name an amount, and onDestroy stops the ad request, the countdown and any
 * pending claim.
 */
package com.elvezo.android.redbag;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class RedBagAdvDetailActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mIv_advpic;
    private String redbagAdvid;
    private SharedPreferences sp;
    /**
     * Static, so the value from the latest launch is shared by all instances; when
     * StringUtil.isEmpty reports it empty, onCreate starts the countdown and the claim.
     */
    private static String rmhandler;
    private String fateid;

    /**
     * The endpoints are static so the static nested tasks below can reach them without an activity
     * instance.
     */
    private static String getAdvUrl = "https://www.app-server.example/fate-treasure/fate/my/getadvbyid.action";
    private static String getRedbagUrl = "https://www.app-server.example/fate-treasure/fate/my/getredbag.action";

    private ImageView mIv_p2,mIv_p3,mIv_p4,mIv_p5,mIv_p6,mIv_p7,mIv_p8;
    private RelativeLayout mRl_p2,mRl_p3,mRl_p4,mRl_p5,mRl_p6,mRl_p7,mRl_p8;
    private Button mBtn_home;
    private TextView mTv_advtitle,mTv_advdetail,mTv_sn;

    /**
     * Image paths from the Advertise object are appended to this root to form each picture's
     * address.
     */
    private String picRoot = "https://www.app-server.example/fate-treasure/";
    private RelativeLayout mRl_gotostore;

    private Handler handler;
    private Runnable runnable;
    /**
     * Kept so onDestroy can cancel the ad request.
     */
    private GetAdvertiseTask distask;

    /**
     * needsendreds is static and shared by every instance. The others are held per instance. They
     * carry values from the network callbacks to the claim dialog and the button handler.
     */
    private static String needsendreds;
    private Advertise adv;
    private String costone;
    private String storename;

    /**
     * Starts at 16 because each tick decrements before drawing, so the label shows 15 down to 0.
     */
    private int recLen=16;
    private TextView jumpcancle;
    Timer timer = new Timer();
    /**
     * Runs on the Timer's own thread, so each tick moves to the UI thread before touching recLen
     * and jumpcancle. Tick n fires at 200 + (n - 1) * 1000 ms; the sixteenth, at 15200 ms, brings
     * recLen to 0, cancels the timer so no later ticks run, and hides the label.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recLen--;
                    jumpcancle.setText("缘份红包 " + recLen);
                    if (recLen == 0) {
                        timer.cancel();
                        jumpcancle.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redbagdetail);
        // Either extra may be absent, in which case getStringExtra returns null.
        redbagAdvid = getIntent().getStringExtra("advertiseid");
        rmhandler = getIntent().getStringExtra("rmhandler");
        sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Falls back to an empty string when no id is stored; this value is sent as the user id of
        // the claim.
        fateid = sp.getString("ybid", "");
        // initView must run before the timer is scheduled, because every tick writes to
        // jumpcancle, which initView assigns.
        initView();
        if (StringUtil.isEmpty(rmhandler)){
            timer.schedule(task, 200L, 1000L);
            // handler and runnable are set only in this branch, so a non-null runnable in
            // onDestroy and onClick implies a non-null handler.
            handler = new Handler();
            // Claim the red bag after the ad has been shown for 15 seconds
            handler.postDelayed(runnable = new Runnable() {
                @Override
                public void run() {
                    GetRedbagTask grtask = new GetRedbagTask();
                    grtask.setListener(new GetRedbagTask.OnResponseListener<String>() {
                        @Override
                        public void onResponse(String res) {
                            // The server's res string picks the dialog; any value not matched
                            // below, including null from a failed request, falls to the final busy
                            // message.
                            if ("success".equals(res)){
                                ShowDialog showDialog = new ShowDialog();
                                // costone stays null until the ad request has reached initData, so
                                // a claim that finishes first gets the generic text. Otherwise the
                                // amount is half of costone with two decimals: costone 3 shows
                                // 1.50.
                                String msg = costone == null ? "成功获得缘份广告红包，赶快去【我的-我的红包】中点击领取现金吧" : "成功获得【" + storename + "】发放的缘份广告红包" + String.format("%.2f", Double.parseDouble(costone)*0.5) +"元，赶快去【我的-我的红包】中点击领取现金吧";
                                // Both callbacks are empty, so the dialog leads to no further
                                // action here.
                                showDialog.showConfirm(RedBagAdvDetailActivity.this, "缘份广告红包", msg, new ShowDialog.OnBottomClickListener() {
                                    @Override
                                    public void positive() {

                                    }

                                    @Override
                                    public void negative() {

                                    }
                                });
                            } else if("todayall".equals(res)){
                                ShowDialog showDialog = new ShowDialog();
                                showDialog.showConfirm(RedBagAdvDetailActivity.this, "缘份广告红包","今天领取的红包已达上限，明天再继续抢吧", new ShowDialog.OnBottomClickListener() {
                                    @Override
                                    public void positive() {

                                    }

                                    @Override
                                    public void negative() {

                                    }
                                });
                            } else if("noleft".equals(res)){
                                ShowDialog showDialog = new ShowDialog();
                                showDialog.showConfirm(RedBagAdvDetailActivity.this, "缘份广告红包","红包刚刚被抢光了，下次出手再快点", new ShowDialog.OnBottomClickListener() {
                                    @Override
                                    public void positive() {

                                    }

                                    @Override
                                    public void negative() {

                                    }
                                });
                            } else if("alreadyget".equals(res)){
                                ShowDialog showDialog = new ShowDialog();
                                showDialog.showConfirm(RedBagAdvDetailActivity.this, "缘份广告红包","今天已经领过这个广告的红包啦，明天再来看看吧", new ShowDialog.OnBottomClickListener() {
                                    @Override
                                    public void positive() {

                                    }

                                    @Override
                                    public void negative() {

                                    }
                                });
                            } else if("alreadyget-noleft".equals(res)){
                                ShowDialog showDialog = new ShowDialog();
                                showDialog.showConfirm(RedBagAdvDetailActivity.this, "缘份广告红包","红包抢光了(之前已领过)，换个广告试试吧", new ShowDialog.OnBottomClickListener() {
                                    @Override
                                    public void positive() {

                                    }

                                    @Override
                                    public void negative() {

                                    }
                                });
                            } else {
                                ShowDialog showDialog = new ShowDialog();
                                showDialog.showConfirm(RedBagAdvDetailActivity.this, "缘份广告红包","缘宝君有点忙，请稍后重试", new ShowDialog.OnBottomClickListener() {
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
                    // Order matters: GetRedbagTask reads the user id from index 0 and the ad id
                    // from index 1.
                    grtask.execute(new String[]{fateid,redbagAdvid});
                }
            }, 15000);
        }
    }

    /**
     * Called only from the ad request's listener, on the UI thread, with a non-null ad.
     */
    private void initData(Advertise advertise) {
        Glide.with(this).load(picRoot + advertise.getAdvpic()).dontAnimate().into(mIv_advpic);
        // Pictures 2 to 8 each make their container visible only when a path is present;
        // containers for absent pictures keep the visibility set in the layout.
        if(!StringUtil.isEmpty(advertise.getAdvpic2())) {
            mRl_p2.setVisibility(View.VISIBLE);
            Glide.with(this).load(picRoot + advertise.getAdvpic2()).dontAnimate().into(mIv_p2);
        }
        if(!StringUtil.isEmpty(advertise.getAdvpic3())) {
            mRl_p3.setVisibility(View.VISIBLE);
            Glide.with(this).load(picRoot + advertise.getAdvpic3()).dontAnimate().into(mIv_p3);
        }
        if(!StringUtil.isEmpty(advertise.getAdvpic4())) {
            mRl_p4.setVisibility(View.VISIBLE);
            Glide.with(this).load(picRoot + advertise.getAdvpic4()).dontAnimate().into(mIv_p4);
        }
        if(!StringUtil.isEmpty(advertise.getAdvpic5())) {
            mRl_p5.setVisibility(View.VISIBLE);
            Glide.with(this).load(picRoot + advertise.getAdvpic5()).dontAnimate().into(mIv_p5);
        }
        if(!StringUtil.isEmpty(advertise.getAdvpic6())) {
            mRl_p6.setVisibility(View.VISIBLE);
            Glide.with(this).load(picRoot + advertise.getAdvpic6()).dontAnimate().into(mIv_p6);
        }
        if(!StringUtil.isEmpty(advertise.getAdvpic7())) {
            mRl_p7.setVisibility(View.VISIBLE);
            Glide.with(this).load(picRoot + advertise.getAdvpic7()).dontAnimate().into(mIv_p7);
        }
        if(!StringUtil.isEmpty(advertise.getAdvpic8())) {
            mRl_p8.setVisibility(View.VISIBLE);
            Glide.with(this).load(picRoot + advertise.getAdvpic8()).dontAnimate().into(mIv_p8);
        }
        mTv_advtitle.setText(advertise.getAdvtitle());
        mTv_advdetail.setText(advertise.getAdvdetail());
        mTv_sn.setText(advertise.getStorename());
        // Saved for the claim dialog, which reads them whenever the claim finishes, before or
        // after this point.
        costone = advertise.getCostone();
        storename = advertise.getStorename();
    }

    private void initView() {
        initTitle(true, true, "缘份红包广告", "", false, "");
        mIv_advpic = (ImageView)findViewById(R.id.iv_mainpic);

        mIv_p2 = (ImageView)findViewById(R.id.iv_p2);
        mIv_p3 = (ImageView)findViewById(R.id.iv_p3);
        mIv_p4 = (ImageView)findViewById(R.id.iv_p4);
        mIv_p5 = (ImageView)findViewById(R.id.iv_p5);
        mIv_p6 = (ImageView)findViewById(R.id.iv_p6);
        mIv_p7 = (ImageView)findViewById(R.id.iv_p7);
        mIv_p8 = (ImageView)findViewById(R.id.iv_p8);
        mRl_p2 = (RelativeLayout)findViewById(R.id.rl_p2);
        mRl_p3 = (RelativeLayout)findViewById(R.id.rl_p3);
        mRl_p4 = (RelativeLayout)findViewById(R.id.rl_p4);
        mRl_p5 = (RelativeLayout)findViewById(R.id.rl_p5);
        mRl_p6 = (RelativeLayout)findViewById(R.id.rl_p6);
        mRl_p7 = (RelativeLayout)findViewById(R.id.rl_p7);
        mRl_p8 = (RelativeLayout)findViewById(R.id.rl_p8);
        mTv_advtitle = (TextView)findViewById(R.id.tv_advtitle);
        mTv_advdetail = (TextView)findViewById(R.id.tv_advdetail);
        mTv_sn = (TextView)findViewById(R.id.tv_sn);

        // The listener stores the result in adv even when it is null, so btn_home stays inert
        // until a usable ad arrives.
        distask = new GetAdvertiseTask();
        distask.setListener(new GetAdvertiseTask.OnResponseListener<Advertise>() {
            @Override
            public void onResponse(Advertise mdis) {
                adv = mdis;
                if (adv != null) {
                    initData(adv);
                }
            }
        });
        // The ad id is the only parameter; GetAdvertiseTask reads it from index 0.
        distask.execute(new String[]{redbagAdvid});

        jumpcancle = (TextView)findViewById(R.id.jumpcancle);
        jumpcancle.setOnClickListener(this);

        mRl_gotostore = (RelativeLayout)findViewById(R.id.rl_gotostore);
        mBtn_home = (Button)findViewById(R.id.btn_home);
        mBtn_home.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (distask != null) {
            // A cancelled AsyncTask does not deliver onPostExecute, so the listener never runs
            // against this destroyed activity.
            distask.cancel(true);
        }
        // Timer.cancel also works on a timer that was never scheduled, which is the case when
        // rmhandler was set.
        timer.cancel();
        if(runnable != null){
            // Drops the claim if the 15 seconds have not yet passed.
            handler.removeCallbacks(runnable);
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.jumpcancle:
                // finish only requests closing, so the pending claim is removed right after to
                // keep it from running while the activity winds down.
                finish();
                if(runnable != null){
                    handler.removeCallbacks(runnable);
                }
                break;
            case R.id.btn_home:
                // Nothing happens until the ad request has delivered a non-null Advertise.
                if (adv == null) {
                    break;
                }
                // Opening the advertiser's profile also cancels the pending claim.
                if(runnable != null){
                    handler.removeCallbacks(runnable);
                }
                intent.setClass(this, FriendInfoActivity.class);
                intent.putExtra("addFriend",true);
                // adv is the held result of the advertisement request. Both extras
                // carry the advertiser's fateid.
                intent.putExtra("targetId", adv.getFateid());
                intent.putExtra("fateId", adv.getFateid());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * As a static nested class it holds no reference to the activity of its own and reports back
     * only through the listener set before execute.
     */
    static class GetAdvertiseTask extends AsyncTask<String, String, Advertise> {
        private OnResponseListener<Advertise> listener;
        private Advertise mdis;

        public GetAdvertiseTask() { }

        public void setListener(OnResponseListener<Advertise> listener) {
            this.listener = listener;
        }

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }

        @Override
        protected Advertise doInBackground(String... params) {
            Map<String, String> param = new HashMap<String,String>();
            // Posts the ad id under the key the server expects.
            param.put("verid702", params[0]);
            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param, "utf-8", getAdvUrl));
            try {
                // The value is discarded, but getString throws when res is missing, which skips
                // the parse and leaves mdis null.
                resJson.getString("res");
                String adv = resJson.getString("adv");
                if(!StringUtil.isEmpty(adv)){
                    mdis = JSON.parseObject(adv, Advertise.class);
                }
            } catch (Exception e) {
                // Any exception is only logged, so the method then returns null and the listener
                // receives null.
                e.printStackTrace();
            }
            return mdis;
        }

        @Override
        protected void onPostExecute(Advertise mdis) {
            // Runs on the UI thread, so the listener may update views directly.
            super.onPostExecute(mdis);
            if (listener != null) {
                listener.onResponse(mdis);
            }
        }
    }

    /**
     * Returns the server's res string, or null on any failure, and as a side effect stores
     * needsendreds in the outer class's static field.
     */
    static class GetRedbagTask extends AsyncTask<String, String, String> {
        private OnResponseListener<String> listener;
        private String mdis;

        public GetRedbagTask() { }

        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String,String>();
            param.put("fateid705pm", params[0]);
            param.put("advid0429ram", params[1]);
            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param, "utf-8", getRedbagUrl));
            try {
                // res is assigned to mdis only after needsendreds is read, so a response without
                // needsendreds returns null and the caller shows the busy message.
                String res = resJson.getString("res");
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
    }
}
