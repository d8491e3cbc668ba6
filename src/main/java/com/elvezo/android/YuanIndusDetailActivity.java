/*
 * Shows four fate pages for the industry and ct values passed as extras, all built from the same
 * pair. The first page is a map fragment whose location client and map view this activity releases
 * in onDestroy.
 */
package com.elvezo.android;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.elvezo.android.yuan.FocusMeListFragment;
import com.elvezo.android.yuan.MyFocusListFragment;
import com.elvezo.android.yuan.YuanFriendListFragment;

import java.util.ArrayList;
import java.util.List;

import jiguang.chat.activity.BaseActivity;

/**
 * 行业有缘: the four fate pages of the industry chosen in AreaMapActivity (extras "indus", "ct").
 * fateid is the logged-in member's, used by YuanFriendListAdapter to delete a friend.
 */
public class YuanIndusDetailActivity extends BaseActivity implements AreaFateFragment.OnFragmentInteractionListener {

    /**
     * Public so the pages' adapters can read it; "" when no login is stored.
     */
    public String fateid;
    private AreaFateFragment indusArea;
    /**
     * Four titles for the four fragments, in the same order.
     */
    private String[] titles = {"缘份地图", "有缘人", "我关注的", "关注我的"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        fateid = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("ybid", "");
        String indus = getIntent().getStringExtra("indus");
        String ct = getIntent().getStringExtra("ct");
        initTitle(true, true, "行业有缘", indus, false, "");
        List<Fragment> fragments = new ArrayList<>();
        // Kept in a field because onDestroy must reach this same instance's map and location
        // client.
        indusArea = AreaFateFragment.newIndusInstance(indus, ct);
        fragments.add(indusArea);
        fragments.add(YuanFriendListFragment.newIndusInstance(indus, ct));
        fragments.add(MyFocusListFragment.newIndusInstance(indus, ct));
        fragments.add(FocusMeListFragment.newIndusInstance(indus, ct));
        NoSlidingViewPager viewPager = (NoSlidingViewPager) findViewById(R.id.main_view);
        viewPager.setAdapter(new AreaFateViewPagerAdapter(getSupportFragmentManager(), titles, fragments));
        // 3 keeps all four pages alive, so the map page is not torn down when another tab is
        // shown.
        viewPager.setOffscreenPageLimit(3);
        ((TabLayout) findViewById(R.id.tl_host)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        // The listener is unregistered before the client stops, and the map view is destroyed
        // last.
        super.onDestroy();
        // As the other map hosts do: the fragment leaves stopping its location client and map to its host.
        indusArea.mLocationClient.unRegisterLocationListener(indusArea.myListener);
        indusArea.mLocationClient.stop();
        indusArea.mBaiduMap = null;
        indusArea.mMapView.onDestroy();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
