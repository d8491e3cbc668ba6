/*
 * Builds a three-tab screen: the pager takes the titles and the fragment list in matching order,
 * and the tab strip mirrors the pager. When a child screen returns code 1 for request 1, the first
 * two pages are rebuilt in place. The fragments list is the state shared by both methods, because
 * onActivityResult finds the pages by index.
 */
package com.elvezo.android.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elvezo.android.AreaFateFragment;
import com.elvezo.android.AreaFateViewPagerAdapter;
import com.elvezo.android.NoSlidingViewPager;
import com.elvezo.android.R;

import java.util.ArrayList;
import java.util.List;

import jiguang.chat.activity.BaseActivity;

/**
 * 我的广告 of a store owner: my red-bag adverts, the published ones and the notice. Both lists use
 * the publish button rl_sendAdvertiseButton of this screen.
 */
public class MyAdvertiseActivity extends BaseActivity implements AreaFateFragment.OnFragmentInteractionListener {

    /**
     * Index i of titles labels fragments.get(i), so the two must be reordered together or
     * onActivityResult will rebuild the wrong pages.
     */
    private String[] titles = {"我的广告", "已发布", "发布须知"};
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        initTitle(true, true, "我的广告", "", false, "");
        // activity_tab_host is shared with the other tab screens, which leave this button as the
        // layout sets it; only this screen shows it.
        findViewById(R.id.rl_sendAdvertiseButton).setVisibility(View.VISIBLE);
        fragments.add(new SendAdvertiseFragment());
        fragments.add(new SendedAdvertiseFragment());
        fragments.add(new SendAdvNeedKnowFragment());
        NoSlidingViewPager viewPager = (NoSlidingViewPager) findViewById(R.id.main_view);
        viewPager.setAdapter(new AreaFateViewPagerAdapter(getSupportFragmentManager(), titles, fragments));
        // With three pages, a limit of 2 keeps every page created whichever tab is shown, so
        // switching tabs does not reload a list.
        viewPager.setOffscreenPageLimit(2);
        ((TabLayout) findViewById(R.id.tl_host)).setupWithViewPager(viewPager);
    }

    /**
     * An advert composed, paid or changed (SendHongBaoActivity, SendRedBagAdvDetailActivity answer
     * 1 to request 1): recreate both lists so they load again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 1; a result with any other code, such as a cancelled compose, leaves
        // the lists as they are.
        if (requestCode == 1 && resultCode == 1) {
            // Detaching and reattaching in one transaction destroys and recreates each fragment's
            // view, which runs its view setup again; commitAllowingStateLoss lets this run even if
            // the result arrives after the state was saved.
            getSupportFragmentManager().beginTransaction()
                    .detach(fragments.get(0)).attach(fragments.get(0))
                    .detach(fragments.get(1)).attach(fragments.get(1))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
