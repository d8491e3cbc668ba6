/*
 * Shows one discount offer: it fetches the offer by id from the server on a background task and
 * fills the detail views. From there the user can buy it, open its redemption code or open the
 * merchant's profile. onCreate reads the ids and the "mydistype" state from the launching intent.
 * initView then builds the title bar, looks up the views and starts GetDiscountTask, and only
 * after that does initListener attach the click handlers, because it relies on views that initView
 * assigned. The task hands its result back through a listener, which stores it in mdisc and calls
 * initData to fill the screen; onClick dispatches by view id, and its buy branch needs mdisc
 * loaded.
 */
package com.elvezo.android.discount;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.elvezo.android.R;
import com.elvezo.android.my.MyDiscount;
import com.elvezo.android.my.MyDiscountActivity;
import com.elvezo.android.my.MyDiscountQrCodeActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.activity.FriendInfoActivity;
import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.ToastUtil;

import org.json.JSONObject;

import tools.InterfaceUtils;

public class DiscountDetailActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Ids from the launching intent: the member's id, the offer id, the merchant's id used for
     * chat, and the offer's state for this member ("unuse", "use" or absent).
     */
    private String fateid,disid,disfateid,mydistype;
    private IWXAPI wxapi;//缘宝话唠api
    private ImageView iv_home;//缘宝话唠Home
    private ImageButton mReturn_btn, mIb_right_btn;
    private TextView mTv_curp,mTv_oldp,mTv_curprice,mTv_oldprice,mTv_prodname,mTv_addr,mTv_onbusinessval,mTv_storetelval,mTv_storename,mJmui_title_tv,mJmui_title_left;
    public Button mJmui_commit_btn;
    private ImageView mIv_mainpic;
    private Button mBtn_buy_discount,mBtn_oldp;
    private TextView mWv_needknow,mWv_prodinfo;
    private RelativeLayout mRl_home;
    /**
     * The offer loaded by GetDiscountTask. It is null until the task delivers a result, or when
     * the fetch failed, and the buy button checks for that.
     */
    private MyDiscount mdisc;

    private static String getDisUrl="https://www.app-server.example/fate-treasure/fate/discount/getdis.action";
    /**
     * Prefix joined to relative picture paths from the server, as in picRoot + getMainpic().
     */
    private static String picRoot="https://www.app-server.example/fate-treasure/";
    private SharedPreferences sp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discountdetail);
        //注册微信缘宝聊天接口
        fateid = getIntent().getStringExtra("memfateid");
        disid = getIntent().getStringExtra("disid");
        disfateid= getIntent().getStringExtra("disfateid");
        mydistype = getIntent().getStringExtra("mydistype");
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
        // initView must run first, because it assigns mRl_home, mBtn_buy_discount and
        // mIb_right_btn, which initListener dereferences.
        initView();
        initListener();

    }

    private void initData(MyDiscount mdis){
        Glide.with(this).load(picRoot+mdis.getMainpic()).dontAnimate().into(mIv_mainpic);
        // The button shows the current price above a status line chosen by mydistype: "unuse"
        // gives the purchased label, "use" the used label, and anything else the buy-now label.
        // For a price of 9.9 in the "use" state, the text is "¥9.9", a line break, then the used
        // label.
        if(!StringUtil.isEmpty(mydistype)&&"unuse".equals(mydistype)) {
            mBtn_buy_discount.setText("¥"+mdis.getCurprice()+"\n已购买");
        }else if(!StringUtil.isEmpty(mydistype)&&"use".equals(mydistype)) {
            mBtn_buy_discount.setText("¥"+mdis.getCurprice()+"\n已使用");
        }else{
            mBtn_buy_discount.setText("¥"+mdis.getCurprice()+"\n立即抢购");
        }
        mBtn_oldp.setText("原价¥"+mdis.getOldprice());
        mTv_prodname.setText(mdis.getProdname());
        mTv_storename.setText(mdis.getStorename());
        mTv_onbusinessval.setText(mdis.getOnbusiness());
        mTv_storetelval.setText(mdis.getStoretel());
        mTv_addr.setText(mdis.getAddr());
        mWv_prodinfo.setText(mdis.getProdinfo());
        mWv_needknow.setText(mdis.getNeedknow());

    }
    private void initListener(){
        mRl_home.setOnClickListener(this);
        // For an "unuse" offer only the right title button (the code screen) responds, and the buy
        // button gets no listener. In every other state the buy button responds and the right
        // button is not wired.
        if(!StringUtil.isEmpty(mydistype)&&"unuse".equals(mydistype)) {
            mIb_right_btn.setOnClickListener(this);
        }else{
            mBtn_buy_discount.setOnClickListener(this);
        }
    }

    private void initView(){

        // initTitle must come before the view lookups because it is what assigns mIb_right_btn,
        // which the next line uses.
        if("unuse".equals(mydistype)) {
            initTitle(true, true, "专享缘份券", "", true, "缘份码");
            mIb_right_btn.setVisibility(View.VISIBLE);
        }else{
            initTitle(true,true,"专享缘份券","",false, "");
        }
        mRl_home = (RelativeLayout)findViewById(R.id.rl_home);
        mBtn_buy_discount = (Button)findViewById(R.id.btn_buy_discount);
        mBtn_oldp = (Button)findViewById(R.id.btn_oldp);
        mIv_mainpic = (ImageView)findViewById(R.id.iv_mainpic);
        mTv_prodname = (TextView)findViewById(R.id.tv_prodname);
        mTv_storename = (TextView)findViewById(R.id.tv_storename);
        mTv_onbusinessval = (TextView)findViewById(R.id.tv_onbusinessval);
        mTv_storetelval = (TextView)findViewById(R.id.tv_storetelval);
        mTv_addr = (TextView)findViewById(R.id.tv_addr);
        mWv_prodinfo = (TextView)findViewById(R.id.prodinfo);
        mWv_needknow = (TextView)findViewById(R.id.needknow);

        // The fetch is asynchronous, so the detail views stay empty until onResponse runs on the
        // main thread.
        GetDiscountTask distask = new GetDiscountTask();
        distask.setListener(new GetDiscountTask.OnResponseListener<MyDiscount>() {
            @Override
            public void onResponse(MyDiscount mdis) {
                mdisc = mdis;
                // mdisc is stored before this check, so a null result clears it. The isDestroyed
                // check keeps a late response from loading images into, or updating, an activity
                // that has already been torn down.
                if (mdis == null || isDestroyed()) {
                    return;
                }
                initData(mdis);
            }
        });
        distask.execute(disid);
    }

    /**
     * Static, so the task itself holds no reference to the activity; results come back only
     * through the listener set before execute.
     */
    static class GetDiscountTask extends AsyncTask<String,String,MyDiscount> {
        /**
         * Starts null and is set only after a successful parse, so every failure inside the try
         * returns null.
         */
        private  MyDiscount mdis;
        private OnResponseListener<MyDiscount> listener;

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }

        public GetDiscountTask(){}

        public void setListener(OnResponseListener<MyDiscount> listener) {
            this.listener = listener;
        }

        @Override
        protected MyDiscount doInBackground(String... params) {
            Map<String,String> param = new HashMap<String,String>();
            param.put("id",params[0]);
            // Posts the offer id as the "id" form field in UTF-8 to getDisUrl and parses the reply
            // as JSON.
            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param,"utf-8", getDisUrl));
            try {
                // The returned value is discarded. The call makes a reply without "res" throw,
                // which skips the parse.
                resJson.getString("res");
                String dis = resJson.getString("dis");
                // An empty "dis" string leaves mdis null.
                if(!StringUtil.isEmpty(dis)){
                    mdis = JSON.parseObject(dis, MyDiscount.class);
                }
            } catch (Exception e) {
                // Exceptions inside the try, such as a missing key or a bad parse, are printed,
                // and the task still returns null.
                e.printStackTrace();
            }
            return mdis;
        }
        @Override
        protected  void onPostExecute(MyDiscount mdisc){
            super.onPostExecute(mdisc);
            if (this.listener!= null){
                this.listener.onResponse(mdisc);
            }
        }
    }
    @Override
    public void initTitle(boolean returnBtn,boolean titleLeftDesc,String titleLeft,String title,boolean save, String desc) {
        mReturn_btn = (ImageButton)findViewById(R.id.return_btn);
        mJmui_title_left = (TextView)findViewById(R.id.jmui_title_left);
        mJmui_title_tv = (TextView)findViewById(R.id.jmui_title_tv);
        mJmui_commit_btn = (Button) findViewById(R.id.jmui_commit_btn);
        mIb_right_btn = (ImageButton)findViewById(R.id.right_btn);
        if (returnBtn) {
            mReturn_btn.setVisibility(View.VISIBLE);
            mReturn_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();// 创建Intent对象
                    intent.setClass(DiscountDetailActivity.this, MyDiscountActivity.class);
                    // setResult must come before finish for the result to reach a caller that
                    // started this screen for a result.
                    DiscountDetailActivity.this.setResult(1, intent);// 用setResult方法来回传state
                    DiscountDetailActivity.this.finish();
                    // Passing 0,0 right after finish replaces the exit animation with none.
                    DiscountDetailActivity.this.overridePendingTransition(0,0);

                }
            });

        }
        if (titleLeftDesc) {
            mJmui_title_left.setVisibility(View.VISIBLE);
            mJmui_title_left.setText(titleLeft);
            mJmui_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    DiscountDetailActivity.this.overridePendingTransition(0,0);
                }
            });
        }
        mJmui_title_tv.setText(title);
        if (save){
            mIb_right_btn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initTitleWithLink(boolean returnBtn,boolean titleLeftDesc,String titleLeft,String title,boolean save, String desc) {
        mReturn_btn = (ImageButton)findViewById(R.id.return_btn);
        mJmui_title_left = (TextView)findViewById(R.id.jmui_title_left);
        mJmui_title_tv = (TextView)findViewById(R.id.jmui_title_tv);
        if (returnBtn) {
            mReturn_btn.setVisibility(View.VISIBLE);
            mReturn_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                    DiscountDetailActivity.this.overridePendingTransition(0,0);

                }
            });

        }
        if (titleLeftDesc) {
            mJmui_title_left.setVisibility(View.VISIBLE);
            mJmui_title_left.setText(titleLeft);
            mJmui_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    DiscountDetailActivity.this.overridePendingTransition(0,0);
                }
            });
        }
        mJmui_title_tv.setText(title);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }



    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the views given this listener in initListener reach here.
        switch(v.getId()){
            case R.id.right_btn://右边按钮
                Intent intent = new Intent(this, MyDiscountQrCodeActivity.class);
                // The code screen receives the same member and offer ids this screen was started
                // with.
                intent.putExtra("memfateid", fateid);
                intent.putExtra("disid", disid);
                startActivity(intent);
                break;
            case R.id.rl_home:
                Intent bosschat = new Intent();
                bosschat.setClass(this,FriendInfoActivity.class);
                // The merchant's id is passed as both targetId and fateId, with addFriend set.
                bosschat.putExtra("addFriend",true);
                bosschat.putExtra("targetId",disfateid);
                bosschat.putExtra("fateId",disfateid);
                startActivity(bosschat);
                break;
            case R.id.btn_buy_discount:
                // A tap before the fetch completes, or after it failed, is ignored.
                if (mdisc == null) {
                    break;
                }
                Date date=new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // Compares the dates as strings. This orders them correctly only because both
                // sides use the zero-padded "yyyy-MM-dd" form. An end date equal to today yields
                // 0, so the offer can still be bought on its last day, while any earlier end date
                // yields a negative number.
                int comp = mdisc.getEnddate().compareTo(sdf.format(date));
                if(comp>=0) {
                    Intent intent1 = new Intent(this, DiscountPayActivity.class);
                    intent1.putExtra("disid",mdisc.getId());
                    intent1.putExtra("imgurl", mdisc.getMainpic());
                    intent1.putExtra("prodname", mdisc.getProdname());
                    intent1.putExtra("curprice", mdisc.getCurprice());
                    intent1.putExtra("storename", mdisc.getStorename());
                    startActivity(intent1);
                    // Finishing here means that backing out of the payment screen does not return
                    // to this detail screen.
                    finish();
                }else{
                    // Shown when the offer's end date is already past.
                    ToastUtil.longToast(this,"本次活动已结束，敬请期待更多优惠");
                }
                break;
            default:break;

        }

    }

}
