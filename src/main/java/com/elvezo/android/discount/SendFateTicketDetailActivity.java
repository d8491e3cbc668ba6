/*
 * Shows one red-packet advertisement, fetched by the id in the launching intent, and lets the user
 * pay to publish it. onCreate reads that id and the stored user id, then initView binds the views
 * and starts GetAdvertiseTask. Its result is kept in the static adv and drawn by initData, which
 * reveals the send row only for status "1". Tapping that row asks for confirmation, then
 * SendAdvertiseTask posts the user id, ad id, total cost and costone, and the returned "res"
 * string picks one of three outcome dialogs. adv, fateid and costone are static, so every instance
 * of this activity shares them, and onClick relies on the fetch having already filled adv and
 * costone.
 */
package com.elvezo.android.discount;

import android.annotation.SuppressLint;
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

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.pickerimage.utils.StringUtil;

import org.json.JSONObject;

import tools.InterfaceUtils;

import uitls.ShowDialog;

public class SendFateTicketDetailActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mIv_advpic;
    private RelativeLayout mRl_advertiseSend;

    /**
     * Last fetched advertisement, stays null until GetAdvertiseTask returns; onClick reads its
     * total cost and id from here.
     */
    private static Advertise adv;
    private LinearLayout mLl_advertiseSend;
    private static String getAdvUrl = "https://www.appserver.example/fate-treasure/fate/my/getfateticketbyid.action";
    private static String sendAdvertiseUrl = "https://www.appserver.example/fate-treasure/fate/my/advsendcostcheck.action";
    private String redbagAdvid;
    private TextView mTv_advtitle;
    private TextView mTv_advdetail;
    /**
     * User id read from preference key "ybid", or an empty string when unset; it is posted as
     * "fateid" when publishing.
     */
    private static String fateid;
    private ImageView mIv_p2;
    private ImageView mIv_p3;
    private ImageView mIv_p4;
    private ImageView mIv_p5;
    private RelativeLayout mRl_p2;
    private RelativeLayout mRl_p3;
    private RelativeLayout mRl_p4;
    private RelativeLayout mRl_p5;
    private SharedPreferences sp;

    /**
     * Per-item cost copied from the fetched advertisement in initData and sent as the fourth
     * publish parameter.
     */
    private static String costone;
    private static String needsendreds;
    /**
     * Joined directly in front of each picture path, so a path "a/b.jpg" is loaded from picRoot +
     * "a/b.jpg".
     */
    private String picRoot = "https://www.appserver.example/fate-admin/";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendredbagdetail);
        // Null when the extra is absent; it is posted as "id" to fetch the advertisement.
        redbagAdvid = getIntent().getStringExtra("advertiseid");
        sp = getSharedPreferences("userInfo", 0);
        fateid = sp.getString("ybid", "");
        // initView must run first because it looks up the views that initData later writes to, and
        // it also starts the fetch.
        initView();
        initListener();
    }


    /**
     * Status "2" opens a rejection dialog with the server's refusal reason, whose positive button
     * opens SendHongBaoActivity to resubmit; status "1" reveals and wires the send row; any other
     * status shows the content only. The main picture is always requested, while pictures 2 to 5
     * each make their frame visible only when their path is non-empty.
     */
    private void initData(Advertise mdis){
        if("2".equals(mdis.getAdvstatus())){
            ShowDialog showDialog=new ShowDialog();
            showDialog.show(SendFateTicketDetailActivity.this,"审核未通过",mdis.getRefusereason()+" 请参考修改意见，重新发起申请",
                    new ShowDialog.OnBottomClickListener() {
                        @Override
                        public void positive() {
                            Intent intent = new Intent(SendFateTicketDetailActivity.this,SendHongBaoActivity.class);
                            SendFateTicketDetailActivity.this.startActivity(intent);
                        }
                        @Override
                        public void negative() {

                        }
                    });
        }else if("1".equals(mdis.getAdvstatus())){
            // The send row is looked up and given its click listener only here, so onClick can
            // fire only for approved advertisements.
            mLl_advertiseSend = (LinearLayout)findViewById(R.id.ll_advertiseSend);
            mLl_advertiseSend.setVisibility(View.VISIBLE);
            mRl_advertiseSend = ((RelativeLayout) findViewById(R.id.rl_advertiseSend));
            mRl_advertiseSend.setOnClickListener(this);
        }

        Glide.with(this).load(picRoot+mdis.getAdvpic()).dontAnimate().into(mIv_advpic);

        if(!StringUtil.isEmpty(mdis.getAdvpic2())) {
            mRl_p2.setVisibility(View.VISIBLE);
            Glide.with(this).load(picRoot+mdis.getAdvpic2()).dontAnimate().into(mIv_p2);
        }
        if(!StringUtil.isEmpty(mdis.getAdvpic3())) {
            mRl_p3.setVisibility(View.VISIBLE);
            Glide.with(this).load(picRoot+mdis.getAdvpic3()).dontAnimate().into(mIv_p3);
        }
        if(!StringUtil.isEmpty(mdis.getAdvpic4())) {
            mRl_p4.setVisibility(View.VISIBLE);
            Glide.with(this).load(picRoot+mdis.getAdvpic4()).dontAnimate().into(mIv_p4);
        }
        if(!StringUtil.isEmpty(mdis.getAdvpic5())) {
            mRl_p5.setVisibility(View.VISIBLE);
            Glide.with(this).load(picRoot+mdis.getAdvpic5()).dontAnimate().into(mIv_p5);
        }

        mTv_advtitle.setText(mdis.getAdvtitle());
        mTv_advdetail.setText(mdis.getAdvdetail());
        // Saved for the later publish request in onClick.
        costone = mdis.getCostone();
    }

    private void initListener() {
        if(adv!=null) {
            if ("1".equals(adv.getAdvstatus())) {
            }
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v){
        // Only the send row is handled, and it gets this listener only in initData.
        switch (v.getId()) {

            case R.id.rl_advertiseSend:
                ShowDialog showDialog=new ShowDialog();
                // Nothing is sent unless the user confirms; the prompt shows the fetched total
                // cost.
                showDialog.show(SendFateTicketDetailActivity.this,"温馨提示","发布本条广告需支付红包费用" + adv.getTotalcost() + "元，确认要发布吗？",
                        new ShowDialog.OnBottomClickListener() {
                            @Override
                            public void positive() {
                                SendAdvertiseTask task = new SendAdvertiseTask();
                                task.setListener(new SendAdvertiseTask.OnResponseListener<String>() {
                                    @Override
                                    public void onResponse(String res) {
                                        // "notenough" shows the insufficient-balance dialog,
                                        // "success" shows the success dialog, and any other value,
                                        // including null from a failed request, shows a
                                        // try-again-later dialog.
                                        if("notenough".equals(res)){
                                            ShowDialog showDialog=new ShowDialog();
                                            showDialog.showConfirm(SendFateTicketDetailActivity.this,"余额不足","余额不足" + adv.getTotalcost() + "元，请在小金库充值后再发布广告",
                                                    new ShowDialog.OnBottomClickListener() {
                                                        @Override
                                                        public void positive() {

                                                        }
                                                        @Override
                                                        public void negative() {

                                                        }
                                                    });
                                        } else if("success".equals(res)){
                                            ShowDialog showDialog=new ShowDialog();
                                            showDialog.showConfirm(SendFateTicketDetailActivity.this,"发布成功","广告发布成功，已支付红包费用" + adv.getTotalcost() + "元",
                                                    new ShowDialog.OnBottomClickListener() {
                                                        @Override
                                                        public void positive() {
                                                            // On confirming success, the ad id is returned to
                                                            // the caller under "result" with result code 1 and
                                                            // this screen closes.
                                                            Intent intent = new Intent();
                                                            intent.putExtra("result", adv.getId());
                                                            SendFateTicketDetailActivity.this.setResult(1, intent);
                                                            SendFateTicketDetailActivity.this.finish();
                                                        }
                                                        @Override
                                                        public void negative() {

                                                        }
                                                    });
                                        } else{
                                            ShowDialog showDialog=new ShowDialog();
                                            showDialog.showConfirm(SendFateTicketDetailActivity.this,"发布未完成","缘宝君有点忙，请稍后重试",
                                                    new ShowDialog.OnBottomClickListener() {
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
                                // Argument order must match the indices read in
                                // SendAdvertiseTask.doInBackground: user id, ad id, total cost,
                                // cost per item.
                                task.execute(fateid,adv.getId(),adv.getTotalcost(),costone);
                            }
                            @Override
                            public void negative() {
                            }
                        });
                break;
        }
    }

    /**
     * Binds all content views, then starts the background fetch whose callback feeds initData.
     */
    private void initView() {
        initTitle(true, true, "缘份红包广告", "", false, "");
        mIv_advpic = (ImageView) findViewById(R.id.iv_mainpic);
        mIv_p2 = (ImageView) findViewById(R.id.iv_p2);
        mIv_p3 = (ImageView) findViewById(R.id.iv_p3);
        mIv_p4 = (ImageView) findViewById(R.id.iv_p4);
        mIv_p5 = (ImageView) findViewById(R.id.iv_p5);
        mRl_p2 = ((RelativeLayout) findViewById(R.id.rl_p2));
        mRl_p3 = ((RelativeLayout) findViewById(R.id.rl_p3));
        mRl_p4 = ((RelativeLayout) findViewById(R.id.rl_p4));
        mRl_p5 = ((RelativeLayout) findViewById(R.id.rl_p5));
        mTv_advtitle = (TextView) findViewById(R.id.tv_advtitle);
        mTv_advdetail = (TextView) findViewById(R.id.tv_advdetail);

        GetAdvertiseTask distask = new GetAdvertiseTask();
        distask.setListener(new GetAdvertiseTask.OnResponseListener<Advertise>() {
            @Override
            public void onResponse(Advertise mdis) {
                // Stored before the null check, so a failed fetch sets adv to null.
                adv = mdis;
                // 请求失败时没有数据可显示；已关闭的页面不再加载图片
                if (adv != null && !isDestroyed()) {
                    initData(adv);
                }
            }
        });
        distask.execute(redbagAdvid);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }



    /**
     * Posts the id to getAdvUrl, reads the "adv" field of the reply and parses it into an
     * Advertise. Any exception while reading the reply is printed and swallowed, so the result is
     * null when the request fails, the field is missing or empty, or parsing fails. onPostExecute
     * hands the result to the listener on the main thread.
     */
    static class GetAdvertiseTask extends AsyncTask<String, String, Advertise> {

        private Advertise mdis;

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }

        private OnResponseListener<Advertise> listener;

        public GetAdvertiseTask() {

        }

        public void setListener(OnResponseListener<Advertise> listener) {
            this.listener = listener;
        }

        @Override
        protected Advertise doInBackground(String... params) {
            Map<String,String> param  = new HashMap<>();
            param.put("id",params[0]);
            String result = InterfaceUtils.submitPostData(param,"utf-8", getAdvUrl);
            JSONObject resJson = InterfaceUtils.parseEasyJson(result);
            try {
                String res = resJson.getString("res");
                // getString throws when the key is absent, which jumps to the catch and leaves
                // mdis null.
                String adv = resJson.getString("adv");
                if(!StringUtil.isEmpty(adv)){
                    mdis = JSON.parseObject(adv,Advertise.class);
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
    }




    /**
     * Posts the four publish values to sendAdvertiseUrl and returns the reply's "res" string, or
     * null when the request or parsing fails.
     */
    static class SendAdvertiseTask extends AsyncTask<String, String, String> {

        private String mds;

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }

        private OnResponseListener<String> listener;

        public SendAdvertiseTask() {

        }

        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        /**
         * Expects exactly four parameters in the fixed order used by the caller; each is mapped to
         * its form field by index.
         */
        @Override
        protected String doInBackground(String... params) {
            Map<String,String> vparam  = new HashMap<>();
            vparam.put("fateid",params[0]);
            vparam.put("advid",params[1]);
            vparam.put("totalcost",params[2]);
            vparam.put("costone",params[3]);

            String result = InterfaceUtils.submitPostData(vparam,"utf-8",
                    sendAdvertiseUrl);
            JSONObject object = InterfaceUtils.parseEasyJson(result);
            try {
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
    }



}
