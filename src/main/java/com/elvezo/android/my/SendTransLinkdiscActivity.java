/*
 * Hosts one list fragment in a non-swiping pager and, when the commit text in the title bar is
 * tapped, sends red packets of the type given by the launching intent to the chosen recipients.
 * The recipients come from the static id map of the fragment's list controller. onClick compares
 * the map's size with the packet count from the intent and shows a notice dialog when nothing is
 * chosen or there are too few packets. Otherwise it runs a background task that posts the sender
 * id, the comma-joined recipient ids, the type and the count. The task hands the server's res
 * string back on the main thread, where a dialog shows a message for it and, on confirm, returns a
 * result to the caller and finishes.
 */
package com.elvezo.android.my;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvezo.android.AreaFateFragment;
import com.elvezo.android.AreaFateViewPagerAdapter;
import com.elvezo.android.NoSlidingViewPager;
import com.elvezo.android.R;
import com.elvezo.android.discount.DiscountActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tools.InterfaceUtils;

import uitls.ShowDialog;

public class SendTransLinkdiscActivity extends AppCompatActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener, AreaFateFragment.OnFragmentInteractionListener {

    /**
     * Holds one empty title, matching the single fragment that viewInit adds to fragments.
     */
    private String[] titles = {""};
    private List<Fragment> fragments = new ArrayList<>();
    private AreaFateViewPagerAdapter areaFatePagerAdapter;
    /**
     * Read once in onCreate; the sender id defaults to an empty string when the preference is
     * unset, and it is sent as the first task parameter.
     */
    private static SharedPreferences preferences;
    private static String ybid;

    private NoSlidingViewPager viewPager;

    /**
     * 发红包类型 trans 转赠 linkdisc 连券
     */
    private static String sendtype;
    /**
     * 红包的个数
     */
    private static String bagscount;

    /**
     * Endpoint for the send request; it is static so the static nested task can read it without an
     * activity reference.
     */
    private static String sendTransLinkdiscToFateFriendsUrl = "https://www.app.example/fate-treasure/fate/translink/sendtdtofs.action";
    /**
     * The only page in the pager; its controller holds the selection that onClick reads.
     */
    private SendTransLinkdiscListFragment yuanFriends;

    //是否已经请求了权限
    private boolean isPermissionRequested;

