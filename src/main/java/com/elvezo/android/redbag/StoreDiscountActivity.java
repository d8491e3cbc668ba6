/*
 * Hosts a single ticket-list fragment for the store whose id comes in the intent, under a fixed
 * title.
 */
package com.elvezo.android.redbag;

import android.net.Uri;
import android.os.Bundle;

import com.elvezo.android.AreaFateFragment;
import com.elvezo.android.R;
import com.elvezo.android.discount.StoreOnlyTicketFateTicketFragment;

import jiguang.chat.activity.BaseActivity;

/**
 * A store's fate tickets, opened from its profile (extras "distype"="storedis", "fateid" = the
 * store).
 */
public class StoreDiscountActivity extends BaseActivity implements AreaFateFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        initTitle(true, true, "店铺优惠", "", false, "");
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the one it already had, so adding it again would stack a second copy in
        // fl_host.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_host, StoreOnlyTicketFateTicketFragment.newInstance(getIntent().getStringExtra("fateid")))
                    .commit();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
