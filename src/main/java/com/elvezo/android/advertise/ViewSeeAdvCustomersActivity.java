/*
 * Hosts one SeeAdvertiseFriendFragment for the advert id in the "advid" extra.
 */
package com.elvezo.android.advertise;

import android.net.Uri;
import android.os.Bundle;

import com.elvezo.android.AreaFateFragment;
import com.elvezo.android.R;
import com.elvezo.android.my.SeeAdvertiseFriendFragment;

import jiguang.chat.activity.BaseActivity;

/**
 * The fate friends who watched a published advert (extra "advid" from ViewSendedAdvActivity).
 */
public class ViewSeeAdvCustomersActivity extends BaseActivity implements AreaFateFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        initTitle(true, true, "看广告的缘友", "", false, "");
        // Added only on first creation; on recreation the FragmentManager restores it, and adding
        // again would put two copies in fl_host. The id is null if the extra is missing.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_host, SeeAdvertiseFriendFragment.newAdvInstance(getIntent().getStringExtra("advid")))
                    .commit();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
