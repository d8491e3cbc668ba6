/*
 * Shows a switch for the personal status setting (the screen title), loads its current value from
 * the server when the screen opens, and records each change both locally under "single" in the
 * "userInfo" preferences and on the server. GetMemStatusTask posts the stored ybid in the
 * background and returns the "ms" field of the reply, which the main-thread listener turns into
 * the switch state. The switch's change listener starts a SetMemStatusTask with "1" or "0". The
 * two tasks send the id under different parameter names.
 */
package com.elvezo.android.my;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.elvezo.android.R;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;

import tools.InterfaceUtils;

public class SetMemStatusActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mRl_myself;
    private RelativeLayout mRl_help_self;

    private SharedPreferences preferences;
    /**
     * Static, so every instance of this activity shares the editor created by the most recent
     * onCreate; each write below commits through it synchronously.
     */
    private static SharedPreferences.Editor editor;
    private String ybid;

    private Switch mSwitch_mem_status;

    private static String setMemStatusUrl = "https://www.app-host.example/fate-treasure/fate/resu/setmemstatus.action";
    private static String getMemStatusUrl = "https://www.app-host.example/fate-treasure/fate/resu/getmemstatus.action";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setmemstatus);

        // Must run before initView, because initView passes ybid to the load task and the switch
        // listener writes through editor.
        preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        editor = preferences.edit();
        ybid = preferences.getString("ybid", "");


        initView();
        initListener();
    }


    private void initListener() {


    }

    private void initView() {
        initTitle(true, true, "个人状态设置", "", false, "");
        mRl_myself = findViewById(R.id.rl_bindInvitecode);
        mRl_help_self = findViewById(R.id.rl_help_qa);
        mSwitch_mem_status = findViewById(R.id.mem_status_switch);

        // 获取初始设置
        GetMemStatusTask getMs = new GetMemStatusTask();
        getMs.setListener(new GetMemStatusTask.OnResponseListener<String>() {
            @Override
            public void onResponse(String res) {
                // Only the exact string "0" unchecks the switch; any other value, such as "1",
                // checks it. Because the load task returns "0" when it cannot read the reply, a
                // failed load shows the status as off.
                if ("0".equals(res)) { // 0表示关闭
                    mSwitch_mem_status.setChecked(false);
                } else {
                    mSwitch_mem_status.setChecked(true);
                }
            }
        });
        getMs.execute(ybid);


        mSwitch_mem_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { //1 开启
                if (isChecked) {

                    SetMemStatusTask setMs = new SetMemStatusTask();
                    setMs.setListener(new SetMemStatusTask.OnResponseListener<String>() {
                        @Override
                        public void onResponse(String res) {
                        }
                    });

                    // The local "single" value is committed before the request starts, so it
                    // matches the switch even if the POST fails. The reply goes to an empty
                    // listener, and nothing acts on it.
                    editor.putString("single", "1");
                    editor.commit();
                    setMs.execute(ybid, "1");

                } else { //0 关闭

                    SetMemStatusTask setMs = new SetMemStatusTask();
                    setMs.setListener(new SetMemStatusTask.OnResponseListener<String>() {
                        @Override
                        public void onResponse(String res) {
                        }
                    });

                    editor.putString("single", "0");
                    editor.commit();
                    setMs.execute(ybid, "0");

                }
            }
        });






    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

        }


    }

    /**
     * Posts ybid (params[0]) and the status (params[1]) to setMemStatusUrl off the main thread,
     * then passes the raw response to the listener on the main thread. Both arguments are
     * required, or doInBackground throws ArrayIndexOutOfBoundsException.
     */
    static class SetMemStatusTask extends AsyncTask<String, String, String> {

        private String res;
        private SetMemStatusTask.OnResponseListener<String> listener;

        public SetMemStatusTask() {
        }

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }

        public void setListener(SetMemStatusTask.OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            // 设置个人状态
            Map<String, String> setMsParam = new HashMap<>();
            // The id goes under "ybidsig807" here but under "ybidgsin808" in GetMemStatusTask, so
            // each task's key names stay specific to that task.
            setMsParam.put("ybidsig807", params[0]);
            setMsParam.put("mssig807", params[1]);
            String res = InterfaceUtils.submitPostData(setMsParam, "utf-8", setMemStatusUrl);

            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // The listener is optional; without one the response is dropped.
            if (listener != null) {
                listener.onResponse(res);
            }
        }
    }



    /**
     * Fetches the status for one ybid by posting it to getMemStatusUrl. The background step reads
     * only the "ms" field of the JSON reply, so the listener receives that field, not the raw
     * response.
     */
    static class GetMemStatusTask extends AsyncTask<String, String, String> {

        private String res;
        private GetMemStatusTask.OnResponseListener<String> listener;

        public GetMemStatusTask() {
        }

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }

        public void setListener(GetMemStatusTask.OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {


            // 获取个人状态
            Map<String, String> getMsParam = new HashMap<>();
            getMsParam.put("ybidgsin808", params[0]);
            String res = InterfaceUtils.submitPostData(getMsParam, "utf-8", getMemStatusUrl);
            // Kept as the result if parseEasyJson or getString throws; the exception is printed
            // and "0" is returned.
            String single = "0";
            try {
                single = InterfaceUtils.parseEasyJson(res).getString("ms");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return single;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // Runs on the main thread, which is why the listener in initView can update the switch
            // directly.
            if (listener != null) {
                listener.onResponse(res);
            }
        }
    }

}
