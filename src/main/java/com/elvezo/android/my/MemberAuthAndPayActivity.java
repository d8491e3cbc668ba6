/*
 * Hub screen for member, store and partner certification and for membership and partner payments,
 * driven by a user id read from the "userInfo" preferences. Clicks on the certification rows run
 * GetMemberInfoTask, which fills static status and tip fields in the background; its callback then
 * reads those fields on the UI thread to pick a toast or a form screen. The two pay buttons start
 * worker threads that ask the server whether payment is needed and then show a dialog or open
 * MemAndStorePayActivity. PayStoreThread and PayMemberThread request a WeChat prepay order and
 * hand the signed PayReq to the WeChat SDK.
 */
package com.elvezo.android.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.elvezo.android.R;
import com.elvezo.android.wxapi.util.Utils;
import com.elvezo.android.yuan.YuanFriend;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vdurmont.emoji.EmojiParser;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.activity.PersonalActivity;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tools.InterfaceUtils;

import uitls.ShowDialog;

public class MemberAuthAndPayActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Static, so the values are shared by every instance of this activity and by the static nested
     * tasks; fateid and openid are reloaded from preferences on each onCreate.
     */
    private static String fateid,totalFee,totalCost,openid;
    /**
     * Both point at the "userInfo" preferences; the pay threads write through editor, and sp
     * supplies the user ids.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    //微信api
    private IWXAPI wxapi;
    /**
     * mRl_memberandstore_pay is never bound in initView, so it stays null.
     */
    private RelativeLayout mRl_member_auth,mRl_parter_auth,mRl_memberandstore_pay,mRl_auth_about;
    private Button btn_member_pay,btn_partner_pay;
    /**
     * Written by GetMemberInfoTask.doInBackground and read in the onClick callbacks. Status values
     * per the server comments are "0" under review, "1" approved and "2" rejected; any other
     * value, including null before the first successful query, reaches the callbacks' final else
     * branches.
     */
    private static String memstatus,stostatus,parstatus,memtip,storetip,partnertip;
    /**
     * Parsed from the "meminfo" JSON. It stays null until a query succeeds, so the approved and
     * rejected branches depend on a prior successful fetch.
     */
    private static YuanFriend memberinfo;
    private ImageButton mReturn_btn;
    private TextView mJmui_title_left, mJmui_title_tv, mJmui_commit_tv;
    /**
     * Server endpoints; all requests below are POSTs to these URLs.
     */
    private static String getMemberInfoUrl = "https://api.example/fate-treasure/fate/resu/getmeminfo.action";
    private static String balancePayUrl = "https://api.example/fate-treasure/fate/shca/balancepay.action";
    private static String prePayUrl = "https://api.example/fate-treasure/v1/weixin/apppay.action";
    private static String needPaysetUrl = "https://api.example/fate-treasure/fate/shca/needpayset.action";
    private static String checkBindcodeTimeUrl = "https://api.example/fate-treasure/fate/my/checkbct.action";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_authandpay);
        // Mode 0 is MODE_PRIVATE. Missing keys come back as "", so a user with no stored "ybid"
        // sends an empty fateid to every endpoint.
        sp = getSharedPreferences("userInfo", 0);
        editor = sp.edit();
        fateid = sp.getString("ybid","");
        openid = sp.getString("openid", "");
        //初始化一个wxapi对象
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // initView must run before initListener, because initListener attaches click handlers to
        // the views that initView finds.
        initView();
        initListener();
    }

    /**
     * Binds the clickable rows and pay buttons. rl_store_auth is not bound or given a listener
     * here.
     */
    private void initView() {
        initTitleWithLink(true, true, "认证充值", "", false, "");
        mRl_member_auth = (RelativeLayout) findViewById(R.id.rl_member_auth);
        mRl_parter_auth = (RelativeLayout) findViewById(R.id.rl_parter_auth);
        mRl_auth_about = (RelativeLayout) findViewById(R.id.rl_auth_about);
        btn_partner_pay = (Button) findViewById(R.id.btn_partner_pay);
        btn_member_pay = (Button) findViewById(R.id.btn_member_pay);
    }

    /**
     * Fills the shared title bar. Here it is called with a return button and left text "认证充值", an
     * empty centre title and no commit text.
     */
    @Override
    public void initTitleWithLink(boolean returnBtn, boolean titleLeftDesc, String titleLeft,
                                  String title, boolean save, String desc) {
        mReturn_btn = (ImageButton) findViewById(R.id.return_btn);
        mJmui_title_left = (TextView) findViewById(R.id.jmui_title_left);
        mJmui_title_tv = (TextView) findViewById(R.id.jmui_title_tv);
        mJmui_commit_tv = (TextView) findViewById(R.id.jmui_commit_tv);

        if (returnBtn) {
            mReturn_btn.setVisibility(View.VISIBLE);
            mReturn_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    // Passing zero for both animations closes the screen without the default slide
                    // transition; the left-text handler below does the same.
                    overridePendingTransition(0,0);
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
                    overridePendingTransition(0,0);
                }
            });
        }
        // The centre title is set on every call even when it is empty, so any title from the
        // layout is replaced.
        mJmui_title_tv.setText(title);
        /*－－－－－保存/完成－－－－－*/
        if (save) {
            mJmui_commit_tv.setVisibility(View.VISIBLE);
            mJmui_commit_tv.setText(desc);
        }
    }


    /**
     * The activity itself is the listener for all five views, so each one is routed through the
     * switch in onClick by view id.
     */
    private void initListener(){
        mRl_member_auth.setOnClickListener(this);
        mRl_parter_auth.setOnClickListener(this);
        mRl_auth_about.setOnClickListener(this);
        btn_partner_pay.setOnClickListener(this);
        btn_member_pay.setOnClickListener(this);
    }
    /**
     * Certification rows start an AsyncTask, and pay buttons start a thread with its own Looper.
     * When Utils.isFastClick() returns true, each case does its work and then breaks.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        // 未通过快速点击检测时会继续进入下一个case
        switch (v.getId()) {
            // Member certification: it fetches fresh statuses first, so the decision uses server
            // state and not cached values.
            case R.id.rl_member_auth:
                //跳转到个人信息认证页
                if(Utils.isFastClick()){
                    GetMemberInfoTask gmbtask = new GetMemberInfoTask();
                    gmbtask.setListener(new GetMemberInfoTask.OnResponseListener<String>() {
                        @Override
                        public void onResponse(String res) {
                            // Under review only toasts. Approved reopens MemberAuthActivity with
                            // authflag "y" and the stored identity data. Rejected sends authflag
                            // "n" with the refusal reason. Anything else opens the blank form with
                            // authflag "0".
                            if("0".equals(memstatus)){
                                Toast.makeText(MemberAuthAndPayActivity.this,"缘宝会员认证正在审核中，请勿重复提交认证",Toast.LENGTH_SHORT).show();
                            }else if("1".equals(memstatus)){
                                Intent memintent = new Intent(MemberAuthAndPayActivity.this,MemberAuthActivity.class);
                                memintent.putExtra("authflag","y");//认证通过了
                                // parseToUnicode turns emoji aliases stored by the server back
                                // into Unicode characters before display; the store and partner
                                // branches do the same for their text fields.
                                memintent.putExtra("realname",EmojiParser.parseToUnicode(memberinfo.getRealname()));
                                memintent.putExtra("sex",memberinfo.getSex());
                                memintent.putExtra("idcardnum",memberinfo.getIdcardnum());
                                memintent.putExtra("idcardfront",memberinfo.getIdcardfront());
                                memintent.putExtra("idcardback",memberinfo.getIdcardback());

                                memintent.putExtra("memtip",memtip);
                                memintent.putExtra("storetip",storetip);
                                memintent.putExtra("partnertip",partnertip);
                                startActivity(memintent);
                            }else if("2".equals(memstatus)){
                                Intent memintent = new Intent(MemberAuthAndPayActivity.this,MemberAuthActivity.class);
                                memintent.putExtra("authflag","n");//审核不通过
                                memintent.putExtra("refusereason",memberinfo.getRefusereason());
                                startActivity(memintent);
                            }else if(!"1".equals(stostatus) && !"1".equals(parstatus)){
                                Intent memintent = new Intent(MemberAuthAndPayActivity.this,MemberAuthActivity.class);
                                memintent.putExtra("authflag","0");//0表示首次填写，之前没有提交过个人信息
                                memintent.putExtra("memtip",memtip);
                                memintent.putExtra("storetip",storetip);
                                memintent.putExtra("partnertip",partnertip);
                                startActivity(memintent);
                            }else{
                                Intent memintent = new Intent(MemberAuthAndPayActivity.this,MemberAuthActivity.class);
                                memintent.putExtra("authflag","0");//0表示之间没有提交过个人信息
                                memintent.putExtra("memtip",memtip);
                                memintent.putExtra("storetip",storetip);
                                memintent.putExtra("partnertip",partnertip);
                                startActivity(memintent);
                            }
                        }
                    });
                    // The listener runs in onPostExecute after doInBackground has set the static
                    // fields. fateid is params[0] for the task.
                    gmbtask.execute(fateid);
                    break;
                }
            // Store certification follows the member flow but uses stostatus and
            // StoreAuthActivity. The approved branch passes the full store profile.
            case R.id.rl_store_auth:
                if(Utils.isFastClick()){
                    GetMemberInfoTask gmbtask = new GetMemberInfoTask();
                    gmbtask.setListener(new GetMemberInfoTask.OnResponseListener<String>() {
                        @Override
                        public void onResponse(String res) {
                            if("0".equals(stostatus)){
                                Toast.makeText(MemberAuthAndPayActivity.this,"缘宝店铺认证正在审核中，请勿重复提交认证",Toast.LENGTH_SHORT).show();
                            }else if("1".equals(stostatus)){
                                Intent storeintent = new Intent(MemberAuthAndPayActivity.this,StoreAuthActivity.class);
                                storeintent.putExtra("authflag","y");
                                // Store name, address and real name go through parseToUnicode; the
                                // other fields are passed as the server returned them.
                                storeintent.putExtra("storename",EmojiParser.parseToUnicode(memberinfo.getStorename()));
                                storeintent.putExtra("indus",memberinfo.getIndus());
                                storeintent.putExtra("storedesc",memberinfo.getStoredesc());
                                storeintent.putExtra("realname",EmojiParser.parseToUnicode(memberinfo.getRealname()));
                                storeintent.putExtra("sex",memberinfo.getSex());
                                storeintent.putExtra("idcardnum",memberinfo.getIdcardnum());
                                storeintent.putExtra("onbusiness",memberinfo.getOnbusiness());
                                storeintent.putExtra("storeaddr",EmojiParser.parseToUnicode(memberinfo.getStoreaddr()));
                                storeintent.putExtra("storetel",memberinfo.getStoretel());
                                storeintent.putExtra("storewx",memberinfo.getStorewx());
                                storeintent.putExtra("idcardfront",memberinfo.getIdcardfront());
                                storeintent.putExtra("idcardback",memberinfo.getIdcardback());
                                storeintent.putExtra("licence",memberinfo.getLicence());
                                storeintent.putExtra("storepic",memberinfo.getStorepic());

                                storeintent.putExtra("memtip",memtip);
                                storeintent.putExtra("storetip",storetip);
                                storeintent.putExtra("partnertip",partnertip);
                                startActivity(storeintent);
                            }else if("2".equals(stostatus)){
                                // Unlike the member rejection branch, this one also forwards the
                                // three tips.
                                Intent storeintent = new Intent(MemberAuthAndPayActivity.this,StoreAuthActivity.class);
                                storeintent.putExtra("authflag","n");
                                storeintent.putExtra("refusereason",memberinfo.getStorerefusereason());
                                storeintent.putExtra("memtip",memtip);
                                storeintent.putExtra("storetip",storetip);
                                storeintent.putExtra("partnertip",partnertip);
                                startActivity(storeintent);
                            }else{
                                Intent storeintent = new Intent(MemberAuthAndPayActivity.this,StoreAuthActivity.class);
                                storeintent.putExtra("authflag","0");//0表示之前没有提交过个人信息
                                storeintent.putExtra("memtip",memtip);
                                storeintent.putExtra("storetip",storetip);
                                storeintent.putExtra("partnertip",partnertip);
                                startActivity(storeintent);
                            }
                        }
                    });
                    gmbtask.execute(fateid);
                    break;
                }
            // Partner certification keys off parstatus and opens PartnerAuthActivity. The approved
            // branch passes the same identity fields as the member flow.
            case R.id.rl_parter_auth:
                //跳转到东家资质认证页
                if(Utils.isFastClick()){
                    GetMemberInfoTask gmbtask = new GetMemberInfoTask();
                    gmbtask.setListener(new GetMemberInfoTask.OnResponseListener<String>() {
                        @Override
                        public void onResponse(String res) {
                            if("0".equals(parstatus)){
                                Toast.makeText(MemberAuthAndPayActivity.this,"缘宝东家资质申请正在审核中，请勿重复提交",Toast.LENGTH_SHORT).show();
                            }else if("1".equals(parstatus)){
                                Intent partnerintent = new Intent(MemberAuthAndPayActivity.this,PartnerAuthActivity.class);
                                partnerintent.putExtra("authflag","y");
                                partnerintent.putExtra("realname",EmojiParser.parseToUnicode(memberinfo.getRealname()));
                                partnerintent.putExtra("sex",memberinfo.getSex());
                                partnerintent.putExtra("idcardnum",memberinfo.getIdcardnum());
                                partnerintent.putExtra("idcardfront",memberinfo.getIdcardfront());
                                partnerintent.putExtra("idcardback",memberinfo.getIdcardback());

                                partnerintent.putExtra("memtip",memtip);
                                partnerintent.putExtra("storetip",storetip);
                                partnerintent.putExtra("partnertip",partnertip);
                                startActivity(partnerintent);
                            }else if("2".equals(parstatus)){
                                Intent partnerintent = new Intent(MemberAuthAndPayActivity.this,PartnerAuthActivity.class);
                                partnerintent.putExtra("authflag","n");
                                // The refusal reason comes from the partner-specific field, not
                                // the member one.
                                partnerintent.putExtra("refusereason",memberinfo.getPartnerrefusereason());
                                partnerintent.putExtra("memtip",memtip);
                                partnerintent.putExtra("storetip",storetip);
                                partnerintent.putExtra("partnertip",partnertip);
                                startActivity(partnerintent);
                            }else{
                                Intent partnerintent = new Intent(MemberAuthAndPayActivity.this,PartnerAuthActivity.class);
                                partnerintent.putExtra("authflag","0");//0表示之间没有提交过个人信息
                                partnerintent.putExtra("memtip",memtip);
                                partnerintent.putExtra("storetip",storetip);
                                partnerintent.putExtra("partnertip",partnertip);
                                startActivity(partnerintent);
                            }
                        }
                    });
                    gmbtask.execute(fateid);
                    break;
                }
            // Partner consultation payment: it checks membership, profile completeness and partner
            // approval on the server before opening the pay page.
            case R.id.btn_partner_pay:
                if (Utils.isFastClick()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Toast.makeText and the dialogs need a Looper on the thread that
                            // creates them; without prepare they throw a RuntimeException on this
                            // worker thread.
                            Looper.prepare();
                            // Registers this thread's Looper in mWorkerLoopers, so it can be
                            // reached later after Looper.loop() starts blocking below.
                            mWorkerLoopers.add(Looper.myLooper());
                            Map<String, String> sparam = new HashMap<>();
                            // This request names its fields differently from the member-pay
                            // request ("fateid" and "paytype") while posting to the same
                            // needPaysetUrl.
                            sparam.put("fateid0429arp", fateid);
                            sparam.put("paytypeamp651", "partnerpay");
                            String sres = InterfaceUtils.submitPostData(sparam, "utf-8", needPaysetUrl);
                            String sret = "",sneedpay = "",ispartner="",havebirthday="",ismember="";
                            JSONObject srestobj = InterfaceUtils.parseEasyJson(sres);
                            // Keys are read in order inside one try, so the first missing key or a
                            // null parse result stops the rest. For example, if "havebirthday" is
                            // absent, havebirthday and ismember both stay "". The user then gets
                            // the "not a member" dialog, not the profile prompt.
                            try {
                                sret = srestobj.getString("res");
                                sneedpay = srestobj.getString("needpay");
                                ispartner = srestobj.getString("ispartner");
                                havebirthday = srestobj.getString("havebirthday");
                                ismember = srestobj.getString("ismember");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Decision order: request success, then ismember ("y", "expire" or
                            // anything else), then havebirthday, then ispartner. Only a member
                            // with a birthday and ispartner "1" reaches the pay page.
                            if("success".equals(sret)){
                                if("y".equals(ismember)){
                                    // A missing birthday takes priority over partner status;
                                    // positive opens PersonalActivity to complete the profile.
                                    if("n".equals(havebirthday)){
                                        String tipinfo = "快去完善一下会员基本信息吧，否则，缘份好友和各种红包就找不到您啦";
                                        ShowDialog showDialog = new ShowDialog();
                                        showDialog.show(MemberAuthAndPayActivity.this, "温馨提示", tipinfo, new ShowDialog.OnBottomClickListener() {
                                            @Override
                                            public void positive() {
                                                Intent intent = new Intent(MemberAuthAndPayActivity.this, PersonalActivity.class);
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void negative() {

                                            }
                                        });
                                    }else{
                                        // Only ispartner "1" continues to payment; every other
                                        // value shows an informational confirm dialog whose
                                        // buttons do nothing.
                                        if("1".equals(ispartner)){
                                            //跳转到支付页
                                            Intent intent = new Intent(MemberAuthAndPayActivity.this, MemAndStorePayActivity.class);
                                            // MemAndStorePayActivity receives the pay type, the
                                            // server's needpay amount string and the partner flag.
                                            intent.putExtra("paytype","partnerpay");
                                            intent.putExtra("needpay",sneedpay);
                                            intent.putExtra("ispartner",ispartner);
                                            startActivity(intent);
                                        }else{
                                            ShowDialog showDialog = new ShowDialog();
                                            showDialog.showConfirm(MemberAuthAndPayActivity.this, "温馨提示", "未审核资质东家暂时不可咨询，申请资质请点击上方的东家资质，如已提交申请，请您耐心等待", new ShowDialog.OnBottomClickListener() {
                                                @Override
                                                public void positive() {

                                                }

                                                @Override
                                                public void negative() {

                                                }
                                            });
                                        }
                                    }
                                }else if("expire".equals(ismember)){
                                    // "expire" is matched separately, so lapsed members get a
                                    // renewal message and not the first-time message below.
                                    ShowDialog showDialog = new ShowDialog();
                                    showDialog.showConfirm(MemberAuthAndPayActivity.this, "温馨提示", "您的会员权益已到期，请先完成会员充值再进行东家咨询", new ShowDialog.OnBottomClickListener() {
                                        @Override
                                        public void positive() {

                                        }

                                        @Override
                                        public void negative() {

                                        }
                                    });
                                }else{
                                    ShowDialog showDialog = new ShowDialog();
                                    showDialog.showConfirm(MemberAuthAndPayActivity.this, "温馨提示", "请先完成会员认证充值获取您的会员权益，然后再进行东家咨询", new ShowDialog.OnBottomClickListener() {
                                        @Override
                                        public void positive() {

                                        }

                                        @Override
                                        public void negative() {

                                        }
                                    });
                                }
                            }else{
                                // Any result other than "success" toasts and closes this screen.
                                // finish() works from this thread because it only posts to the
                                // activity's main thread.
                                Toast.makeText(MemberAuthAndPayActivity.this,"缘宝君有点忙，请稍后重试",Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            // Blocks here and processes messages for the toast or dialog created
                            // above. The thread stays alive until its Looper is quit.
                            Looper.loop();
                        }
                    }).start();
                    break;
                }
            // Opens the static explanation of certification methods; no network call is made.
            case R.id.rl_auth_about:
                if (Utils.isFastClick()) {
                    Intent authMethodIntent = new Intent(this, AuthMethodIntroduceActivity.class);
                    startActivity(authMethodIntent);
                    break;
                }
            // Member payment: a lighter check than the partner flow, looking only at request
            // success and whether a birthday is on file.
            case R.id.btn_member_pay:
                if(Utils.isFastClick()){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            mWorkerLoopers.add(Looper.myLooper());

                            String ret = "",needpay="",havebirthday="";
                            Map<String,String> param = new HashMap<String,String>();
                            param.put("fateid",fateid);
                            param.put("paytype","mempay");
                            // The result is parsed the same way as in the partner branch. If
                            // "needpay" is missing, havebirthday also stays "", so the pay page
                            // opens with an empty amount.
                            String res = InterfaceUtils.submitPostData(param, "utf-8", needPaysetUrl);
                            JSONObject restobj = InterfaceUtils.parseEasyJson(res);
                            try {
                                ret = restobj.getString("res");
                                needpay = restobj.getString("needpay");
                                havebirthday = restobj.getString("havebirthday");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Success with havebirthday "n" prompts for profile completion. Any
                            // other havebirthday value, including "", opens MemAndStorePayActivity
                            // with paytype "mempay".
                            if("success".equals(ret)){
                                if("n".equals(havebirthday)){
                                    String tipinfo = "快去完善一下会员认证信息吧，否则，缘份好友和各种红包就找不到您啦";
                                    ShowDialog showDialog = new ShowDialog();
                                    showDialog.show(MemberAuthAndPayActivity.this, "温馨提示", tipinfo, new ShowDialog.OnBottomClickListener() {
                                        @Override
                                        public void positive() {
                                            Intent intent = new Intent(MemberAuthAndPayActivity.this, PersonalActivity.class);
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void negative() {

                                        }
                                    });
                                }else{
                                    //跳转到支付页
                                    Intent intent = new Intent(MemberAuthAndPayActivity.this, MemAndStorePayActivity.class);
                                    intent.putExtra("paytype","mempay");
                                    intent.putExtra("needpay",needpay);
                                    startActivity(intent);
                                }
                            }else{
                                Toast.makeText(MemberAuthAndPayActivity.this,"缘宝君有点忙，请稍后重试",Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            Looper.loop();
                        }
                    }).start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the user id to checkBindcodeTimeUrl and delivers the "res" string to the listener on
     * the UI thread. The result is null if the request or parse fails.
     */
    static class GetRegtimeTask extends AsyncTask<String, String, String> {
        private String mds;
        private GetRegtimeTask.OnResponseListener<String> listener;

        public void setListener(GetRegtimeTask.OnResponseListener<String> listener){
            this.listener = listener;
        }
        public GetRegtimeTask(){

        }
        @Override
        protected String doInBackground(String... params) {
            //检验绑定码时间
            Map<String,String> vparam = new HashMap<String, String>();
            // The caller must pass the id as the first execute argument; calling execute with no
            // arguments throws ArrayIndexOutOfBoundsException here, outside the try.
            vparam.put("fateid732ti", params[0]);
            JSONObject object = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(vparam, "utf-8", checkBindcodeTimeUrl));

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
            // A null listener is allowed; the result is then discarded.
            if(listener!=null){
                listener.onResponse(mds);
            }

        }
        public interface OnResponseListener<T> {
            void onResponse(T result);
        }
    }

    //查询会员认证信息和缘额
    static class GetMemberInfoTask extends AsyncTask<String, String, String> {
        /**
         * Holds the balance string and stays null when any earlier key is missing, because the
         * balance is read last.
         */
        private String mds;
        private GetMemberInfoTask.OnResponseListener<String> listener;

        public void setListener(GetMemberInfoTask.OnResponseListener<String> listener){
            this.listener = listener;
        }
        public GetMemberInfoTask(){

        }
        /**
         * Assigns the static status fields only after all seven strings have been read. A missing
         * key therefore leaves every static at its previous value, and the callback acts on stale
         * or null data.
         */
        @Override
        protected String doInBackground(String... params) {
            //查询缘额
            Map<String,String> vparam = new HashMap<String,String>();
            vparam.put("fateid", params[0]);
            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(vparam, "utf-8", getMemberInfoUrl));
            try {
                String status = resJson.getString("status");//0正在审核，1审核通过，2审核不通过
                String storestatus = resJson.getString("storestatus");//0正在审核，1审核通过，2审核不通过
                String partnerstatus = resJson.getString("parstatus");//0正在审核，1审核通过，2审核不通过
                String meminfo = resJson.getString("meminfo");
                String membertip = resJson.getString("memtip");
                String stotip = resJson.getString("storetip");
                String partip = resJson.getString("partnertip");
                // fastjson maps the nested "meminfo" JSON string onto YuanFriend; a malformed
                // value throws, is caught, and leaves memberinfo as it was.
                memberinfo = JSON.parseObject(meminfo,YuanFriend.class);
                memstatus = status;
                stostatus = storestatus;
                parstatus = partnerstatus;
                memtip = membertip;
                storetip = stotip;
                partnertip = partip;

                // The balance is read after the statics are set. A missing "balance" still updates
                // the statuses but returns null to the listener.
                String balance = resJson.getString("balance");
                mds = balance;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mds;
        }

        @Override
        protected void onPostExecute(String mds) {
            super.onPostExecute(mds);
            // Runs on the UI thread, which is why the onClick callbacks can start activities and
            // show toasts directly.
            if(listener!=null){
                listener.onResponse(mds);
            }

        }
        public interface OnResponseListener<T> {
            void onResponse(T result);
        }
    }

    /**
     * Posts a balance payment and returns the server's "res" string, or null on failure, to the
     * listener on the UI thread.
     */
    static class BalancePayTask extends AsyncTask<String, String, String> {
        private String mds;
        private BalancePayTask.OnResponseListener<String> listener;

        public void setListener(BalancePayTask.OnResponseListener<String> listener){
            this.listener = listener;
        }
        public BalancePayTask(){

        }
        @Override
        protected String doInBackground(String... params) {
            //执行余额支付
            Map<String,String> vparam = new HashMap<String,String>();
            // execute must receive three arguments in order: user id, amount and pay type. Fewer
            // throw ArrayIndexOutOfBoundsException before the request is sent.
            vparam.put("fateidpam645", params[0]);
            vparam.put("needpay645map",params[1]);
            vparam.put("paytypep645m", params[2]);
            JSONObject object = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(vparam, "utf-8", balancePayUrl));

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
            if(listener!=null){
                listener.onResponse(mds);
            }

        }
        public interface OnResponseListener<T> {
            void onResponse(T result);
        }
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity.
     * handleMessage is empty, so any message sent to it is dropped.
     */
    private Handler addHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**********以下支付相关***************/
    private class PayStoreThread extends Thread{
        /**
         * Requests a WeChat app-pay order of type "store" for totalFee and, on a successful
         * response with code 0, launches WeChat with the signed PayReq.
         */
        @Override
        public void run() {
            // totalFee is a static field and is sent as read when run() executes. openid and
            // fateid come from the values loaded in onCreate.
            OkHttpUtils.post()
                    .url(prePayUrl)
                    .addParams("userId0429003", openid)
                    .addParams("totalFee0429003", totalFee)
                    .addParams("ftid05152336", fateid)
                    .addParams("ptype05152351", "store")
                    .build()
                    .execute(new com.zhy.http.okhttp.callback.Callback<Map<String, String>>() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Duration 1 is the value of Toast.LENGTH_LONG. The exception message
                            // is shown as returned, and it may be null.
                            Toast.makeText(MemberAuthAndPayActivity.this, e.getMessage(), 1).show();
                        }

                        @Override
                        public Map<String, String> parseNetworkResponse(Response response, int id) throws Exception {
                            // 读取返回信息
                            Map<String, String> map = new HashMap<>();
                            // A non-2xx response skips everything, so no preferences are written
                            // and WeChat is not opened.
                            if (response.isSuccessful()) {
                                // The pay source and amount are committed before the body is
                                // parsed, so they are saved even when code is non-zero or parsing
                                // fails.
                                editor.putString("payfrom","storepay");
                                editor.putString("prepaymoney", totalFee);
                                editor.commit();
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    int code = jsonObject.getInt("code");
                                    // Only code 0 builds a payment request; any other code ends
                                    // silently with the empty map.
                                    if (code == 0) {
                                        String appId = jsonObject.getString("appid");
                                        String partnerId = jsonObject.getString("partnerid");
                                        String prepayId = jsonObject.getString("prepayid");
                                        String packageValue = jsonObject.getString("package");
                                        String nonceStr = jsonObject.getString("noncestr");
                                        String timeStamp = jsonObject.getString("timestamp");
                                        String extData = jsonObject.getString("extdata");
                                        String sign = jsonObject.getString("sign");
                                        // Every PayReq field, including the sign, is copied as
                                        // received from the server; the app does not compute or
                                        // check the signature here.
                                        PayReq req = new PayReq();
                                        req.appId = appId;
                                        req.partnerId = partnerId;
                                        req.prepayId = prepayId;
                                        req.packageValue = packageValue;
                                        req.nonceStr = nonceStr;
                                        req.timeStamp = timeStamp;
                                        req.extData = extData;
                                        req.sign = sign;
                                        // sendReq hands the order to the installed WeChat app. The
                                        // payment outcome is not handled in this callback.
                                        wxapi.sendReq(req);
                                    }
                                } catch (IOException e) {
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            // The map is always empty; this callback's side effects are the
                            // preference writes and the WeChat launch.
                            return map;
                        }

                        @Override
                        public void onResponse(Map<String, String> response, int id) {
                        }

                    });
        }
    }

    private class PayMemberThread extends Thread{
        /**
         * Same flow as the store thread, but it tags the order as "member" and records payfrom
         * "mempay".
         */
        @Override
        public void run() {
            // The only difference in the request from the store variant is the "member" value of
            // the type parameter.
            OkHttpUtils.post()
                    .url(prePayUrl)
                    .addParams("userId0429003", openid)
                    .addParams("totalFee0429003", totalFee)
                    .addParams("ftid05152336", fateid)
                    .addParams("ptype05152351", "member")
                    .build()
                    .execute(new com.zhy.http.okhttp.callback.Callback<Map<String, String>>() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Duration 1 equals Toast.LENGTH_LONG, as in the store variant.
                            Toast.makeText(MemberAuthAndPayActivity.this, e.getMessage(), 1).show();
                        }

                        @Override
                        public Map<String, String> parseNetworkResponse(Response response, int id) throws Exception {
                            // 读取返回信息
                            Map<String, String> map = new HashMap<>();
                            if (response.isSuccessful()) {
                                // "mempay" is the same tag that the member pay button sends as
                                // paytype, so stored preferences and intent extras use matching
                                // values.
                                editor.putString("payfrom","mempay");
                                editor.putString("prepaymoney", totalFee);
                                editor.commit();
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    int code = jsonObject.getInt("code");
                                    // As in the store thread, only code 0 leads to sendReq; other
                                    // codes leave only the preference writes behind.
                                    if (code == 0) {
                                        String appId = jsonObject.getString("appid");
                                        String partnerId = jsonObject.getString("partnerid");
                                        String prepayId = jsonObject.getString("prepayid");
                                        String packageValue = jsonObject.getString("package");
                                        String nonceStr = jsonObject.getString("noncestr");
                                        String timeStamp = jsonObject.getString("timestamp");
                                        String extData = jsonObject.getString("extdata");
                                        String sign = jsonObject.getString("sign");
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
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            // Returned empty to the no-op onResponse; nothing downstream reads it.
                            return map;
                        }

                        @Override
                        public void onResponse(Map<String, String> response, int id) {
                        }

                    });
        }
    }

    /**********以上支付相关***************/

}
