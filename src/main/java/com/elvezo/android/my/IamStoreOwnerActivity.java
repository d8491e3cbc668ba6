/*
 * A store-owner hub screen that routes the user by server-reported status. The member-auth and
 * store-auth rows run GetMemberInfoTask, which fills static status, tip and profile fields on a
 * worker thread. Its listener then reads those fields on the main thread and opens
 * MemberAuthActivity or StoreAuthActivity with matching extras. The advertise, fate-ticket and
 * store-pay buttons each start a thread with its own Looper. That thread posts to needPaysetUrl
 * and, from the returned res, ismember, havebirthday, isstore and tcaypa fields, opens a screen or
 * shows a dialog. The nested tasks and threads wrap the balance-pay, bind-time and prepay
 * endpoints; the prepay threads hand a signed PayReq to the WeChat SDK.
 */
package com.elvezo.android.my;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.elvezo.android.CheckLogin;
import com.elvezo.android.R;
import com.elvezo.android.wxapi.util.Utils;
import com.elvezo.android.yuan.YuanFriend;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vdurmont.emoji.EmojiParser;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.activity.PersonalActivity;
import jiguang.chat.pickerimage.utils.StringUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tools.InterfaceUtils;

import uitls.ShowDialog;

/**
 * Implements View.OnClickListener so that one onClick method, switching on the view id, serves all
 * six clickable views registered in initListener.
 */
