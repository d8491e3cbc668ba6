/*
 * Builds a three-tab screen in which a TabLayout drives a NoSlidingViewPager holding a map
 * fragment, a friend-list fragment and a store-list fragment. onCreate reads "ybid" from the
 * "userInfo" preferences into the static fateid, then viewInit builds the title bar, the tabs and
 * the pager in that order. A tab tap jumps straight to the page at the same index, with the
 * page-change scroll set to zero duration. onDestroy stops the map fragment's location client and
 * map view through its fields, so those fields must be non-null by then.
 */
package com.elvezo.android.recom;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.model.UserInfo;

import com.elvezo.android.AreaFateViewPagerAdapter;
import com.elvezo.android.NoSlidingViewPager;
import com.elvezo.android.R;
import com.elvezo.android.ViewPagerScroller;
import com.elvezo.android.my.SetLocationModeActivity;

import java.util.ArrayList;
import java.util.List;

import jiguang.chat.utils.citychoose.view.SelectAddressDialog;
import jiguang.chat.utils.citychoose.view.myinterface.SelectAddressInterface;

/**
 * 每日缘份
 */

public class RecomYuanActivity extends AppCompatActivity implements View.OnClickListener, SelectAddressInterface, TabLayout.OnTabSelectedListener, RecomAreaFateFragment.OnFragmentInteractionListener {
    private TextView mJmui_title_left,mJmui_title_tv;
    private UserInfo mMyInfo;
    private ImageButton mReturn_btn;

    /**
     * Both fields are static, so every instance of this activity shares them and they outlive it;
     * each onCreate overwrites them.
     */
    private static String fateid;
    private static SharedPreferences sp;

    /**
     * Makes requestPermission ask at most once per activity instance, even if it is called again.
     */
    private boolean isPermissionRequested;

    /**
     * The tab order must match the order in which viewInit adds fragments (0 map, 1 friends, 2
     * stores), because onTabSelected uses the tab position as the page index.
     */
    private String[] titles = {"缘份地图", "有缘人", "有缘店主"};
    private AreaFateViewPagerAdapter areaFatePagerAdapter;
    /**
     * Filled only in viewInit; running viewInit a second time would append a second set of
     * fragments to the same list.
     */
    private List<Fragment> fragments = new ArrayList<>();

    //地图缘份
    private RecomAreaFateFragment areafate;

    //缘份朋友
    private RecomFriendListFragment fatefriend = RecomFriendListFragment.newInstance("1", "");

    //缘份店家
    private RecomStoreListFragment fatestore;

    //选择器行业
    private SelectAddressDialog dialog;
    private TextView mTv_indus;

