/*
 * Exercises the rows of the settings screen and what each opens: the about page's privacy link,
 * the customer-service page and its call, password change, unregistering, and a cooperation
 * request. The password, unregister and cooperation rows need a logged-in user; without one, each
 * starts the login screen instead. The last test logs in while the settings screen is paused, then
 * checks that the password row opens its page after resume. Effects on the server are read from
 * the test server's store, and the stored ybid shows whether the user is still logged in.
 */
package com.elvezo.android.account;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.elvezo.android.AgreementActivity;
import com.elvezo.android.CheckLogin;
import com.elvezo.android.R;
import com.elvezo.android.UnregistUserActivity;
import com.elvezo.android.UpdatePwdActivity;
import com.elvezo.android.my.AboutYuanBaoActivity;
import com.elvezo.android.my.AboutYuanBaoCSActivity;
import com.elvezo.android.my.CooperationActivity;
import com.elvezo.android.my.MySettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.elvezo.android.account.LoginTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings rows — about pages, customer service, password, unregister, cooperation — and their refusals. */
public class SettingsTest extends AccountTest {

    /** Taps a row of the settings screen; opens what it leads to. */
    <A extends Activity> A fromSettings(int row, Class<A> cls) {
        // Opens a new settings screen on each call and requires the tapped row to start exactly
        // the given class.
        MySettingActivity settings = open(MySettingActivity.class);
        click(settings, row);
        Intent next = waitForStarted(settings);
        assertEquals(cls.getName(), screen(next));
        return open(cls, next);
    }

    @Test
    public void settingsOpenFromTheMeTab() throws Exception {
        login("13800000001", "123456");
        // The settings entry on the "我" tab starts the settings screen.
        assertEquals(MySettingActivity.class.getName(), screen(fromMeTab(R.id.my_setting)));
    }

    @Test
    public void aboutPageShowsThePrivacyPolicy() {
        // The privacy row on the about page opens the agreement screen. The test then checks which
        // URL its web view last loaded.
        AboutYuanBaoActivity about = fromSettings(R.id.about_yuanbao_item, AboutYuanBaoActivity.class);
        click(about, R.id.rl_private_link);
        AgreementActivity page = open(AgreementActivity.class, waitForStarted(about));
        WebView web = page.findViewById(R.id.wv_agreement);
        assertEquals("https://app.example/private.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void customerServiceShowsPhoneAndWeChatAndCalls() {
        // ACTION_CALL needs the CALL_PHONE permission, so it is granted before the page opens.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CALL_PHONE);
        AboutYuanBaoCSActivity cs = fromSettings(R.id.rl_yuanbao_customerservice, AboutYuanBaoCSActivity.class);
        // The page fills in its phone number after opening, so the test waits for it before
        // reading the other contact text and tapping.
        waitUntil("the service phone", () -> texts(cs).contains("400-000-0000"));
        assertTrue(texts(cs).contains("fate_service"));
        click(cs, R.id.mRl_yuanbao_cstel);
        Intent call = waitForStarted(cs);
        // Tapping the phone row dials at once: the intent has action CALL and a tel URI built from
        // the number shown.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }

    @Test
    public void changesPassword() {
        login("13800000001", "123456");
        UpdatePwdActivity update = fromSettings(R.id.update_pwd_item, UpdatePwdActivity.class);
        type(update, R.id.et_oldpwd, "123456");
        type(update, R.id.et_pwd, "223344");
        type(update, R.id.et_pwd2, "223344");
        click(update, R.id.btn_submit);
        waitForToast("密码修改成功");
        assertEquals("223344", server.store().user("10001").getString("password"));
    }

    @Test
    public void changePasswordRefusals() {
        login("13800000001", "123456");
        UpdatePwdActivity update = open(UpdatePwdActivity.class);
        type(update, R.id.et_oldpwd, "123456");
        type(update, R.id.et_pwd, "223344");
        type(update, R.id.et_pwd2, "223345");
        click(update, R.id.btn_submit);
        waitForToast("两次输入的密码不一致");
        // Fixes the confirmation but types a wrong old password, so the old password is the only
        // thing that can refuse this attempt.
        type(update, R.id.et_oldpwd, "654321");
        type(update, R.id.et_pwd2, "223344");
        click(update, R.id.btn_submit);
        waitForToast("原密码有误，请再试一次");
        assertEquals("123456", server.store().user("10001").getString("password"));
    }

    @Test
    public void unregistersTheAccount() {
        // Member 13800000003 logs in with 654321, the password it is seeded with.
        login("13800000003", "654321");
        UnregistUserActivity tip = fromSettings(R.id.unregist_user_item, UnregistUserActivity.class);
        click(tip, R.id.common_unregist);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("确定注销"));
        // Confirming removes user 10003 from the server, clears the stored ybid and starts the
        // login screen.
        clickDialogButton("确定");
        assertEquals(CheckLogin.class.getName(), screen(waitForStarted(tip)));
        assertNull(server.store().user("10003"));
        assertEquals("", userInfo().getString("ybid", ""));
    }

    @Test
    public void sendsACooperationRequest() {
        login("13800000001", "123456");
        CooperationActivity coop = fromSettings(R.id.contact_us_item, CooperationActivity.class);
        type(coop, R.id.et_customername, "张先生");
        type(coop, R.id.et_customertel, "13800000001");
        type(coop, R.id.et_customeraddr, "杭州市西湖区");
        // With the detail field still empty, the toast is there at once without waiting, and
        // nothing reaches the server's cooperation list.
        click(coop, R.id.rl_cooperationSend);
        assertEquals("请说明您的具体合作意向内容", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().coops.isEmpty());

        type(coop, R.id.et_cooperdetail, "想在店里投放缘份券");
        click(coop, R.id.rl_cooperationSend);
        waitForToast("提交成功");
        // The request carries the logged-in member's ybid, 10001, as fateid, together with the
        // detail text.
        JSONObject request = server.store().coops.get(0);
        assertEquals("10001", request.getString("fateid"));
        assertEquals("想在店里投放缘份券", request.getString("cooperdetail"));
    }

    @Test
    public void accountRowsAskForLoginFirst() {
        // No one is logged in here. getNextStartedActivity consumes the intent it returns, so each
        // pass of the loop sees only its own row's start.
        MySettingActivity settings = open(MySettingActivity.class);
        for (int row : new int[]{R.id.update_pwd_item, R.id.unregist_user_item, R.id.contact_us_item}) {
            click(settings, row);
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(CheckLogin.class.getName(), screen(next));
        }
    }

    @Test
    public void passwordRowOpensAfterLoggingInFromTheSettings() {
        // Builds the settings screen by hand so the test can pause and resume it around a login.
        // The test then sees whether the screen picks up a login made while it was paused.
        ActivityController<MySettingActivity> controller = Robolectric.buildActivity(MySettingActivity.class).setup();
        MySettingActivity settings = controller.get();
        click(settings, R.id.update_pwd_item);
        assertEquals(CheckLogin.class.getName(), screen(shadowOf(settings).getNextStartedActivity()));
        controller.pause();
        login("13800000001", "123456");
        controller.resume();
        // Lets the click throttle take the second tap on the same row.
        allowClick();
        click(settings, R.id.update_pwd_item);
        assertEquals(UpdatePwdActivity.class.getName(), screen(shadowOf(settings).getNextStartedActivity()));
        // Takes the hand-built screen through the rest of its lifecycle.
        controller.pause().stop().destroy();
    }
}
