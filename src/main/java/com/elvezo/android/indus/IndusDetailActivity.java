package com.elvezo.android.indus;

import com.elvezo.android.YuanIndusDetailActivity;

/**
 * The industry fate screen opened from IndusYuanActivity (ct "indus"): the same pages as
 * YuanIndusDetailActivity.
 */
public class IndusDetailActivity extends YuanIndusDetailActivity {
}
