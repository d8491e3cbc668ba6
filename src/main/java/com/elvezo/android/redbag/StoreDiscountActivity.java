package com.elvezo.android.redbag;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.elvezo.android.AreaFateFragment;
import com.elvezo.android.AreaFateViewPagerAdapter;
import com.elvezo.android.NoSlidingViewPager;
import com.elvezo.android.R;
import com.elvezo.android.discount.DiscountListFragment;
import com.elvezo.android.discount.StoreOnlyTicketFateTicketFragment;

import java.util.ArrayList;
import java.util.List;

import jiguang.chat.activity.BaseActivity;

/**
 * A store's discounts, opened from its profile (extras "distype"="storedis", "fateid" = the
 * store): its fate tickets and its adverts of that type.
 */
public class StoreDiscountActivity extends BaseActivity implements AreaFateFragment.OnFragmentInteractionListener {

    private String[] titles = {"缘份券", "店铺优惠"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        initTitle(true, true, "店铺优惠", "", false, "");
        String fateid = getIntent().getStringExtra("fateid");
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(StoreOnlyTicketFateTicketFragment.newInstance(fateid));
        fragments.add(DiscountListFragment.newStoreDisInstance(getIntent().getStringExtra("distype"), fateid));
        NoSlidingViewPager viewPager = (NoSlidingViewPager) findViewById(R.id.main_view);
        viewPager.setAdapter(new AreaFateViewPagerAdapter(getSupportFragmentManager(), titles, fragments));
        viewPager.setOffscreenPageLimit(1);
        ((TabLayout) findViewById(R.id.tl_host)).setupWithViewPager(viewPager);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
