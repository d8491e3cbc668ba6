/*
 * Checks the cases where watching an advert gives no red bag: one of its bags was already claimed
 * today, none are left, the daily cap is reached, or the server does not know the advert id. claim
 * and goneAdvert each count the bags before the 15 seconds and again after. So each refusal shows
 * both in its dialog and in an unchanged bags list.
 */
package com.elvezo.android.ticket;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.elvezo.android.redbag.RedBagAdvDetailActivity;
import com.elvezo.android.redbag.YuanBaoAdvDetailActivity;

import org.junit.Test;

import fate.server.Store;

import static fate.server.Store.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules claiming an advert's red bag rests on. */
public class RedBagClaimRulesTest extends TicketAppTest {

    private void claim(String expected) {
        login("13800000001", "123456");
        RedBagAdvDetailActivity advert = open(RedBagAdvDetailActivity.class, new Intent().putExtra("advertiseid", "3001"));
        assertShows(advert, "山间小馆开业酬宾");
        int bags = server.store().bags.size();
        later(15000);
        waitForDialog(expected);
        assertEquals(bags, server.store().bags.size());
    }

    /**
     * Adds a bag for member 10001 of the given advert, dated now so it counts as claimed today; it
     * carries no amount or status.
     */
    private void gotToday(String advid) {
        JSONObject b = new JSONObject();
        b.put("id", server.store().nextId());
        b.put("receiveid", "10001");
        b.put("bagtype", "redadv");
        b.put("advid", advid);
        b.put("senddate", Store.now());
        server.store().bags.add(b);
    }

    @Test
    public void aBagAlreadyClaimedTodayIsNotClaimedAgain() {
        gotToday("3001");
        claim("今天已经领过这个广告的红包啦，明天再来看看吧");
        // leftgift stays at its seeded 18.
        assertEquals("18", s(server.store().byId(server.store().adverts, "3001"), "leftgift"));
    }

    @Test
    public void noBagIsLeftWhenAllAreTaken() {
        // With leftgift at 0 there is nothing left to claim.
        server.store().byId(server.store().adverts, "3001").put("leftgift", "0");
        claim("红包抢光了(之前已领过)，换个广告试试吧");
    }

    /** The advert is no longer on the server: the screen stays and, once watched, claims nothing. */
    private void goneAdvert(Class<? extends Activity> screen) {
        login("13800000001", "123456");
        Activity advert = open(screen, new Intent().putExtra("advertiseid", "3999"));
        int bags = server.store().bags.size();
        later(15000);
        waitForDialog("缘宝君有点忙，请稍后重试");
        // The screen stays open after the error dialog.
        assertFalse(advert.isFinishing());
        assertEquals(bags, server.store().bags.size());
    }

    @Test
    public void anAdvertNoLongerOnTheServerClaimsNothing() {
        goneAdvert(RedBagAdvDetailActivity.class);
    }

    @Test
    public void aYuanBaoAdvertNoLongerOnTheServerClaimsNothing() {
        goneAdvert(YuanBaoAdvDetailActivity.class);
    }

    @Test
    public void theDailyLimitStopsClaims() {
        // The bags use advert ids built from 39 and the index, none of them 3001, so the refusal
        // comes from the daily total and not from the same-advert rule.
        for (int i = 0; i < Store.ADV_BAGS_PER_DAY; i++) {
            gotToday("39" + i);
        }
        claim("今天领取的红包已达上限，明天再继续抢吧");
    }
}
