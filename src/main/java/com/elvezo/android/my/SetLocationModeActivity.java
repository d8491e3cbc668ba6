/*
 * Shows a switch for the precise-location mode (the screen title), loads its current value from
 * the server when the screen opens, and records each change both locally under "locmode" in the
 * "userInfo" preferences and on the server. initView starts a GetLocationModeTask, which posts the
 * stored ybid in the background and passes the parsed mode back on the main thread to set the
 * switch. The switch's change listener starts a SetLocationModeTask with "1" or "0". The
 * applyingLoadedMode flag is shared between those two callbacks so that applying the loaded value
 * does not trigger a write.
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

public class SetLocationModeActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mRl_myself;
    private RelativeLayout mRl_help_self;

    private SharedPreferences preferences;
    /**
     * Static, so every instance of this activity shares the editor created by the most recent
     * onCreate; each write below commits through it synchronously.
     */
    private static SharedPreferences.Editor editor;
    /**
     * Read once in onCreate; if the preference is absent this holds the empty default, and that
     * value is what both tasks post.
     */
    private String ybid;

    private Switch mSwitch_location_mode;
    /**
     * True only while the loaded server value is being applied to the switch; the change listener
     * reads it to skip sending that value back.
     */
    private boolean applyingLoadedMode = false;

    private static String setLocModeUrl = "https://www.app-host.example/fate-treasure/fate/resu/setlocmode.action";
    private static String getLocModeUrl = "https://www.app-host.example/fate-treasure/fate/resu/getlocmode.action";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setlocationmode);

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
        initTitle(true, true, "精确定位模式", "", false, "");
        mRl_myself = findViewById(R.id.rl_bindInvitecode);
        mRl_help_self = findViewById(R.id.rl_help_qa);
        mSwitch_location_mode = findViewById(R.id.location_mode_switch);

        // 获取初始设置
        GetLocationModeTask getLoc = new GetLocationModeTask();
        getLoc.setListener(new GetLocationModeTask.OnResponseListener<String>() {
            @Override
            public void onResponse(String res) {
                applyingLoadedMode = true;
                // Only the exact string "0" unchecks the switch; any other result, such as "1",
                // checks it. Because the load task falls back to "0" when it cannot read the
                // reply, a failed load shows the mode as off.
                if ("0".equals(res)) { // 0表示关闭
                    mSwitch_location_mode.setChecked(false);
                } else {
                    mSwitch_location_mode.setChecked(true);
                }
                applyingLoadedMode = false;
            }
        });
        // This result arrives on the main thread after the change listener below is attached. So
        // when setChecked here changes the switch state, it also fires that listener, which returns
        // early while the loaded value is being applied.
        getLoc.execute(ybid);


        mSwitch_location_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) { //1 开启
                if (applyingLoadedMode) {
                    return;
                }
                if (isChecked) {

                    SetLocationModeTask setLoc = new SetLocationModeTask();
                    setLoc.setListener(new SetLocationModeTask.OnResponseListener<String>() {
                        @Override
                        public void onResponse(String res) {
                        }
                    });

                    // The local value is committed before the request starts, so the preference
                    // matches the switch even if the POST fails. The reply goes to an empty
                    // listener, and nothing acts on it.
                    editor.putString("locmode", "1");
                    editor.commit();
                    setLoc.execute(ybid, "1");

                } else { //0 关闭

                    SetLocationModeTask setLoc = new SetLocationModeTask();
                    setLoc.setListener(new SetLocationModeTask.OnResponseListener<String>() {
                        @Override
                        public void onResponse(String res) {
                        }
                    });

                    editor.putString("locmode", "0");
                    editor.commit();
                    setLoc.execute(ybid, "0");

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
     * Posts ybid (params[0]) and the mode (params[1]) to setLocModeUrl off the main thread, then
     * hands the raw response to the listener on the main thread. Callers must pass both arguments,
     * or doInBackground throws ArrayIndexOutOfBoundsException.
     */
    static class SetLocationModeTask extends AsyncTask<String, String, String> {

        private String res;
        private SetLocationModeTask.OnResponseListener<String> listener;

        public SetLocationModeTask() {
        }

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }

        public void setListener(SetLocationModeTask.OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            // 设置定位模式
            Map<String, String> setLocParam = new HashMap<>();
            setLocParam.put("ybid", params[0]);
            setLocParam.put("locmode", params[1]);
            String res = InterfaceUtils.submitPostData(setLocParam, "utf-8", setLocModeUrl);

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
     * Fetches the mode for one ybid by posting it to getLocModeUrl. The background step extracts
     * only the "locmode" field from the JSON reply, so the listener receives that field rather
     * than the raw response.
     */
    static class GetLocationModeTask extends AsyncTask<String, String, String> {

        private String res;
        private GetLocationModeTask.OnResponseListener<String> listener;

        public GetLocationModeTask() {
        }

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }

        public void setListener(GetLocationModeTask.OnResponseListener<String> listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {


            // 获取定位模式
            Map<String, String> getLocParam = new HashMap<>();
            getLocParam.put("ybid", params[0]);
            String res = InterfaceUtils.submitPostData(getLocParam, "utf-8", getLocModeUrl);
            // Kept as the result if parseEasyJson or getString throws; the exception is printed
            // and "0" is returned.
            String locmode = "0";
            try {
                locmode = InterfaceUtils.parseEasyJson(res).getString("locmode");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return locmode;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (listener != null) {
                listener.onResponse(res);
            }
        }
    }

}
