package com.elvezo.android.discount;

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
 * The adverts of one discount category (extra "distype", the prodtype the lists post), current and
 * past.
 */
public class DiscountListActivity extends BaseActivity implements AreaFateFragment.OnFragmentInteractionListener {

    private String[] titles = {"最新", "往期"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        initTitle(true, true, "缘份券", "", false, "");
        String distype = getIntent().getStringExtra("distype");
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(DiscountListFragment.newInstance(distype));
        fragments.add(DiscountOldListFragment.newInstance(distype));
        NoSlidingViewPager viewPager = (NoSlidingViewPager) findViewById(R.id.main_view);
        viewPager.setAdapter(new AreaFateViewPagerAdapter(getSupportFragmentManager(), titles, fragments));
        viewPager.setOffscreenPageLimit(1);
        ((TabLayout) findViewById(R.id.tl_host)).setupWithViewPager(viewPager);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
