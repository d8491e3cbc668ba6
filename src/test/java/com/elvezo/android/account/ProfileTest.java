/*
 * Covers the profile screen reached from the "我" tab: opening it, editing the intro, and the
 * notice an expired membership shows instead. An edit goes from the sign screen to a started
 * UtilIntentService, which posts it to the test server. The sign screen's result intent updates
 * the profile screen's shown text. One test starts the service directly with an rt of intro, to
 * check that a single save reaches the server only once.
 */
package com.elvezo.android.account;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.elvezo.android.IndexActivity;
import com.elvezo.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import jiguang.chat.activity.NickSignActivity;
import jiguang.chat.activity.PersonalActivity;
import service.UtilIntentService;

import static com.elvezo.android.account.LoginTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile, opened from the "我" tab, its fields edited and synced to the server; the membership gate before it. */
public class ProfileTest extends AccountTest {

    /** The main screen on its "我" tab once the membership state has come. */
    IndexActivity meTab() throws Exception {
        // The membership state arrives after the tab opens. Waiting for a non-empty memtip means
        // taps on the profile row are judged against that state.
        IndexActivity index = openMeTab();
        waitUntil("the membership state", () -> !userInfo().getString("memtip", "").isEmpty());
        allowClick();
        return index;
    }

    @Test
    public void editsProfileFields() throws Exception {
        JSONObject member = newMember("13900000031");
        login("13900000031", "123456");
        IndexActivity index = meTab();
        click(index, R.id.rl_personal);
        Intent next = waitForStarted(index);
        assertEquals(PersonalActivity.class.getName(), screen(next));
        // The started intent is used to open the profile screen, so it gets the extras the main
        // screen passed.
        PersonalActivity personal = open(PersonalActivity.class, next);
        String shown = texts(personal);
        assertTrue(shown, shown.contains("缘宝号：" + member.getString("ybid")));
        assertTrue(shown, shown.contains("昵称：王小明"));

        click(personal, R.id.tv_personal_intro);
        // The sign screen is opened by this test from the profile screen's started intent. Its
        // result therefore has to be handed back to the profile screen by hand below.
        Intent toSign = shadowOf(personal).getNextStartedActivity();
        NickSignActivity sign = open(NickSignActivity.class, toSign);
        type(sign, R.id.ed_sign, "爱好登山");
        click(sign, R.id.btn_sign_save);
        // Saving only queues the service. Running it here is what sends the intro to the server.
        runStartedService();
        shadowOf(personal).receiveResult(toSign, Activity.RESULT_OK, shadowOf(sign).getResultIntent());
        assertTrue(texts(personal).contains("个人简介：爱好登山"));
        waitUntil("the intro at the server", () -> "爱好登山".equals(member.getString("intro")));
    }

    @Test
    public void aSavedFieldIsPostedOnce() throws Exception {
        JSONObject member = newMember("13900000032");
        Intent save = new Intent(app(), UtilIntentService.class).putExtra("rt", "intro")
                .putExtra("ybid", member.getString("ybid")).putExtra("intro", "爱好登山");
        Robolectric.buildService(UtilIntentService.class, save).create().startCommand(0, 1);
        waitUntil("the intro at the server", () -> "爱好登山".equals(member.getString("intro")));
        // Changes the record while holding the store's lock, then waits one second. A second post
        // of the same save would reset the intro to its first value.
        synchronized (server.store()) {
            member.put("intro", "后来改的");
        }
        Thread.sleep(1000);
        // no second copy of the same request comes to undo the later change
        assertEquals("后来改的", member.getString("intro"));
    }

    @Test
    public void expiredMembershipKeepsTheProfileClosed() throws Exception {
        login("13800000004", "123456");
        IndexActivity index = meTab();
        click(index, R.id.rl_personal);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("您的会员权益已到期"));
        // With the expired membership of member 13800000004, the tap shows the notice dialog and
        // starts no activity.
        assertNull(shadowOf(index).getNextStartedActivity());
    }
}
