package com.elvezo.android.ticket;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.elvezo.android.R;
import com.elvezo.android.discount.DiscountDetailActivity;
import com.elvezo.android.discount.DiscountPayActivity;

import org.junit.Test;

import static fate.server.Store.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 21: a ticket's detail and buying it from the balance or by WeChat, and the purchase rules. */
public class BuyTicketTest extends TicketAppTest {

    /** Member 10001 opens ticket 2001 of 山间小馆 (99.9) as a list shows it and taps buy, then pay. */
    private Activity payScreen() {
        login("13800000001", "123456");
        Intent intent = new Intent().putExtra("disid", "2001").putExtra("disfateid", "10002");
        DiscountDetailActivity detail = open(DiscountDetailActivity.class, intent);
        assertShows(detail, "招牌双人套餐");
        assertShows(detail, "立即抢购");
        click(detail, R.id.btn_buy_discount);
        Activity pay = openNext(detail);
        assertTrue(pay instanceof DiscountPayActivity);
        return pay;
    }

    private long unused(String ybid) {
        return server.store().purchases.stream()
                .filter(p -> s(p, "fateid").equals(ybid) && s(p, "discountid").equals("2001") && s(p, "usestatus").equals("0"))
                .count();
    }

    @Test
    public void buysTicketFromBalance() {
        Activity pay = payScreen();
        click(pay, R.id.btn_buy_discount);
        waitForDialog("恭喜，超值缘份券已经成功抢到手啦");
        assertEquals(1, unused("10001"));
        assertEquals("0.10", s(user("10001"), "balance"));
        assertEquals("599.90", s(user("10002"), "balance"));
    }

    @Test
    public void weChatPaymentLeavesTicketUnpaid() {
        user("10001").put("balance", "1.00");
        Activity pay = payScreen();
        click(pay, R.id.btn_buy_discount);
        waitUntil("a WeChat order for the ticket", () -> server.store().orders.stream().anyMatch(o -> "2001".equals(s(o, "disid"))));
        JSONObject order = server.store().orders.get(server.store().orders.size() - 1);
        assertEquals("9990", s(order, "totalfee"));
        assertEquals("NOTPAY", s(order, "status"));
        assertEquals(0, unused("10001"));
        assertEquals("1.00", s(user("10001"), "balance"));
        assertFalse(pay.findViewById(R.id.btn_buy_discount).isEnabled());
    }
}
