/*
 * Hosts a single ViewAdvCustomersFragment built from the stored ybid and the "distance", "gender"
 * and "age" extras.
 */
package com.elvezo.android.advertise;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.elvezo.android.AreaFateFragment;
import com.elvezo.android.R;

import jiguang.chat.activity.BaseActivity;

/**
 * The customers a red-bag advert being composed would reach (extras "distance", "gender", "age"
 * from SendHongBaoActivity).
 */
public class ViewAdvCustomersActivity extends BaseActivity implements AreaFateFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        initTitle(true, true, "目标客户", "", false, "");
        // "" when no login is stored; each extra is null if the caller left it out.
        String ybid = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("ybid", "");
        // After a recreation the FragmentManager restores the fragment itself, so adding it again
        // would stack a second copy in fl_host.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_host, ViewAdvCustomersFragment.newIndusInstance(ybid, getIntent().getStringExtra("distance"),
                            getIntent().getStringExtra("gender"), getIntent().getStringExtra("age")))
                    .commit();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
