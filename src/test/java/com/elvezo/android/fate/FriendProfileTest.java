/*
 * Exercises the friend profile screen against the test server's in-memory store. profile opens
 * FriendInfoActivity with extras naming the viewed member and the fate kind, then waits until an
 * expected name shows. The first test follows and unfollows through the profile buttons, checking
 * each step by its toast and, through follows, by the store's follow records. It then taps through
 * to the chat, red bag, discount and licence screens. The other tests check that a member without
 * a licence shows no licence row, and that a store can see when a member watched its adverts.
 */
package com.elvezo.android.fate;

import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.elvezo.android.R;
import com.elvezo.android.ShowStoreLicenseActivity;
import com.elvezo.android.redbag.StoreDiscountActivity;
import com.elvezo.android.redbag.RedBagActivity;

import org.junit.Test;

import jiguang.chat.activity.ChatActivity;
import jiguang.chat.activity.FriendInfoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A fate friend's profile and what it leads to. */
public class FriendProfileTest extends FateTest {

    /**
     * The same id goes into targetId and fateId, and ct carries the fate kind ("store" or "local"
     * here). The method returns only once shows is among the screen's texts, so the profile's
     * reply has been applied before any button is tapped.
     */
    private FriendInfoActivity profile(String fateid, String ct, String shows) {
        Intent i = new Intent().putExtra("addFriend", true).putExtra("targetId", fateid)
                .putExtra("fateId", fateid).putExtra("ct", ct);
        FriendInfoActivity a = open(FriendInfoActivity.class, i);
        waitUntil("the profile", () -> texts(a).contains(shows));
        return a;
    }

    /**
     * Scans every follow record in turn. A follow counts only when follower, followed member and
     * ct all match, so a follow of the same member under another ct returns false.
     */
    private boolean follows(String who, String whom, String ct) {
        for (JSONObject f : server.store().follows) {
            if (who.equals(f.getString("fateid")) && whom.equals(f.getString("concernid")) && ct.equals(f.getString("ct"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void followsUnfollowsAndOpensTheStoresPages() {
        // Giving member 10002 a licence path before login is what the visible licence row and the
        // licence screen's extra rely on later in this test.
        server.store().user("10002").put("licence", "upload/lic.png");
        loginAs(MEMBER, "123456");
        FriendInfoActivity a = profile("10002", "store", "李大山");
        assertTrue(texts(a).contains("杭州市上城区湖滨路8号"));

        tap(a.findViewById(R.id.btn_goToConcern));
        waitForToast("关注成功");
        assertTrue(follows("10001", "10002", "store"));
        // A second follow tap must not succeed again; the already-followed toast is expected
        // instead.
        tap(a.findViewById(R.id.btn_goToConcern));
        waitForToast("已关注");
        tap(a.findViewById(R.id.btn_cancelConcern));
        waitForToast("已取消关注");
        assertFalse(follows("10001", "10002", "store"));
        // Unfollowing when no follow is left ends in the generic busy toast, not a success.
        tap(a.findViewById(R.id.btn_cancelConcern));
        waitForToast("缘宝君有点忙，请稍后再试");

        Intent next = tapAndGetStarted(a, a.findViewById(R.id.btn_goToChat));
        assertEquals(ChatActivity.class.getName(), started(next));
        assertEquals("10002", next.getStringExtra(ChatActivity.TARGET_ID));
        next = tapAndGetStarted(a, a.findViewById(R.id.rl_redbag));
        assertEquals(RedBagActivity.class.getName(), started(next));
        assertEquals("10002", next.getStringExtra("fateid"));
        next = tapAndGetStarted(a, a.findViewById(R.id.rl_discount));
        assertEquals(StoreDiscountActivity.class.getName(), started(next));
        assertEquals("storedis", next.getStringExtra("distype"));
        assertTrue(a.findViewById(R.id.rl_store_license).isShown());
        next = tapAndGetStarted(a, a.findViewById(R.id.rl_store_license));
        assertEquals(ShowStoreLicenseActivity.class.getName(), started(next));
        assertTrue(next.getStringExtra("storelicense").endsWith("/upload/lic.png"));
    }

    @Test
    public void memberWithoutLicenceShowsNone() {
        loginAs(MEMBER, "123456");
        FriendInfoActivity a = profile("10003", "local", "王小明");
        assertFalse(a.findViewById(R.id.rl_store_license).isShown());
    }

    @Test
    public void storeSeesWhenTheMemberWatchedItsAdverts() {
        loginAs("13800000002", "123456");
        // This time the viewer is a store account looking at member 10001, whose advert views the
        // store holds.
        FriendInfoActivity a = profile("10001", "local", "张晓雨");
        tap(a.findViewById(R.id.rl_seeAdvCount));
        waitUntil("the viewing times", () -> dialog() != null);
        // The one stored view gives exactly one dialog row, and that row shows the view's
        // createdate exactly as stored.
        assertEquals(1, ((AlertDialog) dialog()).getListView().getAdapter().getCount());
        assertEquals(server.store().views.get(0).getString("createdate"),
                ((AlertDialog) dialog()).getListView().getAdapter().getItem(0));
    }
}