public class IamStoreOwnerActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mRl_member_auth;
    private RelativeLayout mRl_store_auth;
    private RelativeLayout mRl_memberandstore_pay;
    private RelativeLayout mRl_auth_about;
    private Button btn_store_pay;
    private Button btn_send_advertise;
    private Button btn_fate_ticket;

    /**
     * Obtained once from sp in onCreate. The prepay threads write the payfrom and prepaymoney keys
     * through it from a network callback.
     */
    private SharedPreferences.Editor editor;
    /**
     * Read from the "ybid" preference in every onCreate, with "" as the default when the key is
     * absent. Because it is static, it is shared by every instance of this activity, and a later
     * onCreate overwrites it.
     */
    private static String fateid;
    /**
     * Read from the "openid" preference in onCreate and sent as userId0429003 in both prepay
     * requests; it is "" when the preference is missing.
     */
    private static String openid;
    private SharedPreferences sp;
    private ImageButton mReturn_btn;
    private TextView mJmui_title_left;
    private TextView mJmui_title_tv;
    private TextView mJmui_commit_tv;

    /**
     * Created in onCreate. The prepay callbacks use it to send the PayReq built from the server's
     * response.
     */
    private IWXAPI wxapi;

    /**
     * This field and the status and tip fields below are static so that the static
     * GetMemberInfoTask can assign them. Its doInBackground writes them on a worker thread, and
     * the click listeners read them on the main thread after onPostExecute. They persist across
     * activity instances. If a later fetch throws before the assignments, the listener sees the
     * values from the previous successful fetch, or null on the first one.
     */
    private static YuanFriend memberinfo;
    private static String memstatus;
    private static String stostatus;
    private static String parstatus;
    private static String memtip;
    private static String storetip;
    private static String partnertip;
    /**
     * Endpoints for the network helpers. getMemberInfoUrl is used by GetMemberInfoTask,
     * balancePayUrl by BalancePayTask, prePayUrl by both pay threads, needPaysetUrl by the three
     * button threads, and checkBindcodeTimeUrl by GetRegtimeTask.
     */
    private static String getMemberInfoUrl = "https://www.fateshop.example/fate-treasure/fate/resu/getmeminfo.action";
    private static String balancePayUrl = "https://www.fateshop.example/fate-treasure/fate/shca/balancepay.action";
    private static String prePayUrl = "https://www.fateshop.example/fate-treasure/v1/weixin/apppay.action";
    private static String needPaysetUrl = "https://www.fateshop.example/fate-treasure/fate/shca/needpayset.action";
    private static String checkBindcodeTimeUrl = "https://www.fateshop.example/fate-treasure/fate/my/checkbct.action";

    /**
     * Sent as totalFee0429003 in both prepay requests and saved as prepaymoney when the prepay
     * HTTP call succeeds. The value used is whatever this static field holds when the request is
     * built.
     */
    private static String totalFee;
    private static String totalCost;

    /**
     * Loads the user ids from preferences before building views. initView must run before
     * initListener, because initListener calls setOnClickListener on the views that initView looks
     * up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iam_storeowner);
        // Both ids come from the private "userInfo" file. An empty fateid later sends the
        // advertise and ticket buttons to CheckLogin instead of the network.
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        editor = sp.edit();
        fateid = sp.getString("ybid","");
        openid = sp.getString("openid","");
        // Creates the SDK handle with signature checking turned off (the false flag). No
        // registerApp call is made here.
        wxapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER",false);
        initView();
        initListener();
    }

    private void initView() {
        // Shows the back arrow and the left-hand caption, leaves the centre title empty, and keeps
        // the commit text hidden.
        initTitleWithLink(true, true, "我是店主", "", false, "");
        mRl_member_auth = (RelativeLayout) findViewById(R.id.rl_member_auth);
        mRl_store_auth = (RelativeLayout) findViewById(R.id.rl_store_auth);
        mRl_auth_about = (RelativeLayout) findViewById(R.id.rl_auth_about);
        btn_store_pay = (Button) findViewById(R.id.btn_store_pay);
        btn_send_advertise = (Button) findViewById(R.id.btn_send_advertise);
        btn_fate_ticket = (Button) findViewById(R.id.btn_fate_ticket);
    }

    /**
     * Overrides the base title setup. It looks up the four title-bar views, then changes only what
     * the flags ask for. Views whose flag is false keep the visibility set by the layout. The
     * centre title is always set, even when it is empty.
     */
    @Override
    public void initTitleWithLink(boolean returnBtn, boolean titleLeftDesc, String titleLeft, String title, boolean save, String desc) {
        mReturn_btn = (ImageButton) findViewById(R.id.return_btn);
        mJmui_title_left = (TextView) findViewById(R.id.jmui_title_left);
        mJmui_title_tv = (TextView) findViewById(R.id.jmui_title_tv);
        mJmui_commit_tv = (TextView) findViewById(R.id.jmui_commit_tv);

        if (returnBtn) {
            mReturn_btn.setVisibility(View.VISIBLE);
            // Closes the screen with no exit animation; overridePendingTransition(0, 0) must run
            // right after finish() to suppress the default transition.
            mReturn_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(0,0);
                }
            });
        }

        if (titleLeftDesc) {
            mJmui_title_left.setVisibility(View.VISIBLE);
            mJmui_title_left.setText(titleLeft);
            // The left caption is also clickable and behaves exactly like the back arrow.
            mJmui_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(0,0);
                }
            });
        }

        mJmui_title_tv.setText(title);

        // desc is shown only when save is true; this screen passes false, so the commit text is
        // never displayed here.
        if (save) {
            mJmui_commit_tv.setVisibility(View.VISIBLE);
            mJmui_commit_tv.setText(desc);
        }

    }

    /**
     * Registers this activity as the listener on the six views found in initView. The
     * member-and-store pay row field is not looked up or registered.
     */
    private void initListener() {
        mRl_member_auth.setOnClickListener(this);
        mRl_store_auth.setOnClickListener(this);
        mRl_auth_about.setOnClickListener(this);
        btn_store_pay.setOnClickListener(this);
        btn_send_advertise.setOnClickListener(this);
        btn_fate_ticket.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. Every branch acts only when Utils.isFastClick() returns true;
     * otherwise the click is dropped. The two auth rows fetch fresh member info first. The
     * advertise, ticket and store-pay buttons query the pay-setting endpoint on a Looper thread.
     * The about row opens the introduction screen directly.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_member_auth:
                if (Utils.isFastClick()) {
                    GetMemberInfoTask gmbtask = new GetMemberInfoTask();
                    // Runs on the main thread after the task finishes. It ignores res, which holds
                    // the balance, and decides only from the static fields the task filled in.
                    gmbtask.setListener(new GetMemberInfoTask.OnResponseListener<String>() {
                        @Override
                        public void onResponse(String res) {
                            // memstatus "0" means the member review is pending, so the user only
                            // gets a toast asking them not to resubmit.
                            if ("0".equals(memstatus)) {
                                Toast.makeText(IamStoreOwnerActivity.this, "缘宝会员认证正在审核中，请勿重复提交认证", Toast.LENGTH_SHORT).show();
                            } else if ("1".equals(memstatus)) {
                                Intent memintent = new Intent(IamStoreOwnerActivity.this, MemberAuthActivity.class);
                                memintent.putExtra("authflag","y");
                                memintent.putExtra("realname",EmojiParser.parseToUnicode(memberinfo.getRealname()));
                                memintent.putExtra("sex",memberinfo.getSex());
                                memintent.putExtra("idcardnum",memberinfo.getIdcardnum());
                                memintent.putExtra("idcardfront",memberinfo.getIdcardfront());
                                memintent.putExtra("idcardback",memberinfo.getIdcardback());
                                memintent.putExtra("memtip",memtip);
                                memintent.putExtra("storetip",storetip);
                                memintent.putExtra("partnertip",partnertip);
                                startActivity(memintent);
                            } else if ("2".equals(memstatus)) {
                                Intent memintent = new Intent(IamStoreOwnerActivity.this, MemberAuthActivity.class);
                                memintent.putExtra("authflag","n");
                                memintent.putExtra("refusereason",memberinfo.getRefusereason());
                                startActivity(memintent);
                            } else if ("1".equals(stostatus) || "1".equals(parstatus)) {
                                Intent memintent = new Intent(IamStoreOwnerActivity.this, MemberAuthActivity.class);
                                memintent.putExtra("authflag","0");
                                memintent.putExtra("memtip",memtip);
                                memintent.putExtra("storetip",storetip);
                                memintent.putExtra("partnertip",partnertip);
                                startActivity(memintent);
                            } else {
                                Intent memintent = new Intent(IamStoreOwnerActivity.this, MemberAuthActivity.class);
                                memintent.putExtra("authflag","0");
                                memintent.putExtra("memtip",memtip);
                                memintent.putExtra("storetip",storetip);
                                memintent.putExtra("partnertip",partnertip);
                                startActivity(memintent);
                            }
                        }
                    });
                    // Sends the current fateid as params[0]. A new task is created per click
                    // because an AsyncTask instance can be executed only once.
                    gmbtask.execute(fateid);
                }
                break;
            case R.id.rl_store_auth:
                if (Utils.isFastClick()) {
                    GetMemberInfoTask gmbtask = new GetMemberInfoTask();
                    gmbtask.setListener(new GetMemberInfoTask.OnResponseListener<String>() {
                        @Override
                        public void onResponse(String res) {
                            // The same routing as the member row, but keyed on stostatus: "0"
                            // shows a pending-review toast, and "1", "2" and anything else open
                            // StoreAuthActivity with authflag "y", "n" and "0".
                            if ("0".equals(stostatus)) {
                                Toast.makeText(IamStoreOwnerActivity.this, "缘宝店铺认证正在审核中，请勿重复提交认证", Toast.LENGTH_SHORT).show();
                            } else if ("1".equals(stostatus)) {
                                // An approved store gets the full profile. storename, realname and
                                // storeaddr are converted from emoji aliases; the remaining fields
                                // are passed unchanged.
                                Intent storeintent = new Intent(IamStoreOwnerActivity.this, StoreAuthActivity.class);
                                storeintent.putExtra("authflag","y");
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
                            } else if ("2".equals(stostatus)) {
                                // Unlike the member screen's "n" case, the store refusal also
                                // carries the three tip strings, and its reason comes from
                                // getStorerefusereason.
                                Intent storeintent = new Intent(IamStoreOwnerActivity.this, StoreAuthActivity.class);
                                storeintent.putExtra("authflag","n");
                                storeintent.putExtra("refusereason",memberinfo.getStorerefusereason());
                                storeintent.putExtra("memtip",memtip);
                                storeintent.putExtra("storetip",storetip);
                                storeintent.putExtra("partnertip",partnertip);
                                startActivity(storeintent);
                            } else {
                                Intent storeintent = new Intent(IamStoreOwnerActivity.this, StoreAuthActivity.class);
                                storeintent.putExtra("authflag","0");
                                storeintent.putExtra("memtip",memtip);
                                storeintent.putExtra("storetip",storetip);
                                storeintent.putExtra("partnertip",partnertip);
                                startActivity(storeintent);
                            }
                        }
                    });
                    gmbtask.execute(fateid);
                }
                break;
            case R.id.btn_send_advertise:
                if (Utils.isFastClick()) {
                    // With no stored fateid, the user is sent to CheckLogin and no request is
                    // made.
                    if (StringUtil.isEmpty(fateid)) {
                        Intent intent = new Intent(this, CheckLogin.class);
                        startActivity(intent);
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The worker thread gets its own Looper so that Toast and
                                // ShowDialog can be created on it. Looper.loop at the end then
                                // keeps the thread alive to process their messages.
                                Looper.prepare();
                                // Hands this thread's Looper to mWorkerLoopers, which this class
                                // does not declare.
                                mWorkerLoopers.add(Looper.myLooper());
                                Map<String,String> sparam = new HashMap<>();
                                sparam.put("fateid0429arp",fateid);
                                sparam.put("paytypeamp651","storepay");
                                // The same request is used by all three buttons: the fateid plus
                                // the paytype "storepay". The call blocks this worker thread, not
                                // the UI thread.
                                String sres = InterfaceUtils.submitPostData(sparam, "utf-8", needPaysetUrl);
                                String sret = "";
                                String isstore = "";
                                String havebirthday = "";
                                String ismember = "";
                                // The getString calls run in order, and the first missing key
                                // throws, which skips every later assignment. The calls whose
                                // results are discarded still act as presence checks. For example,
                                // if "needpay" is absent, sret is "success" but isstore,
                                // havebirthday and ismember stay "", so the flow falls to the
                                // final membership dialog.
                                JSONObject srestobj = InterfaceUtils.parseEasyJson(sres);
                                try{
                                    sret = srestobj.getString("res");
                                    srestobj.getString("needpay");
                                    isstore = srestobj.getString("isstore");
                                    havebirthday = srestobj.getString("havebirthday");
                                    ismember = srestobj.getString("ismember");
                                    srestobj.getString("tcadesc");
                                    srestobj.getString("norf");
                                    srestobj.getString("tcaypa");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Any res other than "success", including "" when parsing failed,
                                // shows the busy toast and closes the activity.
                                if ("success".equals(sret)) {
                                    // ismember "y" goes on to the birthday and store checks,
                                    // "expire" shows the expired-membership dialog, and any other
                                    // value asks the user to get membership first.
                                    if ("y".equals(ismember)) {
                                        // A missing birthday takes priority over the store check.
                                        // The prompt's positive button opens PersonalActivity to
                                        // complete the profile.
                                        if ("n".equals(havebirthday)) {
                                            String tipinfo = "快去完善一下认证信息吧，否则，有缘份的顾客就找不到您啦";
                                            ShowDialog showDialog = new ShowDialog();
                                            showDialog.show(IamStoreOwnerActivity.this, "温馨提示", tipinfo, new ShowDialog.OnBottomClickListener() {
                                                @Override
                                                public void positive() {
                                                    Intent intent = new Intent(IamStoreOwnerActivity.this, PersonalActivity.class);
                                                    startActivity(intent);
                                                }

                                                @Override
                                                public void negative() {

                                                }
                                            });
                                        } else if ("1".equals(isstore)) {
                                            // Only a verified store, with isstore "1", reaches the
                                            // advertisement screen; otherwise a notice says
                                            // unverified stores cannot post ads.
                                            Intent advIntent = new Intent(IamStoreOwnerActivity.this, MyAdvertiseActivity.class);
                                            startActivity(advIntent);
                                        } else {
                                            ShowDialog showDialog = new ShowDialog();
                                            showDialog.showConfirm(IamStoreOwnerActivity.this, "温馨提示", "未认证店铺不可发布广告，申请认证请点击上方的店铺认证，如已提交申请，请您耐心等待", new ShowDialog.OnBottomClickListener() {
                                                @Override
                                                public void positive() {

                                                }

                                                @Override
                                                public void negative() {

                                                }
                                            });
                                        }
                                    } else if ("expire".equals(ismember)) {
                                        ShowDialog showDialog = new ShowDialog();
                                        showDialog.showConfirm(IamStoreOwnerActivity.this, "温馨提示", "您的会员权益已到期，请先完成会员充值再进行店铺充值", new ShowDialog.OnBottomClickListener() {
                                            @Override
                                            public void positive() {

                                            }

                                            @Override
                                            public void negative() {

                                            }
                                        });
                                    } else {
                                        ShowDialog showDialog = new ShowDialog();
                                        showDialog.showConfirm(IamStoreOwnerActivity.this, "温馨提示", "请先完成会员认证充值获取您的会员权益，然后再进行店铺认证充值", new ShowDialog.OnBottomClickListener() {
                                            @Override
                                            public void positive() {

                                            }

                                            @Override
                                            public void negative() {

                                            }
                                        });
                                    }
                                } else {
                                    Toast.makeText(IamStoreOwnerActivity.this, "缘宝君有点忙，请稍后重试", Toast.LENGTH_SHORT).show();
                                    // finish() is called from this worker thread right after the
                                    // toast is created.
                                    finish();
                                }
                                // Blocks here running the thread's message queue; the thread ends
                                // only once this Looper is quit.
                                Looper.loop();
                            }
                        }).start();
                    }
                }
                break;
            // The same checks and the same request as the advertise button. Only the target
            // screen, MyFateTicketActivity, and the unverified-store message differ.
            case R.id.btn_fate_ticket:
                if (Utils.isFastClick()) {
                    if (StringUtil.isEmpty(fateid)) {
                        Intent intent = new Intent(this, CheckLogin.class);
                        startActivity(intent);
                    } else {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                mWorkerLoopers.add(Looper.myLooper());
                                Map<String,String> sparam = new HashMap<>();
                                sparam.put("fateid0429arp",fateid);
                                sparam.put("paytypeamp651","storepay");
                                String sres = InterfaceUtils.submitPostData(sparam, "utf-8", needPaysetUrl);
                                String sret = "";
                                String isstore = "";
                                String havebirthday = "";
                                String ismember = "";
                                JSONObject srestobj = InterfaceUtils.parseEasyJson(sres);
                                try{
                                    sret = srestobj.getString("res");
                                    srestobj.getString("needpay");
                                    isstore = srestobj.getString("isstore");
                                    havebirthday = srestobj.getString("havebirthday");
                                    ismember = srestobj.getString("ismember");
                                    srestobj.getString("tcadesc");
                                    srestobj.getString("norf");
                                    srestobj.getString("tcaypa");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if ("success".equals(sret)) {
                                    if ("y".equals(ismember)) {
                                        if ("n".equals(havebirthday)) {
                                            String tipinfo = "快去完善一下认证信息吧，否则，有缘份的顾客就找不到您啦";
                                            ShowDialog showDialog = new ShowDialog();
                                            showDialog.show(IamStoreOwnerActivity.this, "温馨提示", tipinfo, new ShowDialog.OnBottomClickListener() {
                                                @Override
                                                public void positive() {
                                                    Intent intent = new Intent(IamStoreOwnerActivity.this, PersonalActivity.class);
                                                    startActivity(intent);
                                                }

                                                @Override
                                                public void negative() {

                                                }
                                            });
                                        } else if ("1".equals(isstore)) {
                                            Intent advIntent = new Intent(IamStoreOwnerActivity.this, MyFateTicketActivity.class);
                                            startActivity(advIntent);
                                        } else {
                                            ShowDialog showDialog = new ShowDialog();
                                            showDialog.showConfirm(IamStoreOwnerActivity.this, "温馨提示", "未认证店铺不可发布缘份券，申请认证请点击上方的店铺认证，如已提交申请，请您耐心等待", new ShowDialog.OnBottomClickListener() {
                                                @Override
                                                public void positive() {

                                                }

                                                @Override
                                                public void negative() {

                                                }
                                            });
                                        }
                                    } else if ("expire".equals(ismember)) {
                                        ShowDialog showDialog = new ShowDialog();
                                        showDialog.showConfirm(IamStoreOwnerActivity.this, "温馨提示", "您的会员权益已到期，请先完成会员充值再进行店铺充值", new ShowDialog.OnBottomClickListener() {
                                            @Override
                                            public void positive() {

                                            }

                                            @Override
                                            public void negative() {

                                            }
                                        });
                                    } else {
                                        ShowDialog showDialog = new ShowDialog();
                                        showDialog.showConfirm(IamStoreOwnerActivity.this, "温馨提示", "请先完成会员认证充值获取您的会员权益，然后再进行店铺认证充值", new ShowDialog.OnBottomClickListener() {
                                            @Override
                                            public void positive() {

                                            }

                                            @Override
                                            public void negative() {

                                            }
                                        });
                                    }
                                } else {
                                    Toast.makeText(IamStoreOwnerActivity.this, "缘宝君有点忙，请稍后重试", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                                Looper.loop();
                            }
                        }).start();
                    }
                }
                break;
            // The same pay-setting request as above, but this branch keeps every field of the
            // response. It does not check fateid before posting, so it sends whatever onCreate
            // read.
            case R.id.btn_store_pay:
                if (Utils.isFastClick()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            mWorkerLoopers.add(Looper.myLooper());
                            Map<String,String> sparam = new HashMap<>();
                            sparam.put("fateid0429arp",fateid);
                            sparam.put("paytypeamp651","storepay");
                            String sres = InterfaceUtils.submitPostData(sparam, "utf-8", needPaysetUrl);
                            String sret = "";
                            String sneedpay = "";
                            String isstore = "";
                            String havebirthday = "";
                            String ismember = "";
                            String desc = "";
                            String normalFee = "";
                            String actpay = "";
                            JSONObject srestobj = InterfaceUtils.parseEasyJson(sres);
                            try{
                                sret = srestobj.getString("res");
                                // needpay, tcadesc, norf and tcaypa are forwarded to the payment
                                // screen as needpay, actdesc, norf and actpay.
                                sneedpay = srestobj.getString("needpay");
                                isstore = srestobj.getString("isstore");
                                havebirthday = srestobj.getString("havebirthday");
                                ismember = srestobj.getString("ismember");
                                desc = srestobj.getString("tcadesc");
                                normalFee = srestobj.getString("norf");
                                actpay = srestobj.getString("tcaypa");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if ("success".equals(sret)) {
                                if ("y".equals(ismember)) {
                                    if ("n".equals(havebirthday)) {
                                        String tipinfo = "快去完善一下认证信息吧，否则，有缘份的顾客就找不到您啦";
                                        ShowDialog showDialog = new ShowDialog();
                                        showDialog.show(IamStoreOwnerActivity.this, "温馨提示", tipinfo, new ShowDialog.OnBottomClickListener() {
                                            @Override
                                            public void positive() {
                                                Intent intent = new Intent(IamStoreOwnerActivity.this, PersonalActivity.class);
                                                startActivity(intent);
                                            }

                                            @Override
                                            public void negative() {

                                            }
                                        });
                                    } else if ("1".equals(isstore)) {
                                        // tcaypa decides whether a verified member with a birthday
                                        // and a store can pay now. "nor" or "y" opens
                                        // MemAndStorePayActivity. Any other value, including ""
                                        // when the key was missing, shows the notice that during
                                        // the promotion next month's rent can be paid within a
                                        // week of expiry.
                                        if ("nor".equals(actpay) || "y".equals(actpay)) {
                                            Intent intent = new Intent(IamStoreOwnerActivity.this, MemAndStorePayActivity.class);
                                            intent.putExtra("paytype","storepay");
                                            intent.putExtra("needpay", sneedpay);
                                            intent.putExtra("isstore",isstore);
                                            intent.putExtra("actdesc",desc);
                                            intent.putExtra("norf",normalFee);
                                            intent.putExtra("actpay",actpay);
                                            startActivity(intent);
                                        } else {
                                            ShowDialog showDialog = new ShowDialog();
                                            showDialog.showConfirm(IamStoreOwnerActivity.this, "温馨提示", "优惠活动期间，可在店租到期一周内交纳下月店租", new ShowDialog.OnBottomClickListener() {
                                                @Override
                                                public void positive() {

                                                }

                                                @Override
                                                public void negative() {

                                                }
                                            });
                                        }
                                    } else {
                                        // Not a verified store: a dialog says recharge is
                                        // unavailable until store certification is approved.
                                        ShowDialog showDialog = new ShowDialog();
                                        showDialog.showConfirm(IamStoreOwnerActivity.this, "温馨提示", "未认证店铺暂时不可充值，申请认证请点击上方的店铺认证，如已提交申请，请您耐心等待", new ShowDialog.OnBottomClickListener() {
                                            @Override
                                            public void positive() {

                                            }

                                            @Override
                                            public void negative() {

                                            }
                                        });
                                    }
                                } else if ("expire".equals(ismember)) {
                                    ShowDialog showDialog = new ShowDialog();
                                    showDialog.showConfirm(IamStoreOwnerActivity.this, "温馨提示", "您的会员权益已到期，请先完成会员充值再进行店铺充值", new ShowDialog.OnBottomClickListener() {
                                        @Override
                                        public void positive() {

                                        }

                                        @Override
                                        public void negative() {

                                        }
                                    });
                                } else {
                                    ShowDialog showDialog = new ShowDialog();
                                    showDialog.showConfirm(IamStoreOwnerActivity.this, "温馨提示", "请先完成会员认证充值获取您的会员权益，然后再进行店铺认证充值", new ShowDialog.OnBottomClickListener() {
                                        @Override
                                        public void positive() {

                                        }

                                        @Override
                                        public void negative() {

                                        }
                                    });
                                }
                            } else {
                                // Any res other than "success" shows the busy toast and closes the
                                // activity.
                                Toast.makeText(IamStoreOwnerActivity.this, "缘宝君有点忙，请稍后重试", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                            Looper.loop();
                        }
                    }).start();
                }
                break;
            case R.id.rl_auth_about:
                if (Utils.isFastClick()) {
                    // The only branch that needs no network call; it opens the
                    // certification-method introduction.
                    Intent authMethodIntent = new Intent(this, AuthMethodIntroduceActivity.class);
                    startActivity(authMethodIntent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the member's auth state. doInBackground parses it into the outer class's static
     * fields, and onPostExecute hands the balance string to the listener on the main thread.
     * Static, so it keeps no reference to the activity; listeners reach the activity through their
     * own anonymous-class capture.
     */
    static class GetMemberInfoTask extends AsyncTask<String, String, String> {
        /**
         * Stays null unless the whole try block, including the balance key, succeeds.
         */
        private String mds;
        private OnResponseListener<String> listener;

        public GetMemberInfoTask(){

        }

        /**
         * Must be called before execute; if it is not, onPostExecute silently skips the callback.
         */
        public void setListener (OnResponseListener<String> listener1) {
            listener = listener1;
        }

        public interface OnResponseListener<T> {
            void onResponse(T res);
        }

        /**
         * Expects params[0] to be the fateid. All seven status and tip keys are read before any
         * static field is assigned, so a missing key leaves every static untouched. The balance is
         * read last: if only "balance" is missing, the statics update but null is returned.
         */
        @Override
        protected String doInBackground(String... params) {
            Map<String, String> vparam = new HashMap<>();
            vparam.put("fateid",params[0]);
            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(vparam, "utf-8", getMemberInfoUrl));
            try{
                String status = resJson.getString("status");
                String storestatus = resJson.getString("storestatus");
                String partnerstatus = resJson.getString("parstatus");
                String meminfo = resJson.getString("meminfo");
                String membertip = resJson.getString("memtip");
                String stotip = resJson.getString("storetip");
                String partip = resJson.getString("partnertip");
                // meminfo holds a JSON string that fastjson maps onto YuanFriend. A parse failure
                // here also happens before the static fields change.
                memberinfo = JSON.parseObject(meminfo, YuanFriend.class);
                memstatus = status;
                stostatus = storestatus;
                parstatus = partnerstatus;
                memtip = membertip;
                storetip = stotip;
                partnertip = partip;
                String balance = resJson.getString("balance");
                mds = balance;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mds;
        }

        /**
         * Runs on the main thread, and delivers res even when it is null.
         */
        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (listener != null) {
                listener.onResponse(res);
            }
        }
    }

    /**
     * Requests a prepay order for the store type. On a successful HTTP reply, it records where the
     * payment came from and the amount, then sends the signed PayReq through wxapi. Being an inner
     * class, it reads the activity's editor, wxapi and static ids directly.
     */
    private class PayStoreThread extends Thread {

        @Override
        public void run() {
            // The four fields are the openid, the amount in totalFee, the fateid, and the fixed
            // type "store"; the response is handled only through the callback below.
            OkHttpUtils.post().url(prePayUrl)
                    .addParams("userId0429003", openid)
                    .addParams("totalFee0429003", totalFee)
                    .addParams("ftid05152336", fateid)
                    .addParams("ptype05152351", "store")
                    .build()
                    .execute(new Callback<Map<String, String>>() {
                        // Shows the exception message as a long toast.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(IamStoreOwnerActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        // Returns an empty map in every case, so onResponse receives nothing
                        // useful, and the real work happens here. payfrom and prepaymoney are
                        // committed before the body is parsed, so they are stored even when code
                        // is not 0 or the JSON is malformed.
                        @Override
                        public Map<String, String> parseNetworkResponse(Response response, int id) throws Exception {
                            Map<String,String> map = new HashMap<String,String>();
                            if (response.isSuccessful()) {
                                editor.putString("payfrom","storepay");
                                editor.putString("prepaymoney",totalFee);
                                // commit writes to disk synchronously and returns only after the
                                // write, unlike apply.
                                editor.commit();
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    int code = jsonObject.getInt("code");
                                    // Only code 0 builds a payment request. Any other code, or a
                                    // missing field (a JSONException from getString), ends here
                                    // and just prints the stack trace.
                                    if (code == 0) {
                                        String appId = jsonObject.getString("appid");
                                        String partnerId = jsonObject.getString("partnerid");
                                        String prepayId = jsonObject.getString("prepayid");
                                        String packageValue = jsonObject.getString("package");
                                        String nonceStr = jsonObject.getString("noncestr");
                                        String timeStamp = jsonObject.getString("timestamp");
                                        String extData = jsonObject.getString("extdata");
                                        String sign = jsonObject.getString("sign");
                                        // Every PayReq field is copied verbatim from the server
                                        // response, including the sign, so the request is sent
                                        // exactly as the server signed it.
                                        PayReq req = new PayReq();
                                        req.appId			= appId;
                                        req.partnerId		= partnerId;
                                        req.prepayId		= prepayId;
                                        req.packageValue	= packageValue;
                                        req.nonceStr		= nonceStr;
                                        req.timeStamp		= timeStamp;
                                        req.extData			= extData ;
                                        req.sign			= sign;
                                        wxapi.sendReq(req);
                                    }
                                } catch (IOException e) {
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            return map;
                        }

                        // Left empty, because the map from parseNetworkResponse carries no data.
                        @Override
                        public void onResponse(Map<String, String> response, int id) {

                        }
                    });
        }
    }

    /**
     * Posts the fateid under "fateid732ti" to checkBindcodeTimeUrl and returns its "res" string;
     * the result is null if the request or the parse fails. It uses the same listener pattern as
     * GetMemberInfoTask: call setListener before execute, and the result arrives on the main
     * thread.
     */
    static class GetRegtimeTask extends AsyncTask<String, String, String> {
        private String mds;
        private OnResponseListener<String> listener;

        public GetRegtimeTask(){

        }

        public void setListener (OnResponseListener<String> listener1) {
            listener = listener1;
        }

        public interface OnResponseListener<T> {
            void onResponse(T res);
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> vparam = new HashMap<>();
            vparam.put("fateid732ti",params[0]);
            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(vparam, "utf-8", checkBindcodeTimeUrl));
            try{
                String res = resJson.getString("res");
                mds = res;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mds;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (listener != null) {
                listener.onResponse(res);
            }
        }
    }

    /**
     * Pays from account balance through balancePayUrl. It follows the same
     * setListener-then-execute pattern and main-thread callback as the other two tasks.
     */
    static class BalancePayTask extends AsyncTask<String, String, String> {
        private String mds;
        private OnResponseListener<String> listener;

        public BalancePayTask(){

        }

        public void setListener (OnResponseListener<String> listener1) {
            listener = listener1;
        }

        public interface OnResponseListener<T> {
            void onResponse(T res);
        }

        /**
         * Requires three params in this order: fateid, the amount needed, and the pay type.
         * Passing fewer throws ArrayIndexOutOfBoundsException on the worker thread, outside the
         * try.
         */
        @Override
        protected String doInBackground(String... params) {
            Map<String, String> vparam = new HashMap<>();
            vparam.put("fateidpam645",params[0]);
            vparam.put("needpay645map",params[1]);
            vparam.put("paytypep645m",params[2]);
            // Returns the server's "res" string, or null when the key is missing. onPostExecute
            // passes it unchanged to the listener.
            JSONObject object = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(vparam, "utf-8", balancePayUrl));
            try{
                String res = object.getString("res");
                mds = res;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mds;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (listener != null) {
                listener.onResponse(res);
            }
        }
    }

    /**
     * Identical to PayStoreThread except that the prepay type is "member" and payfrom is saved as
     * "mempay", so a later reader of payfrom can tell the two payment kinds apart.
     */
    private class PayMemberThread extends Thread {

        @Override
        public void run() {
            OkHttpUtils.post().url(prePayUrl)
                    .addParams("userId0429003", openid)
                    .addParams("totalFee0429003", totalFee)
                    .addParams("ftid05152336", fateid)
                    .addParams("ptype05152351", "member")
                    .build()
                    .execute(new Callback<Map<String, String>>() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(IamStoreOwnerActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public Map<String, String> parseNetworkResponse(Response response, int id) throws Exception {
                            Map<String,String> map = new HashMap<String,String>();
                            if (response.isSuccessful()) {
                                // Written together with prepaymoney before the body is parsed,
                                // exactly as in the store flow.
                                editor.putString("payfrom","mempay");
                                editor.putString("prepaymoney",totalFee);
                                editor.commit();
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body().string());
                                    int code = jsonObject.getInt("code");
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
                                        req.appId			= appId;
                                        req.partnerId		= partnerId;
                                        req.prepayId		= prepayId;
                                        req.packageValue	= packageValue;
                                        req.nonceStr		= nonceStr;
                                        req.timeStamp		= timeStamp;
                                        req.extData			= extData ;
                                        req.sign			= sign;
                                        wxapi.sendReq(req);
                                    }
                                } catch (IOException e) {
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            return map;
                        }

                        @Override
                        public void onResponse(Map<String, String> response, int id) {

                        }
                    });
        }
    }

    /**
     * Built in a field initializer during activity construction, so the no-argument Handler
     * constructor binds it to the main thread's Looper. Its handleMessage does nothing with any
     * message.
     */
    private Handler addHandler = new Handler (){
        @Override
        public void handleMessage(Message msg) {
        }
    };

}
