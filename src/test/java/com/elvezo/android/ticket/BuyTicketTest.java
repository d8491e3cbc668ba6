/*
 * Tests buying ticket 2001 on its pay screen. With enough balance the money moves from member
 * 10001 to store 10002 and an unused purchase appears. With only 1.00 the same button places a
 * WeChat order, and neither the purchases nor the balance change.
 */
package com.elvezo.android.ticket;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.elvezo.android.R;
import com.elvezo.android.discount.DiscountPayActivity;

import org.junit.Test;

import static fate.server.Store.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A ticket's detail and buying it from the balance or by WeChat, and the purchase rules. */
public class BuyTicketTest extends TicketAppTest {

    /**
     * Counts purchases of ticket 2001 by the given member that are still unused (usestatus 0); it
     * stays at 0 until a purchase completes.
     */
    private long unused(String ybid) {
        return server.store().purchases.stream()
                .filter(p -> s(p, "fateid").equals(ybid) && s(p, "discountid").equals("2001") && s(p, "usestatus").equals("0"))
                .count();
    }

    @Test
    public void buysTicketFromBalance() {
        Activity pay = payScreen();
        assertTrue(pay instanceof DiscountPayActivity);
        click(pay, R.id.btn_buy_discount);
        waitForDialog("恭喜，超值缘份券已经成功抢到手啦");
        assertEquals(1, unused("10001"));
        // The buyer keeps 0.10 and the store rises to 599.90, so both sides of the sale are
        // checked.
        assertEquals("0.10", s(user("10001"), "balance"));
        assertEquals("599.90", s(user("10002"), "balance"));
    }

    @Test
    public void weChatPaymentLeavesTicketUnpaid() {
        // Setting 1.00 before the pay screen opens leaves the balance short, so the buy button
        // falls through to WeChat.
        user("10001").put("balance", "1.00");
        Activity pay = payScreen();
        click(pay, R.id.btn_buy_discount);
        waitUntil("a WeChat order for the ticket", () -> server.store().orders.stream().anyMatch(o -> "2001".equals(s(o, "disid"))));
        JSONObject order = server.store().orders.get(server.store().orders.size() - 1);
        // WeChat order fees are in cents, so 9990 is 99.90; the order stays NOTPAY because no
        // payment is confirmed in the test.
        assertEquals("9990", s(order, "totalfee"));
        assertEquals("NOTPAY", s(order, "status"));
        assertEquals(0, unused("10001"));
        assertEquals("1.00", s(user("10001"), "balance"));
    }
}