    /**
     * Loads the sender id and both intent extras before building the views; onClick later reads
     * all three.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendtranslinkdisc);
        preferences = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        ybid = preferences.getString("ybid", "");
        // Both extras come from the launching intent. bagscount is null when its fetch failed,
        // which counts as no packets.
        sendtype = getIntent().getStringExtra("sendtype");
        bagscount = getIntent().getStringExtra("bagscount");
        viewInit();
    }

    /**
     * Sets up the title bar first, because that call assigns mJmui_commit_tv, which the next lines
     * give this activity as click listener. The fragment is created only when not already set, and
     * the adapter is attached only when the layout contains the pager view.
     */
    private void viewInit() {
        initTitleWithLink(true, true, "群发红包", "", true, "发送");
        viewPager = (NoSlidingViewPager) findViewById(R.id.sendtranslinkdisc_viewpager);
        mJmui_commit_tv.setOnClickListener(this);
        if (yuanFriends == null) {
            yuanFriends = new SendTransLinkdiscListFragment();
        }
        fragments.add(yuanFriends);
        areaFatePagerAdapter = new AreaFateViewPagerAdapter(getSupportFragmentManager(), titles, fragments);
        if (viewPager != null){
            viewPager.setAdapter(areaFatePagerAdapter);
        }
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.jmui_commit_tv:
                // The controller exposes the static selection map, whose keys and values are both
                // friend fateids, so its size is the number of distinct recipients.
                SendTransLinkdiscListController yuanFriendListController = yuanFriends.yuanFriendListController;
                Map<String,String> sendMap = yuanFriendListController.idMap;
                // One packet is needed per recipient; havebags is the count passed in by the
                // caller.
                final int needbags = sendMap.size();
                final int havebags = bagscount == null ? 0 : Integer.valueOf(bagscount);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // There are three outcomes: no recipient shows a notice and stops, more recipients
                // than packets shows a type-specific notice and stops, and anything else sends.
                // For example, with 3 packets and 5 chosen friends, 5 > 3, so nothing is sent.
                if (needbags==0){
                    ShowDialog showDialog = new ShowDialog();
                    showDialog.showConfirm(this, "温馨提示", "您还没有选择要给谁发红包", new ShowDialog.OnBottomClickListener() {
                        @Override
                        public void positive() {
                        }

                        @Override
                        public void negative() {
                        }
                    });
                    return;
                }
                else if (needbags>havebags){
                    // 红包不够接收者均分
                    if ("trans".equals(sendtype)){
                        ShowDialog showDialog = new ShowDialog();
                        showDialog.showConfirm(this, "温馨提示", havebags+"个转赠红包可不够"+needbags+"个人分，推荐好友赢取更多转赠红包，还能大家一起抢现金红包哦", new ShowDialog.OnBottomClickListener() {
                            @Override
                            public void positive() {
                            }

                            @Override
                            public void negative() {
                            }
                        });
                    }
                    // For linkdisc, confirming the notice opens DiscountActivity; for trans, both
                    // buttons only close the dialog. Any other type shows no dialog but still
                    // returns without sending.
                    if ("linkdisc".equals(sendtype)){
                        ShowDialog showDialog = new ShowDialog();
                        showDialog.showConfirm(this, "温馨提示", havebags+"个连券红包可不够"+needbags+"个人分，不如去缘份券逛逛，不但可以享受超值活动，更能赢得大额返现红包和更多连券红包哦", new ShowDialog.OnBottomClickListener() {
                            @Override
                            public void positive() {
                                Intent intent = new Intent(SendTransLinkdiscActivity.this, DiscountActivity.class);
                                startActivity(intent);
                            }

                            @Override
                            public void negative() {
                            }
                        });
                    }
                    return;
                }
                // Each id is followed by a comma, so ids a and b become "a,b,". HashMap order is
                // unspecified, so the order of ids can vary between sends.
                StringBuffer ids = new StringBuffer();
                for(Object fateid:sendMap.values()){
                    ids.append(fateid.toString()).append(",");
                }
                // A new task is created on every tap, because an AsyncTask instance can be
                // executed only once.
                SendTransLinkdiscTask sendTask = new SendTransLinkdiscTask();
                sendTask.setListener(new SendTransLinkdiscTask.OnResponseListener<String>() {
                    @Override
                    public void onResponse(final String res) {
                        // res is null when no readable res came back; that falls to the last
                        // branch and shows the generic busy message.
                        String tipinfo;
                        // 各种返回数据处理
                        if ("success".equals(res)){
                            tipinfo = "红包发出去啦，提醒朋友们快来领取吧";
                        } else if ("noreceiver".equals(res)){
                            tipinfo = "没找到红包接收者";
                        } else if ("notenough".equals(res)){
                            tipinfo = "红包不够发了哦";
                        } else {
                            tipinfo = "缘宝君有点忙，请稍后再试试吧";
                        }
                        ShowDialog showDialog = new ShowDialog();
                        showDialog.showConfirm(SendTransLinkdiscActivity.this, "温馨提示", tipinfo, new ShowDialog.OnBottomClickListener() {
                            @Override
                            public void positive() {
                                // Clears the static selection so the next screen starts empty. The
                                // result reports the sendtype and the bags left after a successful
                                // send, with result code 1.
                                yuanFriends.yuanFriendListController.idMap.clear();
                                Intent intent = new Intent();
                                intent.putExtra("sendtype",sendtype);
                                // For example, with 5 packets and 3 recipients a successful send
                                // reports "2"; any other reply passes the original extra back
                                // unchanged.
                                intent.putExtra("bagscount","success".equals(res) ? String.valueOf(havebags - needbags) : bagscount);
                                setResult(1,intent);
                                finish();
                            }

                            @Override
                            public void negative() {
                            }
                        });
                    }
                });
                // The argument order must match the indexes read in doInBackground: sender id,
                // joined ids, type, then count.
                sendTask.execute(ybid,ids.toString(), sendtype, String.valueOf(needbags));
                break;
        }
    }

    private TextView mJmui_title_left, mJmui_title_tv, mJmui_commit_tv;
    private ImageButton mReturn_btn;

    /**
     * 初始化标题栏的链接
     */
    public void initTitleWithLink(boolean returnBtn, boolean titleLeftDesc, String titleLeft, String title, boolean save, String desc) {
        // All four title views are looked up before the flags are checked, so mJmui_commit_tv is
        // assigned even when save is false. Each flag only shows and fills its view and never
        // hides it.
        mReturn_btn = (ImageButton) findViewById(R.id.return_btn);
        mJmui_title_left = (TextView) findViewById(R.id.jmui_title_left);
        mJmui_title_tv = (TextView) findViewById(R.id.jmui_title_tv);
        mJmui_commit_tv = (TextView) findViewById(R.id.jmui_commit_tv);

        // The back button and the left title text both finish with transition 0,0, which closes
        // the screen without an exit animation.
        if (returnBtn) {
            mReturn_btn.setVisibility(View.VISIBLE);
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
            mJmui_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(0,0);
                }
            });
        }

        mJmui_title_tv.setText(title);

        if (save) {
            mJmui_commit_tv.setVisibility(View.VISIBLE);
            mJmui_commit_tv.setText(desc);
        }
    }

    /**
     * These tab and fragment callbacks are required by the implemented interfaces and do nothing
     * here.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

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

    /**
     * Because the class is static, it holds no implicit reference to the activity; the result
     * reaches the activity only through the listener, which must be set before execute.
     */
    static class SendTransLinkdiscTask extends AsyncTask<String, String, String> {
        /**
         * Stays null when the reply has no readable res, and that null is what doInBackground
         * returns.
         */
        private String res;

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }

        private OnResponseListener<String> listener;

        public void setListener(OnResponseListener<String> listener) {
            this.listener = listener;
        }

        public SendTransLinkdiscTask(){
        }

        /**
         * Runs off the main thread; strings must hold the four values in the order used at the
         * execute call, and the map keys are sent exactly as written.
         */
        @Override
        protected String doInBackground(String... strings) {
            Map<String,String> param = new HashMap<>();
            param.put("senderid726sd",strings[0]);
            param.put("receiverids726sd",strings[1]);
            param.put("sendtype726sd",strings[2]);
            param.put("bagscount726sd",strings[3]);
            String jsonStr = InterfaceUtils.submitPostData(param,"utf-8",sendTransLinkdiscToFateFriendsUrl);
            JSONObject object = InterfaceUtils.parseEasyJson(jsonStr);
            // Any failure while reading res, including a null parsed object, is caught and logged,
            // which leaves res null.
            try {
                res = object.getString("res");
            } catch (Exception e){
                e.printStackTrace();
            }
            return res;
        }

        /**
         * Runs on the main thread, so the listener may show dialogs; when no listener is set, the
         * result is dropped.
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
     * 主动请求权限
     */
    private void requestPermission() {
        // Asks only on Android 6.0 and later, where runtime permissions exist, and at most once
        // per activity instance. Only permissions not yet granted are requested, with request code
        // 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (isPermissionRequested == false)) {
            isPermissionRequested = true;
            ArrayList<String> permissionsList = new ArrayList<>();
            String[] permissions = {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                    Manifest.permission.READ_PHONE_STATE};

            for (String perm : permissions) {
                if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(perm)) {
                    permissionsList.add(perm);
                }
            }
            if (!permissionsList.isEmpty()) {
                String[] strings = new String[permissionsList.size()];
                requestPermissions(permissionsList.toArray(strings), 0);
            }
        }
    }


}
