/*
 * Two-tab pager over a fragment list kept in the same order as titles. refresh() is public, so a
 * page can ask its host to rebuild both lists after a change. Unlike the result-driven screens,
 * nothing here checks a request or result code.
 */
package com.elvezo.android.my;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.elvezo.android.AreaFateFragment;
import com.elvezo.android.AreaFateViewPagerAdapter;
import com.elvezo.android.NoSlidingViewPager;
import com.elvezo.android.R;

import java.util.ArrayList;
import java.util.List;

import jiguang.chat.activity.BaseActivity;

/**
 * 我的红包: red bags friends sent me, not yet claimed and claimed. A claim in the list calls
 * refresh().
 */
public class MyTranslinkdiscActivity extends BaseActivity implements AreaFateFragment.OnFragmentInteractionListener {

    /**
     * Index 0 is the unclaimed list and index 1 the claimed one; refresh() addresses them by these
     * positions.
     */
    private String[] titles = {"未领取", "已领取"};
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        initTitle(true, true, "我的红包", "", false, "");
        fragments.add(new MyTranslinkdiscNotGetListFragment());
        fragments.add(new MyTranslinkdiscGetListFragment());
        NoSlidingViewPager viewPager = (NoSlidingViewPager) findViewById(R.id.main_view);
        viewPager.setAdapter(new AreaFateViewPagerAdapter(getSupportFragmentManager(), titles, fragments));
        // With two pages, a limit of 1 keeps the hidden page alive, so flipping tabs does not
        // reload it.
        viewPager.setOffscreenPageLimit(1);
        ((TabLayout) findViewById(R.id.tl_host)).setupWithViewPager(viewPager);
    }

    /**
     * Both lists load when their views are created, so recreating the views reloads them.
     */
    public void refresh() {
        // commitAllowingStateLoss lets this run even when the call comes after the activity has
        // saved its state.
        getSupportFragmentManager().beginTransaction()
                .detach(fragments.get(0)).attach(fragments.get(0))
                .detach(fragments.get(1)).attach(fragments.get(1))
                .commitAllowingStateLoss();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
