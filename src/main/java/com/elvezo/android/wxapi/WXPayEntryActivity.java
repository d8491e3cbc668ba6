/*
 * Receives WeChat Pay results and, when a payment succeeds, reports it to the shop server
 * according to the purchase flow that started it. onCreate and onNewIntent hand the incoming
 * intent to the WeChat API object, which calls back onResp. onResp reads the "payfrom" key and the
 * amounts that the paying screen left in the "userInfo" preferences, starts the matching
 * background task, and shows a dialog when that task answers. Each nested task posts a parameter
 * map to one server address in doInBackground, takes one field from the JSON reply, and passes it
 * to its listener on the UI thread in onPostExecute.
 */
package com.elvezo.android.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.elvezo.android.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;

import org.json.JSONObject;

import tools.InterfaceUtils;

import uitls.ShowDialog;

/**
 * 微信支付结果的回调接口
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{

    /**
     * Server endpoints, one per nested task; they are static so the static nested task classes can
     * reach them without an activity instance.
     */
    private static String updateDisUrl =  "https://www.shop-service.example/fate-treasure/fate/discount/updatedis.action";
    private static String updateMemberBalanceUrl = "https://www.shop-service.example/fate-treasure/fate/resu/upmembal.action";
    private static String partnerAuthUrl = "https://www.shop-service.example/fate-treasure/fate/shca/partnerwxpay.action";
    private static String memstorepayUrl = "https://www.shop-service.example/fate-treasure/fate/shca/memandstorepay.action";
    private static String advwxpayUrl = "https://www.shop-service.example/fate-treasure/fate/my/advsendwxpay.action";

	private final String TAG = "WXPayEntryActivity";
	/**
	 * Created in onCreate; onNewIntent can only run after onCreate, so it always finds this set.
	 */
	private IWXAPI api;
    private TextView mTv_tip_info;
    //缓存文件操作
    private SharedPreferences sp;
    /**
     * Created once from sp in onCreate and reused by the mempay and storepay listeners, which call
     * commit so the new state is written before the dialog appears.
     */
    private SharedPreferences.Editor editor;
    /**
     * Written on the background thread by MemStorepayTask.doInBackground from the reply's "expd"
     * field and read by the mempay listener on the UI thread; AsyncTask calls onPostExecute only
     * after doInBackground returns, so the listener sees the value from the same request. If a
     * reply lacks "expd", the value left by an earlier request stays.
     */
    static String expdate = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        mTv_tip_info = (TextView) findViewById(R.id.wxpay_tip_info);
        this.initTitle(true, true, "返回", "", false, "");
        // Mode 0 is the private mode; the purchase flows must store payfrom, ybid and the amounts
        // under this same file name for onResp to find them.
        sp = getSharedPreferences("userInfo", 0);
        editor = sp.edit();

		// handleIntent reads the WeChat result carried by the launching intent and passes it to
		// onReq or onResp of this handler.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest result instead of the intent
		// that first created the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Requests sent from WeChat to the app are ignored; only payment responses are acted on.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

    //微信处理支付结果的回调方法
	@Override
	public void onResp(BaseResp resp) {
        Log.i(TAG, "errCode = " + resp.errCode);
		// 5 是微信支付的响应类型
		if (resp.getType() == 5) {
 			// errCode 0 is success, -2 is a user cancel, and every other code is treated as
 			// failure.
 			if (resp.errCode == 0) {
                //支付完成，在回调页面进行设置
                if("discount".equals(sp.getString("payfrom", ""))) {
                    String fateid = sp.getString("ybid", "");
                    String prepayid = sp.getString("prepaydisid", "");
                    // The stored amount is divided by 100 before sending, so it must parse as a
                    // number: "1990" becomes 19.9 and is sent as "19.9".
                    String prepaymoney = sp.getString("prepaymoney", "");
                    UpdateDisTask udt = new UpdateDisTask();
                    udt.setListener(new UpdateDisTask.OnResponseListener<String>() {
                        @Override
                        public void onResponse(String res) {
                            // The server returns "pay3times" in the cashback field when the
                            // purchase limit is reached; any other value, including null when the
                            // reply could not be read, takes the success branch.
                            if("pay3times".equals(res)){
                                ShowDialog showDialog = new ShowDialog();
                                String tipinfo = "购买次数已超限，请再看看其他超值缘份券吧";
                                showDialog.showConfirm(WXPayEntryActivity.this, "温馨提示", tipinfo, new ShowDialog.OnBottomClickListener() {
                                    @Override
                                    public void positive() {
                                    }
                                    @Override
                                    public void negative() {
                                    }
                                });
                            }else{//成功抢到
                                mTv_tip_info.setText(R.string.wxpay_result_success);
                                ShowDialog showDialog = new ShowDialog();
                                String tipinfo = "恭喜，超值缘份券已成功抢到手";
                                showDialog.showConfirm(WXPayEntryActivity.this, "温馨提示", tipinfo, new ShowDialog.OnBottomClickListener() {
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
                    udt.execute(fateid, prepayid, String.valueOf(Double.parseDouble(prepaymoney) / 100));
                }
                // The income top-up sends the amount divided by 100, and UpdateBalanceTask then
                // formats it to two decimals, so "1990" reaches the server as "19.90".
                if("incomepay".equals(sp.getString("payfrom", ""))) {
                    String fateid = sp.getString("ybid","");
                    String prepaymoney = sp.getString("prepaymoney","");
                    UpdateBalanceTask ubt = new UpdateBalanceTask();
                    ubt.setListener(new UpdateBalanceTask.OnResponseListener<String>() {
                        @Override
                        public void onResponse(String res) {
                            //充值成功回调
                            mTv_tip_info.setText(R.string.wxpay_result_success);
                            ShowDialog showDialog = new ShowDialog();
                            // res is the "amount" field of the server reply, shown as the credited
                            // sum; it is null if that field could not be read.
                            showDialog.showConfirm(WXPayEntryActivity.this, "充值到账通知", "成功充值" + res + "元，已存入您的小金库", new ShowDialog.OnBottomClickListener() {
                                @Override
                                public void positive() {
                                }
                                @Override
                                public void negative() {
                                }
                            });
                        }
                    });
                    ubt.execute(fateid, String.valueOf(Double.parseDouble(prepaymoney)/100), "pay");
                }
                // The partner fee is sent divided by 100 without reformatting, so "50" goes out as
                // "0.5".
                if("partnerpay".equals(sp.getString("payfrom", ""))) {
                    String fateid = sp.getString("ybid","");
                    final String prepaymoney = sp.getString("prepaymoney","");
                    PartnerAuthTask pat = new PartnerAuthTask();
                    pat.setListener(new PartnerAuthTask.OnResponseListener<String>() {
                        @Override
                        public void onResponse(String res) {
                            //支付成功回调
                            mTv_tip_info.setText(R.string.wxpay_result_success);
                            ShowDialog showDialog = new ShowDialog();
                            showDialog.showConfirm(WXPayEntryActivity.this, "东家咨询", "缘宝东家咨询费支付成功", new ShowDialog.OnBottomClickListener() {
                                @Override
                                public void positive() {
                                }
                                @Override
                                public void negative() {
                                }
                            });
                        }
                    });
                    pat.execute(fateid, String.valueOf(Double.parseDouble(prepaymoney)/100));
                }
                if("mempay".equals(sp.getString("payfrom", ""))){
                    String fateid = sp.getString("ybid","");
                    String prepaymoney = sp.getString("prepaymoney","");
                    MemStorepayTask mst = new MemStorepayTask();
                    mst.setListener(new MemStorepayTask.OnResponseListener<String>() {
                        @Override
                        public void onResponse(String res) {
                            //充值成功回调
                            //会员状态刷新
                            editor.putString("memtip", "notexpire");
                            editor.putString("expdate", expdate);
                            editor.commit();
                            mTv_tip_info.setText(R.string.wxpay_result_success);
                            ShowDialog showDialog = new ShowDialog();
                            showDialog.showConfirm(WXPayEntryActivity.this, "会员充值", "充值成功", new ShowDialog.OnBottomClickListener() {
                                @Override
                                public void positive() {
                                }
                                @Override
                                public void negative() {
                                }
                            });
                        }
                    });
                    // The third argument tells the shared MemStorepayTask which kind of top-up
                    // this is; the mempay and storepay listeners differ only in which preference
                    // keys they update.
                    mst.execute(fateid, String.valueOf(Double.parseDouble(prepaymoney)/100), "mempay");
                }
                if("storepay".equals(sp.getString("payfrom", ""))){
                    String fateid = sp.getString("ybid","");
                    String prepaymoney = sp.getString("prepaymoney","");
                    MemStorepayTask mst = new MemStorepayTask();
                    mst.setListener(new MemStorepayTask.OnResponseListener<String>() {
                        @Override
                        public void onResponse(String res) {
                            //充值成功回调
                            //店铺状态刷新
						    editor.putString("usertype", "s");
                            editor.putString("storetip", "storenotexpire");
                            editor.commit();
                            mTv_tip_info.setText(R.string.wxpay_result_success);
                            ShowDialog showDialog = new ShowDialog();
                            showDialog.showConfirm(WXPayEntryActivity.this, "店铺充值", "充值成功", new ShowDialog.OnBottomClickListener() {
                                @Override
                                public void positive() {
                                }
                                @Override
                                public void negative() {
                                }
                            });
                        }
                    });
                    mst.execute(fateid, String.valueOf(Double.parseDouble(prepaymoney)/100), "storepay");
                }
                // Unlike the other flows, the ad payment sends the stored totalcost and costone
                // exactly as saved, with no division by 100.
                if("advpay".equals(sp.getString("payfrom", ""))){
                    String fateid = sp.getString("ybid","");
                    String advid = sp.getString("advid","");
                    String totalcost = sp.getString("totalcost","");
                    String costone = sp.getString("costone","");
                    AdvWXpayTask adpt = new AdvWXpayTask();
                    adpt.setListener(new AdvWXpayTask.OnResponseListener<String>() {
                        @Override
                        public void onResponse(String res) {
                            //广告支付成功回调
                            mTv_tip_info.setText(R.string.wxpay_result_success);
                            ShowDialog showDialog = new ShowDialog();
                            showDialog.showConfirm(WXPayEntryActivity.this, "红包广告", "广告发布成功", new ShowDialog.OnBottomClickListener() {
                                @Override
                                public void positive() {
                                }
                                @Override
                                public void negative() {
                                }
                            });
                        }
                    });
                    adpt.execute(fateid, advid, totalcost, costone);
                }
			} else if(-2 == resp.errCode){
				mTv_tip_info.setText(R.string.wxpay_result_cancel);
                Toast.makeText(this, "支付取消，如有需要可重新发起支付", Toast.LENGTH_LONG).show();
			}else{
				mTv_tip_info.setText(R.string.wxpay_result_fail);
                Toast.makeText(this, "由于网络等原因，支付未完成，请稍后重试", Toast.LENGTH_LONG).show();
            }
		}
	}
    /**
     * 广告发布支付
     */
    static class AdvWXpayTask extends AsyncTask<String, String, String> {
        /**
         * Holds the result; it stays null when the reply has no readable "res", and the listener
         * then receives null.
         */
        private String mds;
        private OnResponseListener<String> listener;

        public AdvWXpayTask(){
        }

        /**
         * Callback run on the UI thread with the single field taken from the server reply.
         */
        public interface OnResponseListener<T> {
            void onResponse(T t);
        }

        /**
         * Must be set before the task finishes; with no listener the result is dropped in
         * onPostExecute.
         */
        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... args) {
            // 在后台向服务器提交数据并解析返回的Json
            Map<String, String> vparam = new HashMap<String, String>();
            vparam.put("fateid", args[0]);
            vparam.put("advid", args[1]);
            vparam.put("totalcost", args[2]);
            vparam.put("costone", args[3]);
            // If the parsed object is null or lacks "res", the getString call throws inside the
            // try below and the method returns the unchanged mds.
            JSONObject object = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(vparam, "utf-8", advwxpayUrl));
            try{
                String res = object.getString("res");
                mds = res;
            }catch (Exception e){
                e.printStackTrace();
            }
            return mds;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(listener != null){
                listener.onResponse(s);
            }
        }
    }
    /**
     * 微信充值回调
     * 向服务器提交会员或店铺充值成功标识
     */
    static class MemStorepayTask extends AsyncTask<String, String, String> {
        /**
         * Result holder; it is set only after both "res" and "expd" parse, so a reply with "res"
         * but no "expd" still gives the listener null.
         */
        private String mds;
        private OnResponseListener<String> listener;

        public MemStorepayTask(){
        }

        public interface OnResponseListener<T> {
            void onResponse(T t);
        }

        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... args) {
            // 在后台向服务器提交数据并解析返回的Json
            Map<String, String> vparam = new HashMap<String, String>();
            // Arguments in order: fateid, amount already divided by 100, and the payment type
            // "mempay" or "storepay".
            vparam.put("fateid656st", args[0]);
            vparam.put("needpay656429sp", args[1]);
            vparam.put("paytype656p", args[2]);
            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(vparam, "utf-8", memstorepayUrl));
            try{
                String res = resJson.getString("res");
                // Reading expd here on the background thread lets the UI-thread listener read it
                // afterwards from the static field, because onPostExecute always follows this
                // method.
                expdate = resJson.getString("expd");
                mds = res;
            }catch (Exception e){
                e.printStackTrace();
            }
            return mds;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(listener != null){
                listener.onResponse(s);
            }
        }
    }
    /**
     * 微信东家咨询费提交
     * 支付成功后向服务器后台提交东家咨询数据并返回数据给前台
     */
    static class PartnerAuthTask extends AsyncTask<String, String, String> {
        /**
         * Null until a reply with a readable "res" arrives.
         */
        private String mds;
        private OnResponseListener<String> listener;

        public PartnerAuthTask(){
        }

        public interface OnResponseListener<T> {
            void onResponse(T t);
        }

        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... args) {
            // 在后台向服务器提交数据并解析返回的Json
            Map<String, String> vparam = new HashMap<String, String>();
            // Arguments in order: fateid and the fee already divided by 100.
            vparam.put("fateid650arp", args[0]);
            vparam.put("prepayara650", args[1]);
            JSONObject object = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(vparam, "utf-8", partnerAuthUrl));
            try{
                String res = object.getString("res");
                mds = res;
            }catch (Exception e){
                e.printStackTrace();
            }
            return mds;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(listener != null){
                listener.onResponse(s);
            }
        }
    }
    /**
     * 微信充值回调
     * 向服务器提交充值成功标识
     */
    static class UpdateBalanceTask extends AsyncTask<String, String, String> {
        /**
         * Holds the "amount" string echoed by the server, which the income listener shows to the
         * user.
         */
        private String mds;
        private OnResponseListener<String> listener;

        public UpdateBalanceTask(){
        }

        public interface OnResponseListener<T> {
            void onResponse(T t);
        }

        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... args) {
            // 在后台向服务器提交数据并解析返回的Json
            Map<String, String> vparam = new HashMap<String, String>();
            // Arguments in order: fateid, amount already divided by 100, and the type string,
            // which onResp passes as "pay".
            vparam.put("fateid639par", args[0]);
            // args[1] must parse as a double; formatting to two decimals turns "19.9" into "19.90"
            // and "0.5" into "0.50".
            double amount = Double.parseDouble(args[1]);
            String realamount = String.format("%.2f",amount);
            vparam.put("amount639pm", realamount);
            vparam.put("utypepam639", args[2]);
            JSONObject object = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(vparam, "utf-8", updateMemberBalanceUrl));
            try{
                // Reads "amount" rather than the "res" key that the other tasks read.
                String res = object.getString("amount");
                mds = res;
            }catch (Exception e){
                e.printStackTrace();
            }
            return mds;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(listener != null){
                listener.onResponse(s);
            }
        }
    }
    /**
     * 微信抢券
     * 向服务器提交抢券成功标识
     */
    static class UpdateDisTask extends AsyncTask<String, String, String> {
        /**
         * Holds the "cashback" value; it is the only task whose listener checks the text for a
         * special value.
         */
        private String mds;
        private OnResponseListener<String> listener;

        public UpdateDisTask(){
        }

        public interface OnResponseListener<T> {
            void onResponse(T t);
        }

        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... args) {
            // 在后台向服务器提交数据并解析返回的Json
            Map<String, String> vparam = new HashMap<String, String>();
            // Arguments in order: fateid, the stored prepaydisid, and the amount already divided
            // by 100.
            vparam.put("fateid635prm", args[0]);
            vparam.put("disid", args[1]);
            vparam.put("prepay", args[2]);
            JSONObject object = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(vparam, "utf-8", updateDisUrl));
            try{
                // The cashback field carries either the limit marker "pay3times" or a success
                // value; onResp tests only for the marker.
                String res = object.getString("cashback");
                mds = res;
            }catch (Exception e){
                e.printStackTrace();
            }
            return mds;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(listener != null){
                listener.onResponse(s);
            }
        }
    }
}
