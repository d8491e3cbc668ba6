/*
 * Checks the cases in which buying ticket 2001 of store 10002 is refused or does nothing. They are
 * the per-user limit, an unused copy already held, an ended ticket, a ticket id the server lacks,
 * an empty buyer name and a member without WeChat bound. Each case reaches the buy button through
 * payScreen or the detail screen. It then checks the message shown and that the server store's
 * purchases and the buyer's balance did not change.
 */
package com.elvezo.android.ticket;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.elvezo.android.R;
import com.elvezo.android.discount.DiscountDetailActivity;

import org.junit.Test;

import static fate.server.Store.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules buying a ticket rests on. */
public class TicketPurchaseRulesTest extends TicketAppTest {

    /**
     * Puts a purchase of ticket 2001 by member 10001 straight into the server's store, with no
     * payment. The tests below pass "1" for a used copy and "0" for an unused one.
     */
    private void bought(String usestatus) {
        JSONObject p = new JSONObject();
        p.put("id", server.store().nextId());
        p.put("discountid", "2001");
        p.put("fateid", "10001");
        p.put("storefateid", "10002");
        p.put("usestatus", usestatus);
        server.store().purchases.add(p);
    }

    @Test
    public void perUserLimitRefusesAFourthPurchase() {
        // emptyNameIsRefused shows that member 10001 already has one purchase after payScreen.
        // These two make three, so the next buy would be the fourth.
        bought("1");
        bought("1");
        Activity pay = payScreen();
        // The pay screen's pay button has the same id as the detail screen's buy button.
        click(pay, R.id.btn_buy_discount);
        waitForDialog("购买次数已超限，请再看看其他超值缘份券吧");
        // The count is still 1 + 2 = 3, so the refused buy recorded nothing.
        assertEquals(3, server.store().purchases.stream().filter(p -> s(p, "fateid").equals("10001")).count());
        assertEquals("100.00", s(user("10001"), "balance"));
        clickDialogButton("确定");
        // Confirming the limit dialog closes the pay screen.
        assertTrue(pay.isFinishing());
    }

    @Test
    public void anUnusedCopyBlocksBuyingAgain() {
        bought("0");
        Activity pay = payScreen();
        click(pay, R.id.btn_buy_discount);
        waitForToast("已购买此缘份券，且尚未使用");
        // The balance stays at 100.00, so nothing was charged.
        assertEquals("100.00", s(user("10001"), "balance"));
    }

    @Test
    public void endedTicketCannotBeBought() {
        // The end date is put in the past before the screen opens, so the screen loads a ticket
        // that has already ended.
        server.store().byId(server.store().tickets, "2001").put("enddate", "2020-01-01 00:00:00");
        login("13800000001", "123456");
        DiscountDetailActivity detail = open(DiscountDetailActivity.class,
                new Intent().putExtra("disid", "2001").putExtra("disfateid", "10002"));
        assertShows(detail, "招牌双人套餐");
        click(detail, R.id.btn_buy_discount);
        waitForToast("本次活动已结束，敬请期待更多优惠");
        // No activity was started after the tap, so the pay screen never opened.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aTicketNoLongerOnTheServerOpensAndBuyDoesNothing() throws Exception {
        login("13800000001", "123456");
        DiscountDetailActivity detail = open(DiscountDetailActivity.class,
                new Intent().putExtra("disid", "9999").putExtra("disfateid", "10002"));
        // Lets the detail screen's load of the missing ticket 9999 finish before the buy button is
        // tapped.
        waitForTasks();
        click(detail, R.id.btn_buy_discount);
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void emptyNameIsRefused() {
        Activity pay = payScreen();
        type(pay, R.id.et_name, "");
        click(pay, R.id.btn_buy_discount);
        waitForToast("请填写姓名");
        // Still only the one purchase that member 10001 already had, so the refused buy added
        // none.
        assertEquals(1, server.store().purchases.stream().filter(p -> s(p, "fateid").equals("10001")).count());
    }

    @Test
    public void withoutWeChatBoundNothingIsPaid() {
        // Logs in member 10003, whose balance is checked below, instead of the default member
        // 10001.
        Activity pay = payScreen("13800000003", "654321");
        click(pay, R.id.btn_buy_discount);
        waitForToast("支付及提现请先绑定微信");
        assertEquals("10.00", s(user("10003"), "balance"));
    }
}
