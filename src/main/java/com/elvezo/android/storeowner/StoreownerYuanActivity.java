/*
 * Hosts the store-owner screen: a title bar, an industry picker and a tab bar over a non-swiping
 * pager of four fragments (map, matching owners, my follows, followers). onCreate loads the user
 * id from preferences and builds the views in viewInit, where the tab listener and
 * setupWithViewPager keep tabs and pages in step. A click on the industry row opens
 * SelectAddressDialog, whose setIndus callback starts StoreownerIndusDetailActivity. A click on
 * the search row runs GetMyYuanFriendTask in the background and passes its result to
 * SearchFateFriendActivity. Both clicks send users without a stored id to CheckLogin, and
 * onDestroy releases the map fragment's location client and map view.
 */
package com.elvezo.android.storeowner;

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
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;

import com.alibaba.fastjson.JSON;
import com.elvezo.android.AreaFateFragment;
import com.elvezo.android.AreaFateViewPagerAdapter;
import com.elvezo.android.CheckLogin;
import com.elvezo.android.NoSlidingViewPager;
import com.elvezo.android.R;
import com.elvezo.android.ViewPagerScroller;
import com.elvezo.android.yuan.FocusMeListFragment;
import com.elvezo.android.yuan.MyFocusListFragment;
import com.elvezo.android.yuan.SearchFateFriendActivity;
import com.elvezo.android.yuan.YuanFriend;
import com.elvezo.android.yuan.YuanFriendListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.citychoose.view.SelectAddressDialog;
import jiguang.chat.utils.citychoose.view.myinterface.SelectAddressInterface;

import org.json.JSONObject;

import tools.InterfaceUtils;
import tools.XmlParserUtil;

public class StoreownerYuanActivity extends AppCompatActivity implements View.OnClickListener, SelectAddressInterface,TabLayout.OnTabSelectedListener,AreaFateFragment.OnFragmentInteractionListener {

