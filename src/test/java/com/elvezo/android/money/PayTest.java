/*
 * Pays the membership and the store rent from the user's balance through the pay screen, then
 * checks the new balance, the extended expiry or the raised fee count on the server. The
 * store-owner test first opens the advert and ticket screens from the hub to show that a certified
 * store passes those gates.
 */
package com.elvezo.android.money;

import android.content.Intent;

import com.elvezo.android.R;
import com.elvezo.android.my.IamStoreOwnerActivity;
import com.elvezo.android.my.MemAndStorePayActivity;
import com.elvezo.android.my.MemberAuthAndPayActivity;
import com.elvezo.android.my.MyAdvertiseActivity;
import com.elvezo.android.my.MyFateTicketActivity;

import fate.server.Store;

import org.junit.Test;

import static fate.server.Store.s;
import static org.junit.Assert.assertEquals;

/** Paying fees from the balance, the store-owner hub. */
public class PayTest extends MoneyTest {

    @Test
    public void memberFeeIsPaidFromTheBalance() {
        signIn("13800000001", "123456");
        // The expiry is read before paying, so Store.addMonth can work out the date the payment
        // should lead to.
        String expiry = s(server.store().user("10001"), "memexp");
        MemberAuthAndPayActivity hub = open(MemberAuthAndPayActivity.class);
        tap(hub, R.id.btn_member_pay);
        Intent next = waitForStarted(hub);
        // The hub tells the pay screen this is a membership payment.
        assertEquals("mempay", next.getStringExtra("paytype"));
        MemAndStorePayActivity pay = open(MemAndStorePayActivity.class, next);
        tap(pay, R.id.rl_chargeSend);
        waitForDialog("会员充值成功");
        // 100.00 drops to 95.00, so the membership fee taken from the balance is 5.
        assertEquals("95.00", balance("10001"));
        assertEquals(Store.addMonth(expiry), s(server.store().user("10001"), "memexp"));
        // Besides the server date, the locally stored memtip changes to "notexpire".
        assertEquals("notexpire", userInfo().getString("memtip", ""));
    }

    @Test
    public void storeOwnerOpensMyAdvertsAndMyTicketsAndPaysTheRent() {
        signIn("13800000002", "123456");
        IamStoreOwnerActivity hub = open(IamStoreOwnerActivity.class);
        tap(hub, R.id.btn_send_advertise);
        // Each waitForStarted takes the intent just started, so the next tap on the hub is checked
        // on its own.
        assertEquals(MyAdvertiseActivity.class.getName(), waitForStarted(hub).getComponent().getClassName());
        tap(hub, R.id.btn_fate_ticket);
        assertEquals(MyFateTicketActivity.class.getName(), waitForStarted(hub).getComponent().getClassName());
        tap(hub, R.id.btn_store_pay);
        MemAndStorePayActivity pay = open(MemAndStorePayActivity.class, waitForStarted(hub));
        tap(pay, R.id.rl_chargeSend);
        waitForDialog("缘宝店铺充值成功");
        // After the rent is paid the balance is 300.00 and storefeecount goes from 3 to 4.
        assertEquals("300.00", balance("10002"));
        assertEquals("4", s(server.store().user("10002"), "storefeecount"));
    }
}
