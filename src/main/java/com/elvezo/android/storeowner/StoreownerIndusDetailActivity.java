/*
 * Reads the viewer id from preferences into a public field, then builds four pages from factories
 * that each take the same industry and ct extras, and links the tabs to them. Titles and pages
 * line up by index.
 */
package com.elvezo.android.storeowner;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.elvezo.android.AreaFateFragment;
import com.elvezo.android.AreaFateViewPagerAdapter;
import com.elvezo.android.NoSlidingViewPager;
import com.elvezo.android.R;
import com.elvezo.android.yuan.FocusMeListFragment;
import com.elvezo.android.yuan.MyFocusListFragment;
import com.elvezo.android.yuan.YuanFriendListFragment;

import java.util.ArrayList;
import java.util.List;

import jiguang.chat.activity.BaseActivity;

/**
 * 店主有缘 of one industry (extras "indus", "ct"="store" from StoreownerYuanActivity). fateid is
 * the logged-in member's, used by YuanFriendListAdapter to delete a friend.
 */
public class StoreownerIndusDetailActivity extends BaseActivity implements AreaFateFragment.OnFragmentInteractionListener {

    /**
     * Public so that code holding this activity can read the viewer id; it is an empty string when
     * preferences store none.
     */
    public String fateid;
    private String[] titles = {"店主地图", "有缘店主", "我关注的", "关注我的"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        fateid = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("ybid", "");
        String indus = getIntent().getStringExtra("indus");
        String ct = getIntent().getStringExtra("ct");
        // The industry extra becomes the subtitle, and a missing one passes null.
        initTitle(true, true, "店主有缘", indus, false, "");
        List<Fragment> fragments = new ArrayList<>();
        // All four pages get the same two extras, so a missing extra reaches every page as null.
        fragments.add(AreaFateFragment.newStoreIndusInstance(indus, ct));
        fragments.add(YuanFriendListFragment.newStoreIndusInstance(indus, ct));
        fragments.add(MyFocusListFragment.newStoreIndusInstance(indus, ct));
        fragments.add(FocusMeListFragment.newStoreIndusInstance(indus, ct));
        NoSlidingViewPager viewPager = (NoSlidingViewPager) findViewById(R.id.main_view);
        viewPager.setAdapter(new AreaFateViewPagerAdapter(getSupportFragmentManager(), titles, fragments));
        // A limit of 3 with four pages keeps every page created, so none reloads when tabs change.
        viewPager.setOffscreenPageLimit(3);
        ((TabLayout) findViewById(R.id.tl_host)).setupWithViewPager(viewPager);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
