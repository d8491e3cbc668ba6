/*
 * Opens store 10002's red-bag advert list and then its ticket list. In each it taps one row by its
 * title and checks which detail screen the tap starts and with which id. It also checks that each
 * list leaves out one named entry.
 */
package com.elvezo.android.ticket;

import android.app.Activity;
import android.content.Intent;

import com.elvezo.android.R;
import com.elvezo.android.discount.DiscountDetailActivity;
import com.elvezo.android.redbag.RedBagActivity;
import com.elvezo.android.redbag.RedBagAdvDetailActivity;
import com.elvezo.android.redbag.StoreDiscountActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A store's red-bag adverts and its tickets, opened from its profile. */
public class StoreAdvertsTest extends TicketAppTest {

    @Test
    public void showsAStoresLiveAdvertsAndPublishedTickets() {
        login("13800000001", "123456");
        Activity adverts = open(RedBagActivity.class, new Intent().putExtra("fateid", "10002"));
        // The activity's own title bar must be hidden, so that only the title bar inside the
        // content hosted in fl_host is seen.
        assertFalse("one title bar, the fragment's", adverts.findViewById(R.id.jmui_title_bar).isShown());
        // clickRow waits until the adapter has a row with this title, so the list may still be
        // loading when this runs.
        clickRow(list(adverts.findViewById(R.id.fl_host)), "山间小馆开业酬宾");
        Intent detail = waitForStarted(adverts);
        assertEquals(RedBagAdvDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3001", detail.getStringExtra("advertiseid"));
        // allTexts walks every view under fl_host, whether shown or not, so a row view holding
        // this title anywhere under fl_host would fail the test.
        assertFalse(allTexts(adverts.findViewById(R.id.fl_host)).contains("新菜试吃"));

        Activity tickets = open(StoreDiscountActivity.class, new Intent().putExtra("distype", "storedis").putExtra("fateid", "10002"));
        clickRow(list(tickets.findViewById(R.id.fl_host)), "招牌双人套餐");
        Intent ticket = waitForStarted(tickets);
        assertEquals(DiscountDetailActivity.class.getName(), ticket.getComponent().getClassName());
        // The ticket's id must reach the detail screen as disid, just as the advert's id went as
        // advertiseid.
        assertEquals("2001", ticket.getStringExtra("disid"));
        assertFalse(allTexts(tickets.findViewById(R.id.fl_host)).contains("午后茶点"));
    }
}
