package com.elvezo.android.redbag;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.elvezo.android.AreaFateFragment;
import com.elvezo.android.R;

import jiguang.chat.activity.BaseActivity;

/**
 * The red-bag adverts of the store whose profile opened it (extra "fateid").
 */
public class RedBagActivity extends BaseActivity implements AreaFateFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        // The fragment brings its own title bar.
        findViewById(R.id.jmui_title_bar).setVisibility(View.GONE);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_host, RedBagAdvertiseFragment.newInstance(getIntent().getStringExtra("fateid")))
                    .commit();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
