/*
 * Checks the conditions that fee payments depend on, the refusals that stop them, and the screen
 * that shows the WeChat payment result. weChatResult builds the intent WeChat would deliver to
 * that screen, with a chosen errCode; the tests use 0 for a result that claims success and -2 for
 * a cancel. One test runs a rent payment the balance cannot cover, which falls back to a WeChat
 * order, then shows that even a success result leaves the rent unpaid. The rest each sign in and
 * confirm that a gate dialog or toast shows, while no screen starts and no server value changes.
 */
package com.elvezo.android.money;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.elvezo.android.R;
import com.elvezo.android.my.IamStoreOwnerActivity;
import com.elvezo.android.my.MemAndStorePayActivity;
import com.elvezo.android.my.MemberAuthAndPayActivity;
import com.elvezo.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static fate.server.Store.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The gates and refusals the fee payments rest on, and the WeChat result screen. */
public class PayRulesTest extends MoneyTest {

    /** What WeChat hands the app's result screen after a payment attempt. */
    private Intent weChatResult(int errCode) {
        // The PayResp carries the errCode and a prepay id; toBundle writes its fields into the
        // bundle that becomes the intent's extras.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        int version = 0x28000000;
        return new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, version, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", 5);
    }

    @Test
    public void balanceShortOfTheRentTurnsToWeChatWhichLeavesItUnpaid() {
        signIn("13800000002", "123456");
        // A balance of 50.00 falls short of the rent, so the pay screen falls back to a WeChat
        // order.
        server.store().user("10002").put("balance", "50.00");
        IamStoreOwnerActivity hub = open(IamStoreOwnerActivity.class);
        tap(hub, R.id.btn_store_pay);
        MemAndStorePayActivity pay = open(MemAndStorePayActivity.class, waitForStarted(hub));
        tap(pay, R.id.rl_chargeSend);
        // Exactly one order appears, marked ptype "store" with totalfee "20000".
        waitUntil("a WeChat order", () -> server.store().orders.size() == 1);
        assertEquals("store", s(server.store().orders.get(0), "ptype"));
        assertEquals("20000", s(server.store().orders.get(0), "totalfee"));
        // Before handing off, the pay screen stores payfrom "storepay" in user info.
        waitUntil("payfrom", () -> "storepay".equals(userInfo().getString("payfrom", "")));
        // WeChat never pays here; even a result claiming success gets no rent paid.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        open(WXPayEntryActivity.class, weChatResult(0));
        // The result screen answers with a dialog, so the test waits for a dialog other than the
        // one captured before it opened.
        waitUntil("the screen's answer", () -> ShadowDialog.getLatestDialog() != before);
        // The balance, a storefeecount of 3 (paying the rent in PayTest raises it to 4) and the
        // NOTPAY order status all show that nothing was paid.
        assertEquals("50.00", balance("10002"));
        assertEquals("3", s(server.store().user("10002"), "storefeecount"));
        assertEquals("NOTPAY", s(server.store().orders.get(0), "status"));
    }

    @Test
    public void cancelledWeChatPaymentIsShownAsCancelled() {
        signIn("13800000001", "123456");
        // An errCode of -2 sets the result text right away and then shows the cancel toast.
        WXPayEntryActivity result = open(WXPayEntryActivity.class, weChatResult(-2));
        assertEquals("支付已取消", ((TextView) result.findViewById(R.id.wxpay_tip_info)).getText().toString());
        waitForToast("支付取消，如有需要可重新发起支付");
    }

    @Test
    public void memberWithoutBirthdayIsAskedToCompleteTheProfile() {
        signIn("13800000003", "654321");
        // as MemberAuthActivity offers the membership after a certification request
        MemAndStorePayActivity pay = open(MemAndStorePayActivity.class,
                new Intent().putExtra("paytype", "mempay").putExtra("needpay", "5").putExtra("memtip", "nocharge"));
        // User 10003 has no birthday on file, so the payment is refused before any money moves.
        tap(pay, R.id.rl_chargeSend);
        waitForDialog("请完善各项认证信息后再进行充值");
        // The balance stays 10.00 and memexp stays empty, so no membership was added.
        assertEquals("10.00", balance("10003"));
        assertEquals("", s(server.store().user("10003"), "memexp"));
    }

    @Test
    public void partnerFeeNeedsAnApprovedPartner() {
        signIn("13800000001", "123456");
        MemberAuthAndPayActivity hub = open(MemberAuthAndPayActivity.class);
        // User 10001 is not an approved partner, so the partner fee is refused and no screen
        // starts.
        tap(hub, R.id.btn_partner_pay);
        waitForDialog("未审核资质东家暂时不可咨询");
        assertNull(org.robolectric.Shadows.shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void storeOwnerHubKeepsItsMemberAndStoreGates() {
        signIn("13800000001", "123456");
        IamStoreOwnerActivity hub = open(IamStoreOwnerActivity.class);
        // User 10001 has no certified store, so posting an advert is refused.
        tap(hub, R.id.btn_send_advertise);
        waitForDialog("未认证店铺不可发布广告");
        assertNull(org.robolectric.Shadows.shadowOf(hub).getNextStartedActivity());
        // Copying 10004's past expiry into 10001 makes 10001 an expired member, so the next gate
        // tested is the membership one.
        server.store().user("10001").put("memexp", server.store().user("10004").getString("memexp"));
        tap(hub, R.id.btn_store_pay);
        waitForDialog("您的会员权益已到期");
        assertNull(org.robolectric.Shadows.shadowOf(hub).getNextStartedActivity());
    }
}
