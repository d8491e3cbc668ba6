/*
 * Checks that the food category of the discount tab lists the adverts aimed at member 10001, and
 * that each kind of advert opens its own detail screen with the advert's id.
 */
package com.elvezo.android.ticket;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elvezo.android.IndexActivity;
import com.elvezo.android.R;
import com.elvezo.android.discount.DiscountListActivity;
import com.elvezo.android.redbag.RedBagAdvDetailActivity;
import com.elvezo.android.redbag.YuanBaoAdvDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The 缘份券 tab's categories and a category's adverts. */
public class BrowseDiscountsTest extends TicketAppTest {

    @Test
    public void foodCategoryListsTheAdvertsAimedAtTheMember() {
        IndexActivity index = open(IndexActivity.class, login("13800000001", "123456"));
        click(index, R.id.discount_food_item);
        Activity list = openNext(index);
        assertTrue(list instanceof DiscountListActivity);
        // The list screen's first fragment holds the adverts, and rows are looked up by title in
        // its view.
        Fragment latest = ((DiscountListActivity) list).getSupportFragmentManager().getFragments().get(0);
        clickRow(list(latest.getView()), "山间小馆开业酬宾");
        Intent detail = waitForStarted(list);
        assertEquals(RedBagAdvDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the advert id under the advertiseid key.
        assertEquals("3001", detail.getStringExtra("advertiseid"));
        // the YuanBao advert of 北京烤鸭坊 opens its own screen; the leisure advert 3002 is not published
        clickRow(list(latest.getView()), "烤鸭坊周年庆");
        // A second click on the same list starts a different screen class for the YuanBao advert.
        assertEquals(YuanBaoAdvDetailActivity.class.getName(), waitForStarted(list).getComponent().getClassName());
        assertFalse(allTexts(latest.getView()).contains("周末下午茶"));
    }
}
