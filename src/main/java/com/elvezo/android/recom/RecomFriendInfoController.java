/*
 * Handles clicks on the recommended-friend detail screen by sending each clicked view ID to an
 * action on the owning activity or to a new activity. Most branches start an activity with extras
 * taken from the activity's fields. The ad-view row instead runs GetSeeAdvTimeTask. That task
 * posts the activity's fateId and ownerId and stores the comma-separated answer in the shared
 * static seeadvtimes on a background thread, then shows it as a dialog list on the UI thread.
 * setFriendInfo must be called before the settings button is clicked, because that branch reads
 * friendInfo.
 */
package com.elvezo.android.recom;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.View;

import cn.jpush.im.android.api.model.UserInfo;

import com.elvezo.android.R;
import com.elvezo.android.ShowStoreLicenseActivity;
import com.elvezo.android.redbag.RedBagActivity;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.FriendSettingActivity;

import org.json.JSONObject;

import tools.InterfaceUtils;

public class RecomFriendInfoController implements View.OnClickListener {

    private RecomFriendInfoActivity mContext;

    private static String sendTransLinkdiscUrl = "https://app-server.example/fate-treasure/fate/translink/sendtl.action";

    /**
     * Set only through setFriendInfo and read only by the settings-button branch of onClick.
     */
    private UserInfo friendInfo;

    private static String getSeeAdvTimeUrl="https://app-server.example/fate-treasure/fate/resu/getseeadvtime.action";
    private  static  String picRoot= "https://app-server.example/fate-treasure/";

    /**
     * Written by GetSeeAdvTimeTask.doInBackground on a worker thread and read by its listener in
     * onPostExecute on the UI thread, and AsyncTask makes the write visible to that read. Because
     * it is static, every controller shares it and it holds the most recent response.
     */
    private static String seeadvtimes = "";

    public RecomFriendInfoController(RecomFriendInfoView friendInfoView, RecomFriendInfoActivity context) {
        mContext = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_btn:
                mContext.finish();
                break;
            case R.id.btn_addto_local:
                mContext.addtoLocal();
                break;
            case R.id.btn_addto_store:
                mContext.addtoStore();
                break;
            case R.id.jmui_commit_btn:
                // Passes the friend's user name and note name to the settings screen, so
                // friendInfo must be non-null by the time this runs.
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
                rbintent.putExtra("fateid", mContext.fateId);
                mContext.startActivity(rbintent);
                break;
            case R.id.rl_store_license:
                Intent licintent=new Intent();
                // Both URLs are built by putting the server root in front of paths kept in static
                // fields of the activity, e.g. a licence path "lic/a.jpg" becomes picRoot +
                // "lic/a.jpg".
                licintent.putExtra("storelicense",picRoot+RecomFriendInfoActivity.licence);
                licintent.putExtra("storepic",picRoot+RecomFriendInfoActivity.storepic);
                licintent.setClass(mContext, ShowStoreLicenseActivity.class);
                mContext.startActivity(licintent);
                break;
            case R.id.rl_seeAdvCount:
                // Each click builds a new task, because an AsyncTask instance can execute only
                // once.
                GetSeeAdvTimeTask gatask=new GetSeeAdvTimeTask();
                gatask.setListener(new GetSeeAdvTimeTask.OnResponseListener<String>() {
                    @Override
                    public void onResponse(String res) {
                        // A null result means reading the reply threw, so no dialog is shown.
                        if (res == null) {
                            return;
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        // Each comma-separated entry becomes one dialog row, e.g. "3,7,12" gives
                        // three rows.
                        String[] items =seeadvtimes.split(",");
                        builder.setItems(items, new DialogInterface.OnClickListener()
                        {
                            // The rows are for display only, and picking one just closes the
                            // dialog.
                            public void onClick(DialogInterface paramDialogInterface, int paramInt)
                            {
                            }
                        });
                        builder.show();
                    }
                });
                // params[0] is sent as fateid and params[1] as ownerid.
                gatask.execute(mContext.fateId,mContext.ownerId);
                break;
            default:
                break;
        }
    }

    public void setFriendInfo(UserInfo info) {
        friendInfo = info;
    }

    /**
     * Posts sender, receiver and bag type (params 0, 1 and 2, in that order) to the send URL and
     * hands the returned "res" string to the listener on the UI thread.
     */
    static class SendTransLinkdiscTask extends AsyncTask<String, String, String>
    {
        private SendTransLinkdiscTask.OnResponseListener<String> listener;

        public void setListener(SendTransLinkdiscTask.OnResponseListener<String> listener)
        {
            this.listener = listener;
        }

        private String res;

        @Override
        protected String doInBackground(String... params) {

            Map<String,String> param=new HashMap<>();
            param.put("senderid715sf",params[0]);
            param.put("receiveid715sf",params[1]);
            param.put("bagtype715sf",params[2]);
            String jsonStr=InterfaceUtils.submitPostData(param,"utf-8",sendTransLinkdiscUrl);
            JSONObject object=InterfaceUtils.parseEasyJson(jsonStr);
            // If the parsed object is null or has no "res", the exception is caught and res keeps
            // its previous value, which is null for a new instance.
            try {
                res=object.getString("res");
            } catch (Exception e) {
                e.printStackTrace();
            }


            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);

            // With no listener set, the result is dropped.
            if (listener != null)
            {
                listener.onResponse(res);
            }
        }

        public static interface OnResponseListener<T>
        {
            void onResponse(T res);
        }
    }


    /**
     * Follows the same request-and-deliver pattern as SendTransLinkdiscTask, but also copies
     * "seeadvtimes" into the controller's static field.
     */
    static class GetSeeAdvTimeTask extends AsyncTask<String, String, String>
    {
        private GetSeeAdvTimeTask.OnResponseListener<String> listener;

        public void setListener(GetSeeAdvTimeTask.OnResponseListener<String> listener)
        {
            this.listener = listener;
        }


        private String res;

        @Override
        protected String doInBackground(String... params) {

            Map<String,String> param=new HashMap<>();
            param.put("fateid",params[0]);
            param.put("ownerid",params[1]);
            String jsonStr=InterfaceUtils.submitPostData(param,"utf-8",getSeeAdvTimeUrl);
            JSONObject resJson=InterfaceUtils.parseEasyJson(jsonStr);
            try {
                // res is read before seeadvtimes, so a missing seeadvtimes key still sets res to
                // null in the catch and the listener skips the dialog.
                res=resJson.getString("res");
                seeadvtimes=resJson.getString("seeadvtimes");
            } catch (Exception e) {
                e.printStackTrace();
                res = null;
            }

           return res;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);

            if (listener != null)
            {
                listener.onResponse(res);
            }
        }

        public static interface OnResponseListener<T>
        {
            void onResponse(T res);
        }
    }

}
