/*
 * Builds a four-tab screen whose pages are fragments in a pager that does not swipe, and lets the
 * user open a followed-friends search or an industry picker from the header. onCreate reads the
 * stored id into the static fateid. viewInit then sets up the title bar, hides the first tab bar
 * and pager, and connects the second tab bar to the second pager through AreaFateViewPagerAdapter.
 * The search and industry clicks open CheckLogin when fateid is empty; otherwise the search runs
 * GetMyYuanFriendTask in the background and receives the parsed list on the UI thread. setIndus
 * receives the picker's choice, and onDestroy stops the map fragment's location client.
 */
package com.elvezo.android;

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
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;

import com.alibaba.fastjson.JSON;
import com.elvezo.android.my.SetLocationModeActivity;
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

/**
 * Acts as its own click, tab, address-dialog and fragment-interaction listener; of these callbacks
 * only onClick, onTabSelected and setIndus do any work.
 */
public class AreaMapActivity extends AppCompatActivity implements View.OnClickListener, SelectAddressInterface,
        TabLayout.OnTabSelectedListener, AreaFateFragment.OnFragmentInteractionListener {

    /**
     * Static, so it is shared by every instance and readable from other classes; an empty value is
     * what the click handlers treat as not logged in.
     */
    public static String fateid;
    private static SharedPreferences sp;
    private TextView mJmui_title_tv;
    private ImageButton mReturn_btn;
    private TextView mJmui_title_left;
    private TextView mJmui_commit_tv;
    LinearLayout mSearch;
    private RelativeLayout mRl_indusChoose;

    /**
     * Used both to build the tabs and as the adapter's titles, so its order must match the order
     * in which viewInit adds the fragments.
     */
    private String[] titles = {"缘份地图","有缘人","我关注的","关注我的"};
    private TabLayout tabLayout;
    private NoSlidingViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private YuanFriendListFragment fatefriend;
    private AreaFateViewPagerAdapter areaFatePagerAdapter;
    /**
     * Created with the activity; onDestroy reaches into this instance's location client and map
     * view, so it must be the same object placed in the pager.
     */
    private AreaFateFragment areafate = new AreaFateFragment();
    private MyFocusListFragment myfocus = new MyFocusListFragment();
    private FocusMeListFragment focusme = new FocusMeListFragment();

    private TextView mTv_indus;
    private View mV_line;
    private TabLayout mTl_topbar;
    private View mV_line2;
    private TabLayout mTl_topbar2;
    private SelectAddressDialog dialog;
    private NoSlidingViewPager mNsv_fate_viewpager;
    private UserInfo mMyInfo;
    private NoSlidingViewPager mNsv_fate_viewpager2;

    private static String getYfsUrl = "https://www.fate-backend.example/fate-treasure/fate/yuan/gyf.action";
    private boolean isPermissionRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_areamap);
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // A missing key yields an empty string, which sends later clicks to CheckLogin.
        fateid = sp.getString("ybid","");

        viewInit();
    }

    /**
     * 初始化控件
     */
    private void viewInit() {
        // Passes save as false, so the right-hand commit text keeps whatever visibility the layout
        // gives it.
        initTitleWithLink(true, true, "本地有缘", "", false,"");
        mMyInfo = JMessageClient.getMyInfo();
        mSearch = (LinearLayout) findViewById(R.id.search_title_yuan);
        mSearch.setOnClickListener(this);
        // The search header keeps its click listener while invisible, so making it visible again
        // is enough to enable the followed-friends lookup.
        mSearch.setVisibility(View.INVISIBLE);

        mRl_indusChoose = (RelativeLayout) findViewById(R.id.rl_indusChoose);
        mRl_indusChoose.setOnClickListener(this);
        mRl_indusChoose.setVisibility(View.VISIBLE);

        mTv_indus = (TextView) findViewById(R.id.tv_indus);
        mV_line = (View) findViewById(R.id.line);
        // The layout holds two tab bars and two pagers; only the second set (topbar2,
        // fate_viewpager2) is shown and configured below, and the first set stays hidden.
        mV_line.setVisibility(View.INVISIBLE);

        mV_line2 = (View) findViewById(R.id.line2);
        mV_line2.setVisibility(View.VISIBLE);
        mTl_topbar = (TabLayout) findViewById(R.id.topbar);
        mTl_topbar.setVisibility(View.INVISIBLE);
        mTl_topbar2 = (TabLayout) findViewById(R.id.topbar2);
        mTl_topbar2.setVisibility(View.VISIBLE);

        mNsv_fate_viewpager = (NoSlidingViewPager) findViewById(R.id.fate_viewpager);
        mNsv_fate_viewpager.setVisibility(View.INVISIBLE);
        mNsv_fate_viewpager2 = (NoSlidingViewPager) findViewById(R.id.fate_viewpager2);
        mNsv_fate_viewpager2.setVisibility(View.VISIBLE);

        // These lookups return the same views already stored in mTl_topbar2 and
        // mNsv_fate_viewpager2.
        tabLayout = (TabLayout) findViewById(R.id.topbar2);
        viewPager = (NoSlidingViewPager) findViewById(R.id.fate_viewpager2);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        for(String tab: titles){
            tabLayout.addTab(tabLayout.newTab().setText(tab));
        }
        tabLayout.addOnTabSelectedListener(this);
        // The add order fixes page positions 0 to 3 and must follow titles; the null check keeps
        // fatefriend if it was already assigned.
        fragments.add(areafate);
        if(fatefriend==null){
            fatefriend = new YuanFriendListFragment();
        }
        fragments.add(fatefriend);
        fragments.add(myfocus);
        fragments.add(focusme);

        areaFatePagerAdapter = new AreaFateViewPagerAdapter(getSupportFragmentManager(),titles,fragments);
        viewPager.setAdapter(areaFatePagerAdapter);
        // With four pages, a limit of 3 on each side keeps every fragment alive once created, so
        // the map page is not torn down when another tab is shown.
        viewPager.setOffscreenPageLimit(3);

        // A scroll duration of 0 makes the switch to the selected page immediate instead of
        // animated.
        ViewPagerScroller pagerScroller = new ViewPagerScroller(this);
        pagerScroller.setScrollDuration(0);//在初始化ViewPager后调用以下这3个方法：
        pagerScroller.initViewPagerScroll(viewPager);
        // Links tab bar and pager; together with onTabSelected, a tab tap moves the pager to the
        // same position.
        tabLayout.setupWithViewPager(viewPager);

    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; the first two cases both require a non-empty
        // fateid.
        switch (v.getId()){
            //搜索关注的缘友
            case R.id.search_title_yuan:
                if(StringUtil.isEmpty(fateid)){//判断缘宝号
                    Intent intent = new Intent(this,CheckLogin.class);//跳转登陆
                    startActivity(intent);
                }else {
                    //需要数据后台请求 当前账户所有关注的缘友，再跳转
                    final GetMyYuanFriendTask task = new GetMyYuanFriendTask();
                    task.setListener(new GetMyYuanFriendTask.OnResponseListener<List<YuanFriend>>() {
                        @Override
                        public void onResponse(List<YuanFriend> result) {
                            // failed is set only when the request or parsing throws; an empty yfs
                            // value is not a failure, and result is then null.
                            if (task.failed) {
                                Toast.makeText(AreaMapActivity.this, "获取关注列表失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            ArrayList yflist = new ArrayList<>();
                            yflist.add(result);
                            bundle.putParcelableArrayList("fateFriends",yflist);
                            intent.putExtras(bundle);
                            // Sent as a plain extra next to the bundle; SearchFateFriendActivity
                            // decides what n means.
                            intent.putExtra("storefate","n");
                            intent.setClass(AreaMapActivity.this,SearchFateFriendActivity.class);
                            startActivity(intent);
                        }
                    });
                    // The id arrives as params[0]; an AsyncTask may be executed only once, so each
                    // click builds a new task.
                    task.execute(fateid);
                }
                break;
            //选择行业时
            case R.id.rl_indusChoose:
                if(StringUtil.isEmpty(fateid)){//判断是否已绑定缘宝号
                    Intent indusintent = new Intent(this,CheckLogin.class);//跳转登陆
                    startActivity(indusintent);
                }else {
                    // The industry list is rebuilt by XmlParserUtil on every click, and this
                    // activity is passed in as the SelectAddressInterface, so the chosen value
                    // comes back through setIndus.
                    XmlParserUtil xmlParserUtil = new XmlParserUtil();
                    String[] indus = xmlParserUtil.getIndus(this);

                    dialog = new SelectAddressDialog(this,this,1,indus,mMyInfo,"selectIndus");
                    dialog.showDialog();
                }
                break;
            // Opens the location-mode settings screen; this is the only case that does not check
            // fateid.
            case R.id.jmui_commit_tv:
                Intent intent = new Intent(this, SetLocationModeActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Looks up the shared title-bar views and wires back navigation; save and desc are not read,
     * and closing uses the default transition.
     */
    public void initTitle(boolean returnBtn, boolean titleLeftDesc, String titleLeft, String title, boolean save, String desc){
        mReturn_btn = (ImageButton) findViewById(R.id.return_btn);
        mJmui_title_left = (TextView) findViewById(R.id.jmui_title_left);
        mJmui_title_tv = (TextView) findViewById(R.id.jmui_title_tv);
        mJmui_commit_tv = (TextView) findViewById(R.id.jmui_commit_tv);

        // The back button and the left caption both finish the activity, so either works as a back
        // control.
        if(returnBtn){
            mReturn_btn.setVisibility(View.VISIBLE);
            mReturn_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if(titleLeftDesc){
            mJmui_title_left.setVisibility(View.VISIBLE);
            mJmui_title_left.setText(titleLeft);
            mJmui_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        mJmui_title_tv.setText(title);
    }
    /**
     * Same setup as initTitle, but closing is followed by overridePendingTransition(0,0) so the
     * screen disappears without animation, and save shows the commit text labelled with desc.
     */
    public void initTitleWithLink(boolean returnBtn, boolean titleLeftDesc, String titleLeft, String title, boolean save, String desc){
        mReturn_btn = (ImageButton) findViewById(R.id.return_btn);
        mJmui_title_left = (TextView) findViewById(R.id.jmui_title_left);
        mJmui_title_tv = (TextView) findViewById(R.id.jmui_title_tv);
        mJmui_commit_tv = (TextView) findViewById(R.id.jmui_commit_tv);

        if(returnBtn){
            mReturn_btn.setVisibility(View.VISIBLE);
            mReturn_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    // Must come right after finish so that it applies to this closing transition.
                    overridePendingTransition(0,0);
                }
            });
        }
        if(titleLeftDesc){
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
        // When save is false, the commit view's visibility is left as it was rather than forced
        // hidden.
        if(save){
            mJmui_commit_tv.setVisibility(View.VISIBLE);
            mJmui_commit_tv.setText(desc);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab and page positions line up because both follow the order of titles.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void setAreaString(String s) {

    }

    /**
     * 确定选择的行业
     * @param indus
     */
    @Override
    public void setIndus(String indus) {
        // Shows the choice in the header, then opens the detail screen with the industry and an
        // empty ct extra.
        mTv_indus.setText(indus);
        Intent intent = new Intent(this,YuanIndusDetailActivity.class);
        intent.putExtra("indus",indus);
        intent.putExtra("ct","");
        startActivity(intent);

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
     * Static, so it holds no implicit reference to the activity; the listener set before execute
     * is its only link back.
     */
    static class GetMyYuanFriendTask extends AsyncTask<String,String,List<YuanFriend>> {

        private OnResponseListener<List<YuanFriend>> listener;
        private List<YuanFriend> yfs;
        /**
         * True only when doInBackground caught an exception; the listener reads it after
         * completion.
         */
        private boolean failed;
        public GetMyYuanFriendTask() {

        }

        public interface OnResponseListener<T> {
            void onResponse(T result);
        }

        public void setListener(OnResponseListener<List<YuanFriend>> listener) {
            this.listener = listener;
        }
        @Override
        protected List<YuanFriend> doInBackground(String... params) {
            // Posts the id and the fixed user type store as form fields, and expects a JSON object
            // with res and yfs keys back.
            Map<String,String> param = new HashMap<String,String>();
            param.put("ybid0429039",params[0]);
            param.put("usertype0429039","store");
            String jsonStr = InterfaceUtils.submitPostData(param,"utf-8",getYfsUrl);
            JSONObject resJson = InterfaceUtils.parseEasyJson(jsonStr);
            try {
                // The res value is read but not compared; a missing key still makes getString
                // throw, which marks the task failed.
                resJson.getString("res");
                String yfsall = resJson.getString("yfs");
                // An empty yfs string skips parsing and leaves yfs null; otherwise fastjson maps
                // each array element onto a YuanFriend.
                if(!StringUtil.isEmpty(yfsall)) {
                    //解析yfsall 为list对象
                    yfs = JSON.parseArray(yfsall,YuanFriend.class);
                }
            } catch (Exception e) {
                // Any failure, including a null or unparsable response, is logged and marked as
                // failed, and the method returns null.
                e.printStackTrace();
                failed = true;
            }
            // Returns the field, so the value is null unless parsing succeeded.
            return yfs;
        }

        @Override
        protected void onPostExecute(List<YuanFriend> yuanFriends) {
            super.onPostExecute(yuanFriends);
            // Without a listener, the result is dropped.
            if (listener != null){
                listener.onResponse(yuanFriends);
            }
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
        // Unregisters the listener before stopping the client, then clears the map reference and
        // destroys the map view.
        areafate.mLocationClient.unRegisterLocationListener(areafate.myListener);    //注销掉监听
        areafate.mLocationClient.stop();     //停止定位服务
        areafate.mBaiduMap = null;
        areafate.mMapView.onDestroy();

    }

    /**
     * Public so that other classes holding this activity can make the pager re-read its adapter
     * after data changes.
     */
    public void refresh() {
        areaFatePagerAdapter.notifyDataSetChanged();
    }

    /**
     * 申请权限
     */
    private void requestPermission(){
        // Runs at most once per instance, and only on API 23 or later, where runtime permissions
        // exist.
        if(Build.VERSION.SDK_INT>=23 && !isPermissionRequested){

            isPermissionRequested = true;
            ArrayList<String> permissionsList = new ArrayList<>();
            String[] permissions = {
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.ACCESS_NETWORK_STATE,
                    android.Manifest.permission.ACCESS_WIFI_STATE,
                    android.Manifest.permission.CHANGE_WIFI_STATE,
                    android.Manifest.permission.INTERNET,
                    android.Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                    android.Manifest.permission.READ_PHONE_STATE
            };
            // Collects only the permissions not yet granted; when all of them are granted, no
            // request is sent.
            for(String perm : permissions){
                if(PackageManager.PERMISSION_GRANTED != checkSelfPermission(perm)){
                    permissionsList.add(perm);
                    // 进入到这里代表没有权限.
                }
            }

            if(!permissionsList.isEmpty()){
                String[] strings = new String[permissionsList.size()];
                // Request code 0 identifies this request in onRequestPermissionsResult.
                requestPermissions(permissionsList.toArray(strings),0);
            }
        }
    }

}
