/*
 * Checks the daily recommendations screen and adding a recommended member as a fate friend.
 * recommended clears pending red bags, logs in and opens the screen. It then asserts that the
 * given tab holds exactly one row containing the given name, taps it, and returns the started
 * profile intent. Tab 1 holds people (recomtype "m") and tab 2 stores ("s"). Adding succeeds once
 * and reports the new friend count, a second add is refused, and a store's address opens its map
 * fragment.
 */
package com.elvezo.android.fate;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elvezo.android.R;
import android.support.v4.app.Fragment;

import com.elvezo.android.recom.RecomFriendInfoActivity;
import com.elvezo.android.recom.RecomYuanActivity;
import com.elvezo.android.storeowner.StoreLocationFragment;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily recommendations and adding one to my fate friends; a store's place on a map. */
public class RecomTest extends FateTest {

    private Intent recommended(int tab, String name) {
        // With no pending bags, no red bag notice covers the screen.
        server.store().fatebags.clear();
        loginAs(MEMBER, "123456");
        RecomYuanActivity a = open(RecomYuanActivity.class);
        assertTrue(texts(a).contains("每日缘份"));
        ListView list = tab(a, R.id.topbar, R.id.fate_viewpager, tab);
        List<String> rows = rows(list);
        // not yet fate friends: the two far members, people and stores apart
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains(name));
        tapRow(list, 0);
        // The tap must start the profile directly.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RecomFriendInfoActivity.class.getName(), started(next));
        return next;
    }

    @Test
    public void addsARecommendedPersonToMyFateFriends() {
        Intent next = recommended(1, "刘南");
        assertEquals("m", next.getStringExtra("recomtype"));
        RecomFriendInfoActivity info = open(RecomFriendInfoActivity.class, next);
        waitUntil("the profile", () -> texts(info).contains("刘南"));
        tap(info.findViewById(R.id.btn_addto_local));
        // 4 is the three fate friends seen in LocalAreaTest plus the one just added.
        waitForToast("添加成功，现有缘友4位");
        // The server records the add as the recommended id in yfadd.
        assertTrue(server.store().user("10001").getJSONArray("yfadd").contains("10006"));
        // The same profile tapped again: 10006 is already a friend, so the already-a-friend toast
        // is expected.
        tap(info.findViewById(R.id.btn_addto_local));
        waitForToast("已经是您的缘友了");
    }

    @Test
    public void addsARecommendedStore() {
        Intent next = recommended(2, "赵北");
        assertEquals("s", next.getStringExtra("recomtype"));
        RecomFriendInfoActivity info = open(RecomFriendInfoActivity.class, next);
        // A store's profile shows the store add button.
        assertTrue(info.findViewById(R.id.btn_addto_store).isShown());
        tap(info.findViewById(R.id.btn_addto_store));
        waitForToast("添加成功，现有缘友4位");
        assertTrue(server.store().user("10001").getJSONArray("yfadd").contains("10005"));

        // its address opens the store's place on a map (StoreLocationFragment)
        waitUntil("the store's address", () -> ((TextView) info.findViewById(R.id.tv_storeaddr)).length() > 0);
        tap(info.findViewById(R.id.rl_storeaddr));
        // Looked up by its container after the tap, so the tap must have added and shown the
        // fragment.
        Fragment map = info.getSupportFragmentManager().findFragmentById(R.id.fl_storelocation);
        assertTrue(map instanceof StoreLocationFragment && map.isVisible());
        assertTrue(map.getView().findViewById(R.id.bmapView).isShown());
    }
}
