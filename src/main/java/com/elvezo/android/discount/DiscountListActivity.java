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
 * The adverts of one discount category (extras "distype" and "advcat" from DiscountActivity,
 * "distype" alone from DiscountFrament), current and past.
 */
public class DiscountListActivity extends BaseActivity implements AreaFateFragment.OnFragmentInteractionListener {

    private String[] titles = {"最新", "往期"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        initTitle(true, true, "缘份券", "", false, "");
        // The lists post the category code (msbp, ...). DiscountFrament sends only distype; its
        // code is the one DiscountActivity pairs with that distype.
        String advcat = getIntent().getStringExtra("advcat");
        if (advcat == null) {
            String distype = getIntent().getStringExtra("distype");
            String[][] pairs = {{"8001", "msbp"}, {"8002", "xxyl"}, {"8004", "shfw"}, {"8007", "yfzp"}};
            for (String[] pair : pairs) {
                if (pair[0].equals(distype)) {
                    advcat = pair[1];
                }
            }
        }
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(DiscountListFragment.newInstance(advcat));
        fragments.add(DiscountOldListFragment.newInstance(advcat));
        NoSlidingViewPager viewPager = (NoSlidingViewPager) findViewById(R.id.main_view);
        viewPager.setAdapter(new AreaFateViewPagerAdapter(getSupportFragmentManager(), titles, fragments));
        viewPager.setOffscreenPageLimit(1);
        ((TabLayout) findViewById(R.id.tl_host)).setupWithViewPager(viewPager);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
