/*
 * Checks the binding of a referrer's invite code. After login, a screen sends the user to
 * `NickSignActivity`, where the code is typed and saved. The tests check the result in the fake
 * server's member record and in the saved `userInfo` preferences. `enterCode` keeps the intent it
 * followed in `next`, so that a test can hand the sign screen's result back to the screen that
 * started it.
 */
package com.elvezo.android.account;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.elvezo.android.BindInviteCodeActivity;
import com.elvezo.android.IndexActivity;
import com.elvezo.android.R;
import com.elvezo.android.my.InviteCodeBindActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import jiguang.chat.activity.NickSignActivity;

import static com.elvezo.android.account.LoginTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A member binds the referrer's invite code (first login, and from the invite-code screen). */
public class InviteCodeTest extends AccountTest {

    /** Taps the bind row, types the code on the screen it opens and saves it. */
    Intent next;

    /**
     * Asserts that the bind row opens `NickSignActivity`; a row that opened any other screen fails
     * here, before anything is typed.
     */
    NickSignActivity enterCode(android.app.Activity from, String code) {
        click(from, R.id.rl_bindInvitecode);
        next = waitForStarted(from);
        assertEquals(NickSignActivity.class.getName(), screen(next));
        NickSignActivity sign = open(NickSignActivity.class, next);
        type(sign, R.id.ed_sign, code);
        click(sign, R.id.btn_sign_save);
        return sign;
    }

    /**
     * The new member starts with no `leadid` and no `bindcode`, so the values seen afterwards can
     * only come from this binding.
     */
    @Test
    public void firstLoginBindsTheReferrersCode() {
        JSONObject member = newMember("13900000020");
        login("13900000020", "123456");
        BindInviteCodeActivity bind = open(BindInviteCodeActivity.class, new Intent().putExtra("firstlogin", "y"));
        // The first-login intent carries `firstlogin` "y", and the screen is expected to open with
        // the "请绑定推荐人邀请码" prompt, which must be closed before the row can be tapped.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("请绑定推荐人邀请码"));
        clickDialogButton("确定");

        enterCode(bind, "111111");
        // The save is expected to start a `UtilIntentService`. Robolectric records started
        // services without running them, so the server wait below passes only after this call.
        runStartedService();
        waitUntil("the referrer bound at the server", () -> "10001".equals(member.getString("leadid")));
        assertEquals("111111", member.getString("bindcode"));
        waitUntil("the code kept", () -> "111111".equals(userInfo().getString("bindcode", "")));
    }

    @Test
    public void inviteCodeScreenBindsTheCode() throws Exception {
        JSONObject member = newMember("13900000021");
        login("13900000021", "123456");
        InviteCodeBindActivity bind = open(InviteCodeBindActivity.class, fromMeTab(R.id.my_bindinvitecode));
        NickSignActivity sign = enterCode(bind, "222222");
        // Robolectric does not pass results between activities, so the sign screen's result code
        // and intent are handed to the bind screen by hand.
        shadowOf(bind).receiveResult(next,
                shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        assertTrue(texts(bind).contains("222222"));
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("邀请码绑定成功"));
        clickDialogButton("确定");
        waitUntil("the screen closed", bind::isFinishing);
        assertEquals("10002", member.getString("leadid"));
        assertEquals("222222", userInfo().getString("bindcode", ""));
    }

    /**
     * Member 13800000002 is already bound to 111111. Both screens must show that code and refuse
     * to open the sign screen for it.
     */
    @Test
    public void boundCodeCannotChangeAndBindingMaySkip() {
        login("13800000002", "123456");
        BindInviteCodeActivity bind = open(BindInviteCodeActivity.class, new Intent().putExtra("firstlogin", "y"));
        clickDialogButton("确定");
        click(bind, R.id.rl_bindInvitecode);
        assertEquals("邀请码不可更改", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(bind).contains("111111"));

        InviteCodeBindActivity other = open(InviteCodeBindActivity.class);
        assertTrue(texts(other).contains("111111"));
        click(other, R.id.rl_bindInvitecode);
        assertEquals(null, shadowOf(other).getNextStartedActivity());

        // The commit button leaves the first-login flow without binding anything and leads to
        // `IndexActivity`.
        click(bind, R.id.jmui_commit_tv);
        assertEquals(IndexActivity.class.getName(), screen(waitForStarted(bind)));
    }
}
