/*
 * Checks when login is refused and where an unknown number is sent. Each test goes through
 * `openLogin` and `tapLogin`, then reads the latest toast or waits for one. The tests confirm that
 * no `ybid` or password was stored and that no screen was started. Format checks answer before any
 * request, so their toasts are read at once. Refusals decided after a reply from the server or the
 * IM are awaited with `waitForToast` or `waitForTasks`.
 */
package com.elvezo.android.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;

import com.elvezo.android.CheckLogin;
import com.elvezo.android.R;
import com.elvezo.android.Register;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import static com.elvezo.android.account.LoginTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules login rests on: phone and password checks, the server's refusals, the SMS code's checks, the IM's refusal. */
public class LoginRulesTest extends AccountTest {

    /**
     * The privacy consent dialog opens with the screen and is accepted before the fields are used.
     */
    CheckLogin openLogin() {
        CheckLogin login = open(CheckLogin.class);
        clickDialogButton("同意");
        return login;
    }

    /**
     * `allowClick()` comes before every tap, because taps within one test fall inside the 500 ms
     * click throttle and would otherwise be dropped.
     */
    void tapLogin(CheckLogin login, String tel, String pwd) throws Exception {
        type(login, R.id.username, tel);
        type(login, R.id.passwd_authcode, pwd);
        allowClick();
        click(login, R.id.common_login);
    }

    @Test
    public void emptyOrMalformedFieldsAreRefused() throws Exception {
        CheckLogin login = openLogin();
        tapLogin(login, "", "123456");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // A number starting with 128 fails the phone format, while the 13 prefix used elsewhere
        // passes it.
        tapLogin(login, "12800000001", "123456");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        tapLogin(login, "13800000001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        CheckLogin login = openLogin();
        tapLogin(login, "13800000001", "111111");
        waitForToast("手机号码或密码有误，请再试一次");
        assertEquals("", userInfo().getString("ybid", ""));
    }

    /**
     * Stopping the server before the tap means the request gets no answer. The test checks that
     * this leaves no stored password and no next screen.
     */
    @Test
    public void noReplyFromTheServerIsNoLogin() throws Exception {
        CheckLogin login = openLogin();
        server.stop();
        tapLogin(login, "13800000001", "123456");
        waitForToast("网络不给力，请稍后再试");
        assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
        assertEquals("", userInfo().getString("pwd", ""));
    }

    @Test
    public void unregisteredPhoneLeadsToRegister() throws Exception {
        CheckLogin login = openLogin();
        tapLogin(login, "13900000009", "123456");
        assertEquals(Register.class.getName(), screen(waitForStarted(login)));
        assertEquals("账号还没注册，请先去注册吧", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The IM account under the member's `ybid` is registered first with a different password. The
     * server then accepts the login, but the IM login that follows is refused.
     */
    @Test
    public void imRefusalKeepsTheLoginScreen() throws Exception {
        String ybid = newMember("13900000003").getString("ybid");
        JMessageClient.register(ybid, "another", new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
            }
        });
        CheckLogin login = openLogin();
        tapLogin(login, "13900000003", "123456");
        waitForToast("网络不给力，请稍后再试");
        assertNull(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
    }

    /**
     * `authcode_pwd_login` switches to SMS-code login and `authcode_link` asks for a code, which
     * the fake server records in `sms`.
     */
    @Test
    public void smsCodeMustBeGivenMatchAndBeFresh() throws Exception {
        CheckLogin login = openLogin();
        click(login, R.id.authcode_pwd_login);
        type(login, R.id.username, "13800000003");
        click(login, R.id.authcode_link);
        waitUntil("the SMS code at the server", () -> !server.store().sms.isEmpty());
        JSONObject sms = server.store().sms.get(0);
        String code = sms.getString("code");

        tapLogin(login, "13800000003", "");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // This picks a code that is surely wrong: 654321 when the real code is 123456, and 123456
        // otherwise.
        tapLogin(login, "13800000003", code.equals("123456") ? "654321" : "123456");
        assertEquals("验证码有误或失效，请再试一次", ShadowToast.getTextOfLatestToast());
        // five minutes later the code has expired, on the phone and at the server
        SharedPreferences codes = app().getSharedPreferences("sp_utils", Context.MODE_PRIVATE);
        // Moving the stored expiry into the past makes the phone refuse the right code before any
        // request is sent.
        codes.edit().putLong("validatecode_expire", System.currentTimeMillis() - 1).commit();
        tapLogin(login, "13800000003", code);
        assertEquals("验证码有误或失效，请再试一次", ShadowToast.getTextOfLatestToast());
        codes.edit().putLong("validatecode_expire", System.currentTimeMillis() + 60_000).commit();
        // The phone's expiry is moved 60 s ahead, and the server's record is aged 301 s, just past
        // five minutes. The refusal then comes from the server, with its own toast, and has to be
        // awaited.
        sms.put("time", System.currentTimeMillis() - 301_000);
        tapLogin(login, "13800000003", code);
        waitForToast("验证码有误，请再试一次");
        assertEquals("", userInfo().getString("ybid", ""));
    }

    /**
     * The code was sent to 13800000003 but is typed with 13800000001, whose own code is different.
     * The toast is read at once, so the refusal must happen on the phone. `waitForTasks` then
     * makes sure that no late reply logs the user in.
     */
    @Test
    public void smsCodeOfOneNumberDoesNotLogInAnother() throws Exception {
        CheckLogin login = openLogin();
        click(login, R.id.authcode_pwd_login);
        type(login, R.id.username, "13800000003");
        click(login, R.id.authcode_link);
        waitUntil("the SMS code at the server", () -> !server.store().sms.isEmpty());
        String code = server.store().sms.get(0).getString("code");
        // the owner of the other number has just been sent a code of their own
        JSONObject theirs = new JSONObject();
        theirs.put("tel", "13800000001");
        theirs.put("code", code.equals("123456") ? "654321" : "123456");
        theirs.put("time", System.currentTimeMillis());
        server.store().sms.add(theirs);

        tapLogin(login, "13800000001", code);
        assertEquals("验证码有误或失效，请再试一次", ShadowToast.getTextOfLatestToast());
        waitForTasks();
        assertEquals("", userInfo().getString("ybid", ""));
    }

    /**
     * A 166 number that reaches `Register` has passed the format check and been found unknown.
     * `Register` then accepts a 199 number and reports the code as sent.
     */
    @Test
    public void numbersBeginningWith16Or19AreAccepted() throws Exception {
        CheckLogin login = openLogin();
        tapLogin(login, "16600000009", "123456");
        assertEquals(Register.class.getName(), screen(waitForStarted(login)));
        Register register = open(Register.class);
        type(register, R.id.et_phone, "19900000009");
        click(register, R.id.tv_sendcode);
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
    }

    /**
     * An unknown number logging in with its SMS code leads to `Register`, with a toast that
     * differs from the one on the password path.
     */
    @Test
    public void smsLoginOfUnknownPhoneLeadsToRegister() throws Exception {
        CheckLogin login = openLogin();
        click(login, R.id.authcode_pwd_login);
        type(login, R.id.username, "13900000008");
        click(login, R.id.authcode_link);
        waitUntil("the SMS code at the server", () -> !server.store().sms.isEmpty());
        tapLogin(login, "13900000008", server.store().sms.get(0).getString("code"));
        assertEquals(Register.class.getName(), screen(waitForStarted(login)));
        assertEquals("账号尚未注册，请先完成注册", ShadowToast.getTextOfLatestToast());
    }
}
