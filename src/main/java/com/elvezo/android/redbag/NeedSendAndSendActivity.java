/*
 * Two-tab pager built from a fragment list that matches titles by index. When any child screen
 * returns result code 1, both pages are detached and reattached in one transaction, so each
 * rebuilds its view and fetches again.
 */
package com.elvezo.android.redbag;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.elvezo.android.AreaFateFragment;
import com.elvezo.android.AreaFateViewPagerAdapter;
import com.elvezo.android.NoSlidingViewPager;
import com.elvezo.android.R;
import com.elvezo.android.my.MyTranslinkdiscNeedSendListFragment;
import com.elvezo.android.my.MyTranslinkdiscSendedListFragment;

import java.util.ArrayList;
import java.util.List;

import jiguang.chat.activity.BaseActivity;

/**
 * 红包折扣: send red bags to fate friends (the count I may still send) and the ones I sent.
 */
public class NeedSendAndSendActivity extends BaseActivity implements AreaFateFragment.OnFragmentInteractionListener {

    /**
     * Position 0 is the send page and position 1 the sent list; onActivityResult rebuilds both by
     * these indices.
     */
    private String[] titles = {"发红包", "已发送"};
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        initTitle(true, true, "红包折扣", "", false, "");
        fragments.add(new MyTranslinkdiscNeedSendListFragment());
        fragments.add(new MyTranslinkdiscSendedListFragment());
        NoSlidingViewPager viewPager = (NoSlidingViewPager) findViewById(R.id.main_view);
        viewPager.setAdapter(new AreaFateViewPagerAdapter(getSupportFragmentManager(), titles, fragments));
        // With two pages, a limit of 1 keeps the hidden page created, so switching tabs does not
        // fetch again.
        viewPager.setOffscreenPageLimit(1);
        ((TabLayout) findViewById(R.id.tl_host)).setupWithViewPager(viewPager);
    }

    /**
     * SendTransLinkdiscActivity answers 1 after sending: recreate both pages so the count left to
     * send and the sent list are fetched again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any screen started from here that returns 1 triggers
        // the rebuild, whatever the request code was.
        if (resultCode == 1) {
            // commitAllowingStateLoss is used because a result can be delivered before the
            // activity has resumed, after its state was saved.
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
