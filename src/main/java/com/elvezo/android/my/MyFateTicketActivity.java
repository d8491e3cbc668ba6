/*
 * Sets up a three-tab pager whose pages come from one fragment list in the same order as titles,
 * and links the tab strip to it. When a child screen returns code 1 for request 1, only the first
 * page is recreated. The sold and used pages keep their loaded data until they are rebuilt some
 * other way.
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
 * 我的缘份券 of a store owner: the tickets I issued, sold and redeemed. The issued list uses the
 * publish button rl_sendFateTicketButton of this screen.
 */
public class MyFateTicketActivity extends BaseActivity implements AreaFateFragment.OnFragmentInteractionListener {

    /**
     * Index i of titles names fragments.get(i); onActivityResult relies on the issued list being
     * at index 0.
     */
    private String[] titles = {"已发布", "已售出", "已使用"};
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_host);
        initTitle(true, true, "我的缘份券", "", false, "");
        // The tab layout is shared with other screens; only this one makes the ticket publish
        // button visible.
        findViewById(R.id.rl_sendFateTicketButton).setVisibility(View.VISIBLE);
        fragments.add(new SendFateTicketFragment());
        fragments.add(new SaleFateTicketFragment());
        fragments.add(new UsedFateTicketFragment());
        NoSlidingViewPager viewPager = (NoSlidingViewPager) findViewById(R.id.main_view);
        viewPager.setAdapter(new AreaFateViewPagerAdapter(getSupportFragmentManager(), titles, fragments));
        // A limit of 2 with three pages keeps all of them created, so switching tabs does not
        // reload them.
        viewPager.setOffscreenPageLimit(2);
        ((TabLayout) findViewById(R.id.tl_host)).setupWithViewPager(viewPager);
    }

    /**
     * A ticket published or changed (SendFateTicketActivity, ViewSendedFateTicketActivity answer
     * 1 to request 1): recreate the issued list so it loads again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            // Detach followed by attach rebuilds the fragment's view and runs its loading again;
            // commitAllowingStateLoss avoids a failure if the result arrives after the state was
            // saved.
            getSupportFragmentManager().beginTransaction()
                    .detach(fragments.get(0)).attach(fragments.get(0))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
