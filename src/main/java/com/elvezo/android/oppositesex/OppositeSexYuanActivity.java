/*
 * Hosts four tabbed pages, whose titles come from titles and whose fragments are built from the
 * stored sex with the type "x". onCreate reads the user id and sex from the "userInfo" preferences
 * and creates the map page; viewInit then builds the tab bar, the other three pages and the pager
 * that links them. The search bar either sends a user with no stored id to the login screen, or
 * fetches the friend list with GetMyYuanFriendTask and opens the search screen with it. onDestroy
 * stops the map page's location client and map view directly through that fragment's fields.
 */
package com.elvezo.android.oppositesex;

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
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import org.json.JSONObject;

import tools.InterfaceUtils;

public class OppositeSexYuanActivity extends AppCompatActivity  implements View.OnClickListener, TabLayout.OnTabSelectedListener, AreaFateFragment.OnFragmentInteractionListener {
    private AreaFateViewPagerAdapter areaFatePagerAdapter;
    /**
     * This order must match the fragments list built in viewInit: index 0 is the map page, then
     * the friend list, the my-focus list and the focus-me list.
     */
    private String[] titles = {"TA地图", "有缘TA", "我关注的", "关注我的"};
    private List<Fragment> fragments = new ArrayList<>();
    private NoSlidingViewPager viewPager;
    private TabLayout tabLayout;
    private ImageButton mReturn_btn;
    private TextView mJmui_title_tv, mJmui_commit_tv;
    private TextView mJmui_title_left;
    LinearLayout mSearch;
    public List<YuanFriend> readyForSearchList;
        //将没有写权限加权限
    private boolean isPermissionRequested;
    private AreaFateFragment oppoSexArea;
    private YuanFriendListFragment oppoSexFriend;
    private MyFocusListFragment myfocus;
    private FocusMeListFragment focusme;
    /**
     * Static, so all instances share it; each onCreate refreshes it from the preferences.
     */
    private static String fateid;
    private static String getYfsUrl = "https://www.fate-app.example/fate-treasure/fate/yuan/gyf.action";
    private static SharedPreferences sp;
    private String sex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_areamap);
        sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);//创建展示本地用户信息sp缓存
        fateid = sp.getString("ybid", "");//fateid
        sex = sp.getString("sex", "");
        // Created here, before viewInit replaces an empty sex with "notset", so this fragment
        // alone receives the raw stored value.
        oppoSexArea = AreaFateFragment.newSexTypeInstance(sex,"x");
        viewInit();
    }

    private void viewInit() {
        initTitle(true, true, "与TA有缘", "", false, "");
        mSearch = findViewById(R.id.search_title_yuan);
        mSearch.setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.topbar);
        viewPager = (NoSlidingViewPager) findViewById(R.id.fate_viewpager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Each title gets a tab in array order, so a tab's position equals its page index in the
        // pager.
        for (String tab : titles) {
            tabLayout.addTab(tabLayout.newTab().setText(tab));

        }
        tabLayout.addOnTabSelectedListener(this);
        if("".equals(sex)){
            sex="notset";
        }
        // The order of these additions fixes which page each tab index shows.
        fragments.add(oppoSexArea);
        oppoSexFriend = YuanFriendListFragment.newSexTypeInstance(sex,"x", "ta");
        fragments.add(oppoSexFriend);
        myfocus = MyFocusListFragment.newSexTypeInstance(sex, "x");
        fragments.add(myfocus);
        focusme = FocusMeListFragment.newSexTypeInstance(sex, "x");
        fragments.add(focusme);
        areaFatePagerAdapter = new AreaFateViewPagerAdapter(getSupportFragmentManager(), titles, fragments);
        //设置适配器
        viewPager.setAdapter(areaFatePagerAdapter);
        // With four pages, every page is at most three away from the current one, so a limit of 3
        // keeps all of them alive and a tab switch never recreates a page.
        viewPager.setOffscreenPageLimit(3);
        ViewPagerScroller pagerScroller = new ViewPagerScroller(this);
        // A zero duration makes a tab change jump straight to its page without a sliding
        // animation.
        pagerScroller.setScrollDuration(0);
        pagerScroller.initViewPagerScroll(viewPager);
        // Links the tab bar and the pager so that a swipe updates the tab and a tab tap updates
        // the page.
        tabLayout.setupWithViewPager(viewPager);
    }
    /**
     * The return button and the left title both close the activity, and the centre title text is
     * always set.
     */
    public void initTitle(boolean mIsReturn_btn_visible, boolean mJmui_title_left_visible, String mJmui_title_left_message, String mTitle_message, boolean mIsCommit_tv_visible, String mCommit_message) {
        mReturn_btn = (ImageButton) findViewById(R.id.return_btn);
        mJmui_title_left = (TextView) findViewById(R.id.jmui_title_left);
        mJmui_title_tv = (TextView) findViewById(R.id.jmui_title_tv);
        mJmui_commit_tv = (TextView) findViewById(R.id.jmui_commit_tv);
        // Views are only ever shown here, never hidden, so a false flag leaves the visibility set
        // by the layout.
        if (mIsReturn_btn_visible) {
            mReturn_btn.setVisibility(View.VISIBLE);
            mReturn_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        if (mJmui_title_left_visible) {
            mJmui_title_left.setVisibility(View.VISIBLE);
            mJmui_title_left.setText(mJmui_title_left_message);
            mJmui_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        }
        mJmui_title_tv.setText(mTitle_message);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_title_yuan:
                // No stored id means no signed-in user, so the login check screen opens instead of
                // the search screen.
                if (StringUtil.isEmpty(fateid)) {
                    Intent intent = new Intent(this, CheckLogin.class);
                    startActivity(intent);
                } else {
                    GetMyYuanFriendTask task = new GetMyYuanFriendTask();
                    task.setListener(new GetMyYuanFriendTask.OnResponseListener<List<YuanFriend>>() {
                        @Override
                        public void onResponse(List<YuanFriend> response) {
                            Intent intent=new Intent();
                            Bundle bundle = new Bundle();
                            // The fetched list becomes the single element of another list, so
                            // "fateFriends" holds a one-element ArrayList whose element is the
                            // friend list, or null when the fetch failed.
                            ArrayList yflist= new ArrayList<>();
                            yflist.add(response);
                            bundle.putParcelableArrayList("fateFriends",yflist);
                            intent.putExtras(bundle);
                            intent.setClass(OppositeSexYuanActivity.this,SearchFateFriendActivity.class);
                            startActivity(intent);
                        }
                    });
                    // The callback runs on the main thread once the request finishes, so the
                    // search screen opens only after the network round trip.
                    task.execute(fateid);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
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
        // Reaches into the map fragment's fields, which must already be set by that fragment. The
        // listener is removed before the client stops, and the map reference is cleared before the
        // map view is destroyed.
        oppoSexArea.mLocationClient.unRegisterLocationListener(oppoSexArea.myListener);
        oppoSexArea.mLocationClient.stop();
        oppoSexArea.mBaiduMap = null;
        oppoSexArea.mMapView.onDestroy();
    }


    private void requestPermission() {
        // Runtime permission checks exist only from API 23 on; below that, the method does
        // nothing.
        if (Build.VERSION.SDK_INT >= 23 && !isPermissionRequested) {
            isPermissionRequested = true;
            ArrayList<String> permissionsList = new ArrayList<>();
            String[] permissions = {
                    Manifest.permission.ACCESS_COARSE_LOCATION,//定位权限
                    Manifest.permission.ACCESS_FINE_LOCATION,//GPS
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,//存储
                    Manifest.permission.READ_EXTERNAL_STORAGE,//存储
                    Manifest.permission.ACCESS_NETWORK_STATE,//网络
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                    Manifest.permission.READ_PHONE_STATE,
            };

            for (String perm : permissions){
                // Collects only the permissions not yet granted; for example, if both location
                // permissions are already granted, the request holds the other eight.
                if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(perm)) {
                    permissionsList.add(perm);
                    // 进入到这里代表没有权限.
                }
            }

            // Nothing is requested when every permission is already granted; the result callback
            // would see request code 0.
            if (!permissionsList.isEmpty()) {
                String[] strings = new String[permissionsList.size()];
                requestPermissions(permissionsList.toArray(strings), 0);
            }
        }
    }


    static class GetMyYuanFriendTask extends AsyncTask<String, String, List<YuanFriend>> {

        /**
         * Stays null unless the response parses with a non-empty "yfs" value, so every failure
         * path returns null.
         */
        private List<YuanFriend> yfs;
        private OnResponseListener<List<YuanFriend>> listener;

        public GetMyYuanFriendTask() {
        }

        public void setListener(OnResponseListener<List<YuanFriend>> listener) {
            this.listener = listener;
        }

        @Override
        protected List<YuanFriend> doInBackground(String... params) {
            String ybid = params[0];
            Map<String, String> param = new HashMap<String, String>();
            param.put("ybid0429039", ybid);


            String jsonStr = InterfaceUtils.submitPostData(param, "utf-8", getYfsUrl);
            JSONObject  resJson = InterfaceUtils.parseEasyJson(jsonStr);
            try {
                // The value is not used; a response without "res" throws here and skips to the
                // catch, leaving yfs null.
                resJson.getString("res");
                String yfsall = resJson.getString("yfs");
                if (!StringUtil.isEmpty(yfsall)) {
                    yfs = JSON.parseArray(yfsall, YuanFriend.class);
                }
            } catch (Exception e) {
                // Errors are only logged, so the listener is still called, with null.
                e.printStackTrace();
            }
            return yfs;
        }

        @Override
        protected void onPostExecute(List<YuanFriend> yf) {
            super.onPostExecute(yf);

            if (listener != null) {
                // onPostExecute runs on the main thread, which lets the listener start an activity
                // directly.
                listener.onResponse(yf);
            }
        }

        /**
         * @param <T> 注意：泛型作用于在  callback里面  ，解决了线程处理结果的回调问题
         */
        public interface OnResponseListener<T> {

            public void onResponse(T result);
        }

    }
}
