/*
 * Handles clicks on the friend profile screen. Each view id goes either to a method of the hosting
 * FriendInfoActivity or to a new activity that carries the friend's fate id, the user name or
 * picture paths as intent extras. Two nested AsyncTask classes post form fields to server
 * endpoints on a background thread, read the "res" field of the JSON reply and pass it to a
 * listener on the UI thread. The ad-view count flow depends on shared static state:
 * GetSeeAdvTimeTask writes seeadvtimes in the background, and the click listener reads it after
 * the task finishes.
 */
package jiguang.chat.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.View;

import cn.jpush.im.android.api.model.UserInfo;

import com.elvezo.android.R;
import com.elvezo.android.ShowStoreLicenseActivity;
import com.elvezo.android.redbag.RedBagActivity;
import com.elvezo.android.redbag.StoreDiscountActivity;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.FriendInfoActivity;
import jiguang.chat.activity.FriendSettingActivity;
import jiguang.chat.view.FriendInfoView;

import org.json.JSONObject;

import tools.InterfaceUtils;

public class FriendInfoController implements View.OnClickListener {

    private FriendInfoActivity mContext;
    /**
     * Assigned only through setFriendInfo, which must run before the commit button is clicked,
     * because that branch reads the user name and note name from it.
     */
    private UserInfo friendInfo;

    private static String getSeeAdvTimeUrl = "https://server.example/app/fate/resu/getseeadvtime.action";
    /**
     * Static, so every instance shares it; it holds the comma-separated list from the last
     * successful reply and keeps its earlier value when a request fails before this key is read.
     */
    private static String seeadvtimes = "";//观看广告次数
    /**
     * Prefix for the relative licence and store picture paths held in FriendInfoActivity's static
     * fields before they go to ShowStoreLicenseActivity.
     */
    private static String picRoot = "https://server.example/app/";
    private static String sendTransLinkdiscUrl = "https://server.example/app/fate/translink/sendtl.action";

    public FriendInfoController(FriendInfoView friendInfoView, FriendInfoActivity context) {
        mContext = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_btn:
                //点击标题栏返回按钮
                mContext.finish();
                break;
            case R.id.jmui_commit_btn:
                Intent intent = new Intent(mContext, FriendSettingActivity.class);
                intent.putExtra("userName", friendInfo.getUserName());
                intent.putExtra("noteName", friendInfo.getNotename());
                mContext.startActivity(intent);
                break;
            case R.id.iv_friendPhoto:
                mContext.startBrowserAvatar();
                break;
            case R.id.rl_redbag:
                Intent rbintent = new Intent(mContext, RedBagActivity.class);
                rbintent.putExtra("fateid",mContext.fateId);
                mContext.startActivity(rbintent);
                break;
            // Opens the same discount screen the owner side uses, told by the distype extra
            // "storedis" to show store discounts for this fate id.
            case R.id.rl_discount:
                Intent rdintent = new Intent(mContext, StoreDiscountActivity.class);
                rdintent.putExtra("distype","storedis");
                rdintent.putExtra("fateid",mContext.fateId);
                mContext.startActivity(rdintent);
                break;
            case R.id.rl_store_license://店铺营业执照
                Intent licintent = new Intent();
                // A stored path such as "a/b.jpg" becomes picRoot followed by "a/b.jpg"; the store
                // picture is built the same way.
                licintent.putExtra("storelicense",picRoot+FriendInfoActivity.licence);
                licintent.putExtra("storepic",picRoot+FriendInfoActivity.storepic);
                licintent.setClass(mContext, ShowStoreLicenseActivity.class);
                mContext.startActivity(licintent);
                break;
            case R.id.rl_seeAdvCount: //查看广告次数
                // The dialog is built only after the request completes; a null result, which
                // GetSeeAdvTimeTask returns on any lookup failure, shows nothing.
                GetSeeAdvTimeTask gatask = new GetSeeAdvTimeTask();
                gatask.setListener(new GetSeeAdvTimeTask.OnResponseListener<String>() {
                    @Override
                    public void onResponse(String res) {
                        if (res == null) {
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        // Items come from the static seeadvtimes rather than from res, so a stored
                        // "3,5" yields two entries, "3" and "5"; tapping an entry does nothing.
                        String[] items = seeadvtimes.split(",");
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                });
                // Argument order matters: index 0 is posted as fateid and index 1 as ownerid.
                gatask.execute(mContext.fateId,mContext.ownerId);
                break;
            case R.id.btn_goToConcern: //前往观注
                mContext.concernYuanFriend();
                break;
            case R.id.btn_cancelConcern:
                //取消观注
                mContext.cancelConcern();
                break;
            case R.id.btn_goToChat:
                mContext.startChatActivity();
                break;
        }
    }

    public void setFriendInfo(UserInfo info) {
        friendInfo = info;
    }

    /**
     * Takes sender id, receiver id and bag type as params 0 to 2; with fewer than three arguments
     * doInBackground throws on the array index.
     */
    static class SendTransLinkdiscTask extends AsyncTask<String,String,String>{
        private OnResponseListener<String> listener;

        public SendTransLinkdiscTask(){}

        public void setListener(OnResponseListener<String> listener){
            this.listener = listener;
        }

        public interface OnResponseListener<T> {
            void onResponse(T response);
        }

        private String res;
        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("senderid715sf",params[0]);
            param.put("receiveid715sf",params[1]);
            param.put("bagtype715sf",params[2]);

            String jsonStr = InterfaceUtils.submitPostData(param, "utf-8", sendTransLinkdiscUrl);
            JSONObject object = InterfaceUtils.parseEasyJson(jsonStr);
            try{
                // A missing "res" key is only printed, and res keeps its earlier value, which is
                // null on a fresh task, so the listener then receives null.
                res = object.getString("res");
            }catch(Exception e){
                e.printStackTrace();
            }
            return res;
        }
        @Override
        protected void onPostExecute(String res){
            super.onPostExecute(res);
            // Runs on the UI thread after doInBackground; without a listener the result is
            // dropped.
            if (listener != null) {
                listener.onResponse(res);
            }
        }
    }

    static class GetSeeAdvTimeTask extends AsyncTask<String,String,String>{
        private OnResponseListener<String> listener;

        public GetSeeAdvTimeTask(){}

        public void setListener(OnResponseListener<String> listener){
            this.listener = listener;
        }

        public interface OnResponseListener<T> {
            void onResponse(T response);
        }

        private String res;
        @Override
        protected String doInBackground(String... params) {
            Map<String,String> param = new HashMap<>();
            param.put("fateid",params[0]);
            param.put("ownerid",params[1]);
            String jsonStr =InterfaceUtils.submitPostData(param,"utf-8",getSeeAdvTimeUrl);
            JSONObject resJson = InterfaceUtils.parseEasyJson(jsonStr);
            try{
                res = resJson.getString("res");
                // Read only after res succeeds, so a failure on either key sets res to null and
                // leaves the previous list in seeadvtimes.
                seeadvtimes = resJson.getString("seeadvtimes");
            }catch(Exception e){
                e.printStackTrace();
                res = null;
            }
            return res;
        }

        @Override
        protected void onPostExecute(String res){
            super.onPostExecute(res);
            if (listener != null) {
                listener.onResponse(res);
            }
        }
    }
}
