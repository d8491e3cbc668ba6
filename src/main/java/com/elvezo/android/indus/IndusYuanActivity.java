/*
 * Shows an industry picker screen and opens a detail screen for the chosen industry. onCreate
 * loads the layout, reads the "ybid" value from the "userInfo" preferences into a static field,
 * sets up the title bar, then wires the picker row. Tapping the row reads the industry names with
 * XmlParserUtil and shows a SelectAddressDialog, passing this activity as its
 * SelectAddressInterface. Of the interface callbacks, only setIndus has a body: it shows the
 * choice and starts IndusDetailActivity. The nested GetMyYuanFriendTask posts an id to a server on
 * a background thread and hands the parsed friend list to a listener on the UI thread.
 */
package com.elvezo.android.indus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;

import com.alibaba.fastjson.JSON;
import com.elvezo.android.NoSlidingViewPager;
import com.elvezo.android.R;
import com.elvezo.android.yuan.YuanFriend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.citychoose.view.SelectAddressDialog;
import jiguang.chat.utils.citychoose.view.myinterface.SelectAddressInterface;

import org.json.JSONObject;

import tools.InterfaceUtils;
import tools.XmlParserUtil;

public class IndusYuanActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, SelectAddressInterface, View.OnClickListener {
    private ImageButton mReturn_btn;
    private TextView mJmui_title_left;
    private TextView mJmui_title_tv;
    private TextView mJmui_commit_tv;
    private RelativeLayout mRl_indusChoose;
    private TextView mTv_indus;
    private NoSlidingViewPager viewPager;

    private SelectAddressDialog dialog;
    private UserInfo mMyInfo;

    /**
     * Static, so all instances share one reference; each onCreate reassigns it.
     */
    static  private SharedPreferences sp;
    /**
     * Filled from the "ybid" key in onCreate, or "" when the key is absent.
     */
    static  private String fateid;
    /**
     * Static so the static nested task can read it without holding a reference to an activity.
     */
    static private String getYfsUrl = "https://app.example/fate-treasure/fate/yuan/gyf.action";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indus);
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        fateid = sp.getString("ybid", "");
        // initView must run before initListener, because initListener uses mRl_indusChoose, which
        // initView finds; in the other order it would be null.
        initView();
        initListener();
    }

    private void initView() {
        initTitle(true, true, "行业有缘", "", false, "");
        // The logged-in user's info is kept to pass to the industry dialog on each tap.
        mMyInfo = JMessageClient.getMyInfo();
        mRl_indusChoose = findViewById(R.id.rl_indusChoose);
        mTv_indus = findViewById(R.id.tv_indus);
    }

    /**
     * Both the back button and the left text finish the activity, but each is shown and wired only
     * when its flag is true. The centre title is set even when it is empty.
     */
    public void initTitle(boolean returnBtn, boolean titleLeftDesc, String titleLeft, String title, boolean save, String desc) {
        mReturn_btn = (ImageButton) findViewById(R.id.return_btn);
        mJmui_title_left = (TextView) findViewById(R.id.jmui_title_left);
        mJmui_title_tv = (TextView) findViewById(R.id.jmui_title_tv);
        mJmui_commit_tv = (TextView) findViewById(R.id.jmui_commit_tv);
        //设置左侧按钮
        if (returnBtn) {
            mReturn_btn.setVisibility(View.VISIBLE);
            mReturn_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IndusYuanActivity.this.finish();
                }
            });
        }
        //设置文字按钮
        if (titleLeftDesc) {
            mJmui_title_left.setVisibility(View.VISIBLE);
            mJmui_title_left.setText(titleLeft);
            mJmui_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IndusYuanActivity.this.finish();
                }
            });
        }
        // This runs unconditionally, so an empty title clears any text from the layout.
        mJmui_title_tv.setText(title);
    }

    private void initListener() {
        mRl_indusChoose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_indusChoose:
                XmlParserUtil parser = new XmlParserUtil();
                // The dialog is rebuilt on every tap from a fresh read of the industry list, so
                // the list is not cached between taps.
                final String[] indus = parser.getIndus(this);
                dialog = new SelectAddressDialog(IndusYuanActivity.this, this, 1, indus, mMyInfo, "selectIndus");
                dialog.showDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab index is used directly as the pager page index, so tabs and pages must be in the
        // same order.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * These callbacks are required by SelectAddressInterface and do nothing on this screen.
     */
    @Override
    public void setAreaString(String s) {

    }

    @Override
    public void setTime(String s) {

    }

    @Override
    public void setGender(String s) {

    }

    @Override
    public void setDistance(String s) {

    }

    @Override
    public void setAge(String s) {

    }

    /**
     * The label is updated and the detail screen is started in the same call. For example,
     * choosing industry X starts IndusDetailActivity with the extras indus=X and ct=indus.
     */
    @Override
    public void setIndus(String indus) {
        mTv_indus.setText(indus);
        Intent intent = new Intent(this, IndusDetailActivity.class);
        intent.putExtra("indus", indus);
        intent.putExtra("ct","indus");
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /* 当用户交友流选择行业后,获取相关联的所有有缘列表* */
    static class GetMyYuanFriendTask extends AsyncTask<String, String, List<YuanFriend>> {
        public interface OnResponseListener<T> {
            void onResponse(T result);
        }

        private OnResponseListener<List<YuanFriend>> listener;
        /**
         * This stays null unless parsing succeeds, so the task delivers null on a network or parse
         * error or when "yfs" is empty.
         */
        private List<YuanFriend> yfs;

        public GetMyYuanFriendTask() {
        }

        public void setListener(OnResponseListener<List<YuanFriend>> listener) {
            this.listener = listener;
        }

        /**
         * Callers must pass at least one argument; strings[0] is sent as the only POST parameter.
         */
        @Override
        protected List<YuanFriend> doInBackground(String... strings) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("ybid0429039", strings[0]);
            String jsonStr = InterfaceUtils.submitPostData(param, "utf-8", IndusYuanActivity.getYfsUrl);
            JSONObject resJson = InterfaceUtils.parseEasyJson(jsonStr);
            String yfsall = "";
            try {
                // org.json's getString throws when a key is missing. A response without "res"
                // therefore skips reading "yfs", and the exception is caught below.
                resJson.getString("res");
                yfsall = resJson.getString("yfs");
                // An empty "yfs" string is not parsed, so the result stays null rather than
                // becoming an empty list.
                if (!StringUtil.isEmpty(yfsall)) {
                    // fastjson maps each element of the JSON array to a YuanFriend.
                    yfs = JSON.parseArray(yfsall, YuanFriend.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return yfs;
        }

        @Override
        protected void onPostExecute(List<YuanFriend> result) {
            // This runs on the UI thread, so the listener can touch views; with no listener set,
            // the result is dropped.
            super.onPostExecute(result);
            if (listener != null) {
                listener.onResponse(result);
            }
        }
    }
}
