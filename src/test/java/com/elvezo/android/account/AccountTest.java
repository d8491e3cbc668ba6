package com.elvezo.android.account;

import android.app.Application;
import android.content.Intent;

import android.support.design.widget.TabLayout;

import com.alibaba.fastjson.JSONObject;
import com.elvezo.android.AppTest;
import com.elvezo.android.IndexActivity;
import com.elvezo.android.R;

import org.robolectric.Robolectric;


import service.UtilIntentService;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the account tests: a click is not dropped by the app's click throttle because another
 * one came just before it, a started service runs as the system would run it, and a member of a
 * test's own can be added to the server.
 */
abstract class AccountTest extends AppTest {

    /** Opens the main screen on its "我" tab. */
    protected IndexActivity openMeTab() {
        IndexActivity index = open(IndexActivity.class);
        ((TabLayout) index.findViewById(R.id.tl_index)).getTabAt(5).select();
        idle();
        return index;
    }

    /** Taps a row of the "我" tab; returns the screen it opens. */
    protected Intent fromMeTab(int row) throws Exception {
        IndexActivity index = openMeTab();
        allowClick();
        click(index, row);
        return waitForStarted(index);
    }

    /** Runs the UtilIntentService the app started last (on its own worker thread). */
    protected void runStartedService() {
        Intent intent = shadowOf((Application) app()).getNextStartedService();
        assertNotNull("no service started", intent);
        Robolectric.buildService(UtilIntentService.class, intent).create().startCommand(0, 1);
    }

    /**
     * A member of this test alone (password 123456, no referrer): its id is known to no other
     * server and to the IM not yet, so a sync still running after the test changes nothing else.
     */
    protected JSONObject newMember(String tel) {
        JSONObject u = (JSONObject) server.store().user("10003").clone();
        u.put("ybid", String.valueOf(900000000L + System.nanoTime() % 100000000L));
        u.put("tel", tel);
        u.put("password", "123456");
        u.put("invitecode", "");
        u.put("bindcode", "");
        u.put("leadid", "");
        server.store().users.add(u);
        return u;
    }
}