    /**
     * The layout has two tab bars and two pagers; viewInit hides the first pair and works only
     * with the second.
     */
    private TabLayout mTl_topbar;
    private NoSlidingViewPager mNsv_fate_viewpager;
    private TabLayout mTl_topbar2;
    private NoSlidingViewPager mNsv_fate_viewpager2;
    LinearLayout mSearch;
    private ImageButton mReturn_btn;
    private TextView mJmui_title_left;
    private RelativeLayout mRl_indusChoose;
    private TextView mTv_indus;
    private TextView mJmui_title_tv;
    private TextView mJmui_commit_tv;
    private UserInfo mMyInfo;
    /**
     * The same view as mTl_topbar2, looked up again from R.id.topbar2.
     */
    private android.support.design.widget.TabLayout tabLayout;
    private NoSlidingViewPager viewPager;
    private AreaFateViewPagerAdapter areaFatePagerAdapter;
    private AreaFateFragment storeownerArea;
    private YuanFriendListFragment storeownerFriend;
    private MyFocusListFragment myfocus;
    private FocusMeListFragment focusme;
    /**
     * Endpoint that GetMyYuanFriendTask posts to.
     */
    private static String getYfsUrl = "https://www.app-server.example/fate/yuan/gyf.action";
    public List<YuanFriend> readyForSearchList;
    private View mV_line;
    private View mV_line2;
    /**
     * Tab titles; their order must match the order of the fragments added in viewInit, because the
     * adapter receives both lists.
     */
    private String[] titles = new String[]{"店主地图", "有缘店主", "我关注的", "关注我的"};
    private boolean isPermissionRequested;
    private SelectAddressDialog dialog;
    private static SharedPreferences sp;
    /**
     * Static; reloaded from "ybid" in each onCreate and empty when none is stored, which routes
     * both clicks to CheckLogin.
     */
    private static String fateid;
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_areamap);
        //获取所有绑定账户参数
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        fateid = sp.getString("ybid", "");
        viewInit();
    }

    private void viewInit() {
        // Shows the back button and the left title "店主有缘", leaves the centre title empty and
        // passes false for the commit text.
        initTitle(true, true, "店主有缘", "", false, "");
        mMyInfo = JMessageClient.getMyInfo();
        mSearch = (LinearLayout) findViewById(R.id.search_title_yuan);
        mSearch.setOnClickListener(this);
        // The search row is hidden but still has its click listener.
        mSearch.setVisibility(View.INVISIBLE);
        mRl_indusChoose = (RelativeLayout) findViewById(R.id.rl_indusChoose);
        mRl_indusChoose.setOnClickListener(this);
        mRl_indusChoose.setVisibility(View.VISIBLE);
        mTv_indus = (TextView) findViewById(R.id.tv_indus);
        mV_line = findViewById(R.id.line);
        mV_line.setVisibility(View.INVISIBLE);
        mV_line2 = findViewById(R.id.line2);
        mV_line2.setVisibility(View.VISIBLE);
        mTl_topbar = (TabLayout) findViewById(R.id.topbar);
        mTl_topbar.setVisibility(View.INVISIBLE);
        mTl_topbar2 = (TabLayout) findViewById(R.id.topbar2);
        mTl_topbar2.setVisibility(View.VISIBLE);
        mNsv_fate_viewpager = (NoSlidingViewPager) findViewById(R.id.fate_viewpager);
        mNsv_fate_viewpager.setVisibility(View.INVISIBLE);
        mNsv_fate_viewpager2 = (NoSlidingViewPager) findViewById(R.id.fate_viewpager2);
        mNsv_fate_viewpager2.setVisibility(View.VISIBLE);
        tabLayout = (android.support.design.widget.TabLayout) findViewById(R.id.topbar2);
        viewPager = (NoSlidingViewPager) findViewById(R.id.fate_viewpager2);
        // Fixed mode gives the four tabs equal width.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // setupWithViewPager at the end rebuilds the tab list from the adapter, which receives
        // this same titles array.
        for (String tab : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(tab));
        }

        // Tab selection moves the pager straight to the same index.
        tabLayout.addOnTabSelectedListener(this);
        // 店主地图
        storeownerArea = AreaFateFragment.newUserTypeInstance("s","store");
        fragments.add(storeownerArea);
        // 有缘店主
        storeownerFriend= YuanFriendListFragment.newUserTypeInstance("s","store");
        fragments.add(storeownerFriend);
        // 我关注的
        myfocus = MyFocusListFragment.newUserTypeInstance("s","store");
        fragments.add(myfocus);
        // 关注我的
        focusme=FocusMeListFragment.newUserTypeInstance("s","store");
        fragments.add(focusme);

        areaFatePagerAdapter = new AreaFateViewPagerAdapter(getSupportFragmentManager(), titles, fragments);
        viewPager.setAdapter(areaFatePagerAdapter);

        // With four pages a limit of 3 keeps every fragment alive from any position; from page 0,
        // pages 1 to 3 all stay loaded, so the map fragment is not destroyed when the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(3);

        ViewPagerScroller scroller = new ViewPagerScroller(this);
        //设置滑动速度，毫秒
        scroller.setScrollDuration(0);
        scroller.initViewPagerScroll(viewPager);

        // Called after the adapter is set so the tabs can be built from it.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Looks up the title bar views and applies only the flags that are true; the back button and
     * the left title both finish the activity, and the centre title text is set in every case.
     */
    public void initTitle(boolean return_btn_show, boolean jmui_title_left_show, String jmui_title_left,
                          String jmui_title_tv, boolean jmui_commit_tv_show, String jmui_commit_tv) {
        mReturn_btn = (ImageButton) findViewById(R.id.return_btn);
        mJmui_title_left = (TextView) findViewById(R.id.jmui_title_left);
        mJmui_title_tv = (TextView) findViewById(R.id.jmui_title_tv);
        mJmui_commit_tv = (TextView) findViewById(R.id.jmui_commit_tv);

        if (return_btn_show) {
            mReturn_btn.setVisibility(View.VISIBLE);
            mReturn_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (jmui_title_left_show) {
            mJmui_title_left.setVisibility(View.VISIBLE);
            mJmui_title_left.setText(jmui_title_left);
            mJmui_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        mJmui_title_tv.setText(jmui_title_tv);

    }

    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View v) {
        // Both cases check fateid first and open CheckLogin instead when it is empty.
        switch (v.getId()) {
            case R.id.search_title_yuan:
                if (StringUtil.isEmpty(fateid)) {
                    Intent intent = new Intent(this, CheckLogin.class);
                    startActivity(intent);
                    return;
                }
                // A new task is made on each click because an AsyncTask can run only once.
                GetMyYuanFriendTask getMyYuanFriendTask = new GetMyYuanFriendTask();
                getMyYuanFriendTask.setListener(new GetMyYuanFriendTask.OnResponseListener<List<YuanFriend>>() {
                    @Override
                    public void onResponse(List<YuanFriend> readyForSearchList) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The list is wrapped as the only element of an outer list stored under
                        // "fateFriends", and "storefate" is set to "n".
                        ArrayList<List<YuanFriend>> yflist = new ArrayList<List<YuanFriend>>();
                        yflist.add(readyForSearchList);
                        bundle.putParcelableArrayList("fateFriends", (ArrayList) yflist);
                        intent.putExtras(bundle);
                        intent.putExtra("storefate", "n");
                        intent.setClass(StoreownerYuanActivity.this, SearchFateFriendActivity.class);
                        startActivity(intent);
                    }
                });
                getMyYuanFriendTask.execute(fateid);
                break;
            case R.id.rl_indusChoose:
                if (StringUtil.isEmpty(fateid)) {
                    Intent intent = new Intent(this, CheckLogin.class);
                    startActivity(intent);
                    return;
                }
                // The industry names from XmlParserUtil feed the dialog; this activity is passed
                // as its SelectAddressInterface callback, and of those methods only setIndus acts
                // here.
                String[] indus = new XmlParserUtil().getIndus(this);
                dialog = new SelectAddressDialog(this, this, 1, indus, mMyInfo, "selectIndus");
                dialog.showDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Empty; this screen acts only on the industry selection.
     */
    @Override
    public void setAreaString(String province) {

    }

    @Override
    public void setTime(String time) {

    }

    @Override
    public void setGender(String gender) {

    }

    @Override
    public void setDistance(String distance) {

    }

    @Override
    public void setAge(String age) {

    }

    @Override
    public void setIndus(String indus) {
        // Shows the chosen industry in the row, then opens the detail screen with it and with
        // "store" under "ct".
        mTv_indus.setText(indus);
        Intent intent = new Intent(this, StoreownerIndusDetailActivity.class);
        intent.putExtra("indus", indus);
        intent.putExtra("ct","store");
        startActivity(intent);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Moves the pager to the tapped tab's index; with a scroll duration of zero the switch has
        // no animation.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * 获取有缘人数据
     */
    static class GetMyYuanFriendTask extends AsyncTask<String, String, List<YuanFriend>> {

        /**
         * Called on the main thread from onPostExecute with the parsed list.
         */
        private OnResponseListener<List<YuanFriend>> listener;

        public void setListener(OnResponseListener<List<YuanFriend>> listener) {
            this.listener = listener;
        }

        /**
         * Stays null unless a non-empty "yfs" string was parsed.
         */
        private List<YuanFriend> yfs;

        public GetMyYuanFriendTask() {
        }

        @Override
        protected List<YuanFriend> doInBackground(String... params) {
            // params[0] is the user id passed to execute; the request also fixes the user type to
            // "store".
            Map<String, String> param = new HashMap<String, String>();
            param.put("ybid0429039", params[0]);
            param.put("usertype0429039", "store");
            // Runs the blocking POST on the background thread.
            String jsonStr = InterfaceUtils.submitPostData(param, "utf-8", getYfsUrl);
            JSONObject resJson = InterfaceUtils.parseEasyJson(jsonStr);
            try {
                // The "res" value is read only so that the key is required; org.json throws if it
                // is missing, and that exception, like any other here, skips parsing and leaves
                // yfs null.
                resJson.getString("res");
                String yfsall = resJson.getString("yfs");
                if (!StringUtil.isEmpty(yfsall)) {
                    // Parses the "yfs" string with fastjson as a JSON array of YuanFriend.
                    yfs = JSON.parseArray(yfsall, YuanFriend.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return yfs;
        }

        @Override
        protected void onPostExecute(List<YuanFriend> yfs) {
            super.onPostExecute(yfs);
            // Delivers the result on the main thread; without a listener the result is dropped.
            if (listener != null) listener.onResponse(yfs);
        }

        public interface OnResponseListener<T> {
            void onResponse(T data);
        }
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
        // 释放内存
        storeownerArea.mLocationClient.unRegisterLocationListener(storeownerArea.myListener);
        storeownerArea.mLocationClient.stop();
        storeownerArea.mBaiduMap = null;
        storeownerArea.mMapView.onDestroy();
    }



    /**
     * 获取权限
     */
    private void requestPermission() {
        // Returns at once below API 23, where permissions are granted at install, or when this
        // instance has already asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || isPermissionRequested) {
            return;
        }
        isPermissionRequested = true;

        ArrayList<String> permissionsList = new ArrayList<>();
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION
                , Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.ACCESS_NETWORK_STATE
                , Manifest.permission.ACCESS_WIFI_STATE
                , Manifest.permission.CHANGE_WIFI_STATE
                , Manifest.permission.INTERNET
                , Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS
                , Manifest.permission.READ_PHONE_STATE};

        for (String perm : permissions) {
            // Collects only the permissions not yet granted.
            if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(perm)) {
                permissionsList.add(perm);
                // 进入到这里代表没有权限.
            }
        }

        if (!permissionsList.isEmpty()) {// 申请权限
            String[] strings = new String[permissionsList.size()];
            // Requests the missing ones in a single call with request code 0; nothing is requested
            // when all are already granted.
            requestPermissions(permissionsList.toArray(strings), 0);
        }
    }

    /**
     * Empty; required by AreaFateFragment.OnFragmentInteractionListener.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
