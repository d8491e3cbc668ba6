/*
 * Hosts a CashDetailFragment in the shared fragment-host layout with the activity's own title bar
 * hidden.
 */
package com.elvezo.android.cash;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.elvezo.android.AreaFateFragment;
import com.elvezo.android.R;

import jiguang.chat.activity.BaseActivity;

/**
 * My transaction details (from MyIncomeActivity).
 */
public class CashDetailActivity extends BaseActivity implements AreaFateFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // The fragment brings its own title bar.
        findViewById(R.id.jmui_title_bar).setVisibility(View.GONE);
        // Only on first creation; a recreated activity gets the fragment back from the
        // FragmentManager, so adding again would show two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_host, new CashDetailFragment())
                    .commit();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
