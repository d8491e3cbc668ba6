/*
 * Checks the refusals in front of publishing a red-bag advert, all signed in as the store
 * 13800000002 (id 10002). compose waits until the send button on my adverts has a click listener,
 * taps it and opens the compose screen from the started intent. A bag amount above 2 or below 0.1
 * and a balance too small for the total are refused by toast, with the screen still open and the
 * server still at its four adverts. Expired store rent blocks composing altogether. An approved
 * advert costing more than the balance makes an unpaid order instead of publishing. A missing
 * advert id gives the timeout toast.
 */
package com.elvezo.android.money;

import android.content.Intent;

import com.elvezo.android.R;
import com.elvezo.android.my.MyAdvertiseActivity;
import com.elvezo.android.my.SendAdvertiseFragment;
import com.elvezo.android.my.SendHongBaoActivity;
import com.elvezo.android.redbag.SendRedBagAdvDetailActivity;

import fate.server.Store;

import org.junit.Test;

import static fate.server.Store.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules composing and publishing a red-bag advert rest on. */
public class AdvertRulesTest extends MoneyTest {

    private SendHongBaoActivity compose(MyAdvertiseActivity adverts) {
        // the button answers once the list has loaded
        waitUntil("the adverts list", () -> adverts.findViewById(R.id.rl_sendAdvertiseButton).hasOnClickListeners());
        tap(adverts, R.id.rl_sendAdvertiseButton);
        // Opens the compose screen from the intent the tap started.
        return open(SendHongBaoActivity.class, waitForStarted(adverts));
    }

    @Test
    public void advertIsRefusedWhenTheBalanceCannotCoverItsBags() {
        signIn("13800000002", "123456");
        server.store().user("10002").put("balance", "5.00");
        SendHongBaoActivity compose = compose(open(MyAdvertiseActivity.class));
        // fillAdvert takes the amount per bag, then the bag count: 2.5 per bag breaks the 2
        // maximum before the balance is even checked.
        fillAdvert(compose, "2.5", "10");
        tap(compose, R.id.rl_advertiseSend);
        waitForToast("单个红包金额不得大于2元");
        // At 1 per bag the amount passes, but ten bags cost 10.00, more than the 5.00 balance.
        type(compose, R.id.et_advertiseAmount, "1");
        tap(compose, R.id.rl_advertiseSend);
        waitForToast("账户余额不足，请充值后再发布广告");
        assertFalse(compose.isFinishing());
        // Four is the server's starting number of adverts, so nothing was added.
        assertEquals(4, server.store().adverts.size());
    }

    @Test
    public void amountOfOnlyADecimalPointIsRefused() {
        signIn("13800000002", "123456");
        SendHongBaoActivity compose = compose(open(MyAdvertiseActivity.class));
        fillAdvert(compose, "1", "10");
        // "." and 5 replace the filled amount and count; the amount is refused as below the 0.1
        // minimum.
        type(compose, R.id.et_advertiseAmount, ".");
        type(compose, R.id.et_advertiseCount, "5");
        tap(compose, R.id.rl_advertiseSend);
        waitForToast("单个红包金额不得小于0.1元");
        assertFalse(compose.isFinishing());
        assertEquals(4, server.store().adverts.size());
    }

    @Test
    public void storeWithExpiredRentCannotPublishAdverts() {
        // Rent that ended one day before today makes the login store storetip "storeexpired".
        server.store().user("10002").put("storeexp", Store.addDays(Store.today(), -1));
        signIn("13800000002", "123456");
        assertEquals("storeexpired", userInfo().getString("storetip", ""));
        MyAdvertiseActivity adverts = open(MyAdvertiseActivity.class);
        // Waiting for the empty view means the list reply has arrived before the button is tapped.
        waitUntil("the empty list", () -> fragment(adverts, SendAdvertiseFragment.class).findViewById(R.id.empty_sendadvertise).isShown());
        tap(adverts, R.id.rl_sendAdvertiseButton);
        waitForToast("缘宝店铺已到期，店铺充值完成后即可发布广告");
        // The refusal starts no screen.
        assertNull(shadowOf(adverts).getNextStartedActivity());
    }

    @Test
    public void approvedAdvertWithTooLittleBalanceTurnsToWeChatAndStaysUnpublished() {
        signIn("13800000002", "123456");
        // 1.00 is below the 5.00 that advert 3002 costs to publish, as AdvertTest shows.
        server.store().user("10002").put("balance", "1.00");
        MyAdvertiseActivity adverts = open(MyAdvertiseActivity.class);
        tapRow(fragment(adverts, SendAdvertiseFragment.class).findViewById(R.id.sendadvertise_list_view), "周末下午茶");
        SendRedBagAdvDetailActivity detail = open(SendRedBagAdvDetailActivity.class, waitForStarted(adverts));
        waitUntil("the advert", () -> detail.findViewById(R.id.ll_advertiseSend).isShown());
        tap(detail, R.id.rl_advertiseSend);
        clickDialogButton("确定");
        // The order total of 500 matches the 5.00 fee counted in cents.
        waitUntil("a WeChat order", () -> server.store().orders.size() == 1);
        assertEquals("advpay", s(server.store().orders.get(0), "ptype"));
        assertEquals("500", s(server.store().orders.get(0), "totalfee"));
        // The advert stays at status 1 and the balance at 1.00, while the order stays NOTPAY.
        assertEquals("1", s(server.store().byId(server.store().adverts, "3002"), "advstatus"));
        assertEquals("1.00", balance("10002"));
        assertTrue(server.store().orders.get(0).getString("status").equals("NOTPAY"));
    }

    @Test
    public void ownAdvertNoLongerOnTheServerSaysSo() {
        signIn("13800000002", "123456");
        // Id 3999 is not among the server's adverts.
        SendRedBagAdvDetailActivity detail = open(SendRedBagAdvDetailActivity.class, new Intent().putExtra("advertiseid", "3999"));
        waitForToast("网络超时，请稍后再试");
        // The screen stays open after the toast.
        assertFalse(detail.isFinishing());
    }
}
