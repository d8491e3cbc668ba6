package com.elvezo.android.cash;

import android.net.Uri;
import android.os.Bundle;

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
        initTitle(true, true, "交易明细", "", false, "");
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_host, new CashDetailFragment())
                .commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
