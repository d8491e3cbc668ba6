/*
 * Checks that staying on an advert's detail screen for 15 seconds of simulated time claims its red
 * bag for member 10001. It covers both a plain advert and a YuanBao advert, and each claim lowers
 * the advert's leftgift count by one.
 */
package com.elvezo.android.ticket;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.elvezo.android.redbag.RedBagAdvDetailActivity;
import com.elvezo.android.redbag.YuanBaoAdvDetailActivity;

import org.junit.Test;

import static fate.server.Store.s;
import static org.junit.Assert.assertEquals;

/** Watching an advert for 15 seconds claims its red bag. */
public class ClaimRedBagTest extends TicketAppTest {

    /**
     * The claimed bag is the one most recently appended to the store's bags list.
     */
    private JSONObject lastBag() {
        return server.store().bags.get(server.store().bags.size() - 1);
    }

    @Test
    public void watchingAnAdvertClaimsItsRedBag() {
        login("13800000001", "123456");
        RedBagAdvDetailActivity advert = open(RedBagAdvDetailActivity.class, new Intent().putExtra("advertiseid", "3001"));
        assertShows(advert, "山间小馆开业酬宾");
        later(15000);
        waitForDialog("成功获得【山间小馆】发放的缘份广告红包0.50元");
        JSONObject bag = lastBag();
        // Joining the five fields into one string puts every mismatch into a single assertion
        // message.
        assertEquals("10001|redadv|3001|0.50|0", s(bag, "receiveid") + "|" + s(bag, "bagtype") + "|" + s(bag, "advid")
                + "|" + s(bag, "amount") + "|" + s(bag, "receivestatus"));
        // leftgift goes from 18 to 17 here; advert 3004 below goes from 9 to 8.
        assertEquals("17", s(server.store().byId(server.store().adverts, "3001"), "leftgift"));
    }

    @Test
    public void watchingAYuanBaoAdvertClaimsItsRedBag() {
        login("13800000001", "123456");
        YuanBaoAdvDetailActivity advert = open(YuanBaoAdvDetailActivity.class, new Intent().putExtra("advertiseid", "3004"));
        assertShows(advert, "烤鸭坊周年庆");
        later(15000);
        waitForDialog("成功获得【北京烤鸭坊】发放的缘份广告红包1.00元");
        assertEquals("10001|3004", s(lastBag(), "receiveid") + "|" + s(lastBag(), "advid"));
        assertEquals("8", s(server.store().byId(server.store().adverts, "3004"), "leftgift"));
    }
}