    private TabLayout tabLayout;
    private NoSlidingViewPager viewPager;
    private TabLayout mTl_topbar, mTl_topbar2;
    private View mV_line,mV_line2;
    private NoSlidingViewPager mNsv_fate_viewpager, mNsv_fate_viewpager2;
    private RelativeLayout mRl_indusChoose;
    RelativeLayout mSearch;
    private TextView mJmui_commit_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_areamap_recom);
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        // Falls back to an empty string when no "ybid" is stored.
        fateid = sp.getString("ybid", "");
        //初始化view
        viewInit();
    }

    private void viewInit() {
        //初始化title
        initTitleWithLink(true, true, "每日缘份", "", false, "");
        mSearch=(RelativeLayout)findViewById(R.id.rl_search);
        mSearch.setOnClickListener(this);
        // INVISIBLE rather than GONE, so the search box and the line below still take their layout
        // space.
        mSearch.setVisibility(View.INVISIBLE);
        mV_line=findViewById(R.id.line);
        mV_line.setVisibility(View.INVISIBLE);

        tabLayout = (TabLayout) findViewById(R.id.topbar);
        viewPager = (NoSlidingViewPager) findViewById(R.id.fate_viewpager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (String title :  titles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.addOnTabSelectedListener(this);
        areafate = new RecomAreaFateFragment();
        fragments.add(areafate);
        fragments.add(fatefriend);
        // On the first build fatestore is null, so newInstance("s", "") runs; an existing instance
        // is kept if this code runs again.
        if (fatestore == null) {
            fatestore = RecomStoreListFragment.newInstance("s", "");
        }
        fragments.add(fatestore);
        areaFatePagerAdapter = new AreaFateViewPagerAdapter(getSupportFragmentManager(), titles, fragments);
        viewPager.setAdapter(areaFatePagerAdapter);
        // With three pages, a limit of 2 keeps both other pages alive from any position (from page
        // 0, pages 1 and 2 are retained), so switching tabs does not rebuild fragments.
        viewPager.setOffscreenPageLimit(2);
        //关闭翻页动画
        ViewPagerScroller pagerScroller = new ViewPagerScroller(this);
        pagerScroller.setScrollDuration(0);
        // The zero-duration scroller is attached after the adapter is set and before the tabs are
        // linked.
        pagerScroller.initViewPagerScroll(viewPager);
        // setupWithViewPager removes the tabs added in the loop above and rebuilds them from the
        // adapter's page titles, so the labels shown come from the adapter.
        tabLayout.setupWithViewPager(viewPager);
    }


    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        // Only the commit text id is handled; any other id, including the search box registered in
        // viewInit, falls to default and does nothing.
        switch (v.getId()) {
            case R.id.jmui_commit_tv:
                //跳转到定位模式设置
                Intent intent=new Intent(this,SetLocationModeActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    /**
     * Back button and left title both finish with the default transition; save and commitTv are
     * accepted but not used here.
     */
    public void initTitle(boolean returnBtn, boolean titleLeft, String leftDesc, String titleTv, boolean save, String commitTv) {
        mReturn_btn = (ImageButton) findViewById(R.id.return_btn);
        mJmui_title_left = (TextView) findViewById(R.id.jmui_title_left);
        mJmui_title_tv = (TextView) findViewById(R.id.jmui_title_tv);
        mJmui_commit_tv = (TextView) findViewById(R.id.jmui_commit_tv);
        if (returnBtn) {
            //设置返回按钮是否可见
            mReturn_btn.setVisibility(View.VISIBLE);
            //点击返回
            mReturn_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecomYuanActivity.this.finish();
                }
            });
        }
        if (titleLeft) {
            mJmui_title_left.setVisibility(View.VISIBLE);
            mJmui_title_left.setText(leftDesc);
            mJmui_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecomYuanActivity.this.finish();
                }
            });
        }
        mJmui_title_tv.setText(titleTv);

    }
    //带连接的title
    public void initTitleWithLink(boolean returnBtn, boolean titleLeft, String leftDesc, String titleTv, boolean save, String commitTv) {
        // Works like initTitle, but both back actions also drop the exit animation, and save shows
        // the commit text; viewInit passes save as false, so the commit text keeps its layout
        // visibility.
        mReturn_btn = (ImageButton) findViewById(R.id.return_btn);
        mJmui_title_left = (TextView) findViewById(R.id.jmui_title_left);
        mJmui_title_tv = (TextView) findViewById(R.id.jmui_title_tv);
        mJmui_commit_tv = (TextView) findViewById(R.id.jmui_commit_tv);
        if (returnBtn) {
            //设置返回按钮是否可见
            mReturn_btn.setVisibility(View.VISIBLE);
            //点击返回
            mReturn_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecomYuanActivity.this.finish();
                    // overridePendingTransition(0, 0) has to come right after finish() to replace
                    // the closing animation.
                    RecomYuanActivity.this.overridePendingTransition(0, 0);

                }
            });
        }
        if (titleLeft) {
            mJmui_title_left.setVisibility(View.VISIBLE);
            mJmui_title_left.setText(leftDesc);
            mJmui_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RecomYuanActivity.this.finish();
                    RecomYuanActivity.this.overridePendingTransition(0, 0);
                }
            });
        }
        mJmui_title_tv.setText(titleTv);

        if (save) {
            mJmui_commit_tv.setVisibility(View.VISIBLE);
            mJmui_commit_tv.setText(commitTv);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab position equals page index because tabs and fragments are built in the same order.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
    /**
     * 设置行业选择
     */
    @Override
    public void setIndus(String indus) {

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
        // These steps run after super.onDestroy and read the map fragment's fields directly; the
        // listener is unregistered before the client is stopped, then the map reference is cleared
        // and the MapView destroyed.
        areafate.mLocationClient.unRegisterLocationListener(areafate.myListener);    //注销掉监听
        areafate.mLocationClient.stop();    //停止定位服务
        areafate.mBaiduMap = null;
        areafate.mMapView.onDestroy();
    }

    @Override
    public void setAreaString(String areaCode) {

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

    public void refresh() {
        // Only tells the pager to re-query the adapter; the fragments list itself is left
        // unchanged.
        areaFatePagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    //android6.0权限的动态申请
    private void requestPermission() {
        // Runtime permission requests exist only from API 23 (M); on older versions this method
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isPermissionRequested) {
                isPermissionRequested = true;
                ArrayList<String> permissionsList = new ArrayList<>();
                String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.INTERNET,
                        Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                        Manifest.permission.READ_PHONE_STATE
                };

                // Collects only the permissions not yet granted; if all are granted the list stays
                // empty and no request is sent.
                for (String perm : permissions) {
                    if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(perm)) {
                        // 进入到这里代表没有权限
                        permissionsList.add(perm);
                    }
                }

                if (!permissionsList.isEmpty()) {
                    // 请求权限方法
                    String[] strings = new String[permissionsList.size()];
                    // toArray fills the pre-sized array; 0 is the request code that comes back
                    // with the result.
                    requestPermissions(permissionsList.toArray(strings), 0);
                }
            }
        }
    }
}
