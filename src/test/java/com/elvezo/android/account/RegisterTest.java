/*
 * Runs registration and password reset the way a user would from the login screen: open the screen
 * via its link, request an SMS code, type the code the test server recorded, then type the
 * passwords. Success is checked against the server's user records and the stored ybid. Each
 * refusal is checked by its toast and by the server record staying as it was. The refusal tests
 * open the screens directly and reuse one screen for several attempts, retyping only the fields
 * that change.
 */
package com.elvezo.android.account;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.elvezo.android.BindInviteCodeActivity;
import com.elvezo.android.CheckLogin;
import com.elvezo.android.R;
import com.elvezo.android.Register;
import com.elvezo.android.ResetPwdActivity;

import org.junit.Test;

import static com.elvezo.android.account.LoginTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Register and reset the password from the login screen, and their refusals. */
public class RegisterTest extends AccountTest {

    /** Opens the screen the login screen's link leads to. */
    <A extends android.app.Activity> A fromLogin(int link, Class<A> cls) {
        // The consent dialog opens with the login screen, so it is accepted before the link is
        // tapped.
        CheckLogin login = open(CheckLogin.class);
        clickDialogButton("同意");
        click(login, link);
        Intent next = waitForStarted(login);
        assertEquals(cls.getName(), screen(next));
        return open(cls, next);
    }

    /** Types the phone, asks for the SMS code and types the code the phone got, then the passwords. */
    String fill(android.app.Activity screen, String tel, String pwd, String pwd2) {
        type(screen, R.id.et_phone, tel);
        click(screen, R.id.tv_sendcode);
        waitUntil("the SMS code at the server", () -> !server.store().sms.isEmpty());
        // Takes the newest recorded SMS, because the refusal tests call this helper more than once
        // on the same screen and each call asks for a new code.
        String code = server.store().sms.get(server.store().sms.size() - 1).getString("code");
        type(screen, R.id.et_authcode, code);
        type(screen, R.id.et_pwd, pwd);
        type(screen, R.id.et_pwd2, pwd2);
        return code;
    }

    @Test
    public void registersWithSmsCode() {
        Register register = fromLogin(R.id.register_link, Register.class);
        fill(register, "13900000010", "112233", "112233");
        click(register, R.id.btn_submit);
        Intent next = waitForStarted(register);
        assertEquals(BindInviteCodeActivity.class.getName(), screen(next));
        // A freshly registered member lands on invite-code binding, flagged with firstlogin "y",
        // and is already logged in under its new ybid.
        assertEquals("y", next.getStringExtra("firstlogin"));
        JSONObject member = server.store().userByTel("13900000010");
        assertEquals("112233", member.getString("password"));
        assertEquals(member.getString("ybid"), userInfo().getString("ybid", ""));
    }

    @Test
    public void resetsForgottenPassword() {
        ResetPwdActivity reset = fromLogin(R.id.rl_resetpwd, ResetPwdActivity.class);
        fill(reset, "13800000003", "111222", "111222");
        click(reset, R.id.btn_submit);
        waitForToast("密码已重置，请重新登录");
        // Member 10003 is the one with phone 13800000003. Its password changes from the seeded
        // 654321 to the new value.
        assertEquals("111222", server.store().user("10003").getString("password"));
        assertTrue(reset.isFinishing());
    }

    @Test
    public void registerRefusals() {
        Register register = open(Register.class);
        // Mismatched passwords are refused first. Then, with the passwords matching, a wrong code
        // is refused, and no user exists for the phone afterwards.
        fill(register, "13900000011", "112233", "112234");
        click(register, R.id.btn_submit);
        waitForToast("两次输入的密码不一致");

        type(register, R.id.et_pwd2, "112233");
        type(register, R.id.et_authcode, "000000");
        click(register, R.id.btn_submit);
        waitForToast("验证码有误或失效，请再试一次");
        assertNull(server.store().userByTel("13900000011"));

        // An already registered phone is refused, and that member's password stays 123456.
        fill(register, "13800000001", "112233", "112233");
        click(register, R.id.btn_submit);
        waitForToast("该手机号已注册，请直接登录");
        assertEquals("123456", server.store().userByTel("13800000001").getString("password"));
    }

    @Test
    public void resetRefusals() {
        ResetPwdActivity reset = open(ResetPwdActivity.class);
        // A phone with no account cannot reset. Then a wrong code for a registered phone is
        // refused, and 10003 keeps its seeded password.
        fill(reset, "13900000012", "111222", "111222");
        click(reset, R.id.btn_submit);
        waitForToast("账号还没注册，请先去注册吧");

        fill(reset, "13800000003", "111222", "111222");
        type(reset, R.id.et_authcode, "000000");
        click(reset, R.id.btn_submit);
        waitForToast("验证码有误或失效，请再试一次");
        assertNotNull(server.store().user("10003"));
        assertEquals("654321", server.store().user("10003").getString("password"));
    }
}
