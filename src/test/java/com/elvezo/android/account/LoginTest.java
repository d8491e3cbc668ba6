/*
 * Drives the launch, consent and login screens through their real views, then checks three things:
 * which screen is started next, what lands in the stored user info, and what the test server and
 * the IM client record. Each test opens an activity, types into or taps its widgets, and waits for
 * the next started intent to compare its target class. The static screen helper pulls that class
 * name out of an intent, and the other account tests reuse it. A stored ybid in the user info
 * marks a logged-in user, so tests seed or read that key.
 */
package com.elvezo.android.account;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elvezo.android.CheckLogin;
import com.elvezo.android.IndexActivity;
import com.elvezo.android.R;
import com.elvezo.android.Welcome;

import org.junit.Test;

import java.lang.reflect.Field;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The launch screen, the privacy consent, login by password and by SMS code. */
public class LoginTest extends AccountTest {

    /**
     * Returns the class name of the activity an explicit intent targets. An intent without a
     * component would fail here on the null component.
     */
    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void welcomeOpensLoginOrMainScreenByStoredLogin() {
        // With no stored ybid, the launch screen starts the login screen and finishes itself.
        Welcome welcome = open(Welcome.class);
        assertEquals(CheckLogin.class.getName(), screen(waitForStarted(welcome)));
        assertTrue(welcome.isFinishing());

        // Committing a ybid before the second launch is what turns the target into the main
        // screen. commit writes synchronously, so the new launch screen reads the value.
        userInfo().edit().putString("ybid", "10001").commit();
        assertEquals(IndexActivity.class.getName(), screen(waitForStarted(open(Welcome.class))));
    }

    @Test
    public void loginRefusedUntilPrivacyAccepted() throws Exception {
        // The consent flag is a static field on the login screen, so setBoolean takes a null
        // instance. Resetting it keeps an acceptance from an earlier test from carrying over.
        Field accepted = CheckLogin.class.getDeclaredField("isCheck");
        accepted.setAccessible(true);
        accepted.setBoolean(null, false);
        CheckLogin login = open(CheckLogin.class);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("隐私政策"));
        // Declining and then submitting valid credentials must bring the consent dialog back
        // instead of logging in, with no ybid stored.
        clickDialogButton("不同意");
        type(login, R.id.username, "13800000001");
        type(login, R.id.passwd_authcode, "123456");
        click(login, R.id.common_login);
        // refused: the consent is asked again
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("隐私政策"));
        assertEquals("", userInfo().getString("ybid", ""));

        clickDialogButton("同意");
        // Lets the app's click throttle take the repeated tap on the login button.
        allowClick();
        click(login, R.id.common_login);
        assertEquals(IndexActivity.class.getName(), screen(waitForStarted(login)));
    }

    @Test
    public void logsInWithPhoneAndPassword() {
        // Logging in as the seeded member 13800000001 passes its ybid 10001 to the main screen as
        // the loginid extra, and stores that ybid and the member's invite code in the user info.
        Intent next = login("13800000001", "123456");
        assertEquals(IndexActivity.class.getName(), screen(next));
        assertEquals("10001", next.getStringExtra("loginid"));
        assertEquals("10001", userInfo().getString("ybid", ""));
        assertEquals("111111", userInfo().getString("invitecode", ""));
    }

    @Test
    public void firstLoginSignsTheMemberUpToTheIm() {
        // A fresh member has no IM user yet. The IM lookup turning from null to non-null across
        // the first password login shows that login created the IM user.
        String ybid = newMember("13900000001").getString("ybid");
        assertNull(JMessageClient.findUser(ybid));
        assertEquals(IndexActivity.class.getName(), screen(login("13900000001", "123456")));
        assertNotNull(JMessageClient.findUser(ybid));
    }

    @Test
    public void logsInWithSmsCode() {
        JSONObject member = newMember("13900000002");
        // Creates the IM account up front, so this test covers SMS login on its own rather than
        // the first-login sign-up.
        imAccount(member);
        CheckLogin login = open(CheckLogin.class);
        clickDialogButton("同意");
        click(login, R.id.authcode_pwd_login);
        type(login, R.id.username, "13900000002");
        // Asking for a code makes the server record one SMS. The link then shows a countdown
        // ending in the resend text, and the code typed next is the one recorded for this phone.
        click(login, R.id.authcode_link);
        waitUntil("the SMS code at the server", () -> !server.store().sms.isEmpty());
        assertTrue(((TextView) login.findViewById(R.id.authcode_link)).getText().toString().endsWith("s重新获取"));
        JSONObject sms = server.store().sms.get(0);
        assertEquals("13900000002", sms.getString("tel"));

        type(login, R.id.passwd_authcode, sms.getString("code"));
        click(login, R.id.common_login);
        assertEquals(IndexActivity.class.getName(), screen(waitForStarted(login)));
        assertEquals(member.getString("ybid"), userInfo().getString("ybid", ""));
    }

    /** The member's IM account, as its registration made it. */
    void imAccount(JSONObject member) {
        // Registers with the ybid as user name and cpwd as password and ignores the callback's
        // result. The idle that follows lets the pending work run before the test goes on.
        JMessageClient.register(member.getString("ybid"), member.getString("cpwd"), new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
            }
        });
        idle();
    }
}
