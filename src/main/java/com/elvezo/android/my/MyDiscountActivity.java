package com.elvezo.android.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.elvezo.android.AreaFateFragment;
import com.elvezo.android.AreaFateViewPagerAdapter;
import com.elvezo.android.NoSlidingViewPager;
import com.elvezo.android.R;

import java.util.ArrayList;
import java.util.List;

import jiguang.chat.activity.BaseActivity;

/**
 * 我的卡券: my unused, used and exclusive fate tickets.
 */
public class MyDiscountActivity extends BaseActivity implements AreaFateFragment.OnFragmentInteractionListener {

    private String[] titles = {"未使用", "已使用", "专属券"};
    private final List<Fragment> fragments = new ArrayList<>();
    private MyDiscountUnUseListFragment unuse = new MyDiscountUnUseListFragment();
    private NoSlidingViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        initTitle(true, true, "我的卡券", "", false, "");
        fragments.add(unuse);
        fragments.add(new MyDiscountUseListFragment());
        fragments.add(new MyDiscountOnlyListFragment());
        viewPager = (NoSlidingViewPager) findViewById(R.id.main_view);
        viewPager.setAdapter(new AreaFateViewPagerAdapter(getSupportFragmentManager(), titles, fragments) {
            // After a restore the pager reuses the fragment the manager kept; track that one.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                if (position == 0) {
                    unuse = (MyDiscountUnUseListFragment) item;
                }
                return item;
            }

            // The unused list loads when it is told it is visible, and the pager tells the first
            // page so before that page is created. Hold the hint back until the page is added,
            // then give it.
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                if (((Fragment) object).isAdded()) {
                    super.setPrimaryItem(container, position, object);
                }
            }

            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
                Fragment current = fragments.get(viewPager.getCurrentItem());
                if (current.isAdded()) {
                    super.setPrimaryItem(container, viewPager.getCurrentItem(), current);
                }
            }
        });
        viewPager.setOffscreenPageLimit(2);
        ((TabLayout) findViewById(R.id.tl_host)).setupWithViewPager(viewPager);
    }

    /**
     * DiscountDetailActivity, opened from the unused list, answers 1: reload that list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            unuse.setUserVisibleHint(true);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
