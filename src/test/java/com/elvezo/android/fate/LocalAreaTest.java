/*
 * Covers the local fate area: map markers, the three list tabs, the fuzzy-position notice,
 * deleting a fate friend and claiming red bags sent by friends. area logs in as MEMBER and opens
 * AreaMapActivity, and opened checks that an intent targets the friend profile and returns the id
 * it carries. The lists are read from the tabs of topbar2. Deletion is checked both on the
 * server's yfdel array and in the list. One test drives YuanFriendListAdapter directly to show
 * that a reused row keeps none of the previous friend's fields.
 */
package com.elvezo.android.fate;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvezo.android.AreaMapActivity;
import com.elvezo.android.R;
import com.elvezo.android.yuan.YuanFriend;
import com.elvezo.android.yuan.YuanFriendListAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jiguang.chat.activity.FriendInfoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The local fate area (map, fate friends, my follows, follows me), deleting a fate friend, red bags from friends. */
public class LocalAreaTest extends FateTest {

    /**
     * Each test calling this starts as MEMBER (id 10001) on the map screen.
     */
    private AreaMapActivity area() {
        loginAs(MEMBER, "123456");
        return open(AreaMapActivity.class);
    }

    /**
     * Fails unless the intent opens FriendInfoActivity; returns its fateId extra, the member the
     * tap opened.
     */
    private static String opened(Intent i) {
        assertEquals(FriendInfoActivity.class.getName(), started(i));
        return i.getStringExtra("fateId");
    }

    @Test
    public void mapShowsTheFateFriendsNearby() {
        // The position is set before the screen opens. withoutAPositionTheMapSaysSo leaves it out
        // and gets the no-position toast instead.
        devicePosition(120.1551, 30.2741);
        AreaMapActivity a = area();
        ViewGroup map = (ViewGroup) a.findViewById(R.id.bmapView);
        // the map surface, then one marker for each member within reach (the two far ones are not)
        waitUntil("markers", () -> map.getChildCount() == 4);
        Set<String> ids = new HashSet<>();
        // Starts at 1 to skip the map surface at child 0.
        for (int i = 1; i < map.getChildCount(); i++) {
            // A marker click must start the profile at once, because the started intent is read
            // straight after.
            map.getChildAt(i).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals("local", next.getStringExtra("ct"));
            ids.add(opened(next));
        }
        // Collected in a set, so marker order does not matter; the three markers must give three
        // distinct ids.
        assertEquals(new HashSet<>(Arrays.asList("10002", "10003", "10004")), ids);
        // Since a position was given, the latest toast must not be the no-position one.
        assertFalse("模式错误，请检查是否处于飞行模式".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutAPositionTheMapSaysSo() {
        AreaMapActivity a = area();
        waitForToast("模式错误，请检查是否处于飞行模式");
    }

    @Test
    public void fuzzyPositionIsAnnounced() {
        loginAs("13800000003", "654321");
        open(AreaMapActivity.class);
        // The dialog is read right after open with no wait, so it must already be up once the
        // screen opens.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("已为您开启模糊定位"));
    }

    @Test
    public void listsShowFriendsAndFollowsAndOpenTheTappedOne() {
        AreaMapActivity a = area();
        // Tabs 1, 2 and 3 are fate friends, my follows and follows me, the order in the class
        // comment.
        ListView friends = tab(a, R.id.topbar2, R.id.fate_viewpager2, 1);
        List<String> rows = rows(friends);
        assertEquals(rows.toString(), 3, rows.size());
        // Rows come in the order 李大山, 王小明, 陈静, and the first also shows its industry.
        assertTrue(rows.get(0), rows.get(0).contains("李大山") && rows.get(0).contains("餐饮美食"));
        assertTrue(rows.get(1), rows.get(1).contains("王小明"));
        assertTrue(rows.get(2), rows.get(2).contains("陈静"));
        // Row 1 is 王小明, so the profile opened must carry id 10003.
        tapRow(friends, 1);
        assertEquals("10003", opened(shadowOf(a).getNextStartedActivity()));

        ListView mine = tab(a, R.id.topbar2, R.id.fate_viewpager2, 2);
        assertEquals(1, rows(mine).size());
        assertTrue(rows(mine).get(0).contains("李大山"));
        // each row shows the id of the member it opens, not mine
        assertTrue(rows(mine).get(0).contains("10002") && !rows(mine).get(0).contains("10001"));
        tapRow(mine, 0);
        assertEquals("10002", opened(shadowOf(a).getNextStartedActivity()));

        ListView me = tab(a, R.id.topbar2, R.id.fate_viewpager2, 3);
        assertEquals(1, rows(me).size());
        assertTrue(rows(me).get(0).contains("陈静"));
        // As in my follows, the row shows the other member's id, here the follower 10004, and
        // never the logged-in 10001.
        assertTrue(rows(me).get(0).contains("10004") && !rows(me).get(0).contains("10001"));
        tapRow(me, 0);
        assertEquals("10004", opened(shadowOf(a).getNextStartedActivity()));
    }

    /**
     * Reads the text of the view with that id inside a list row; the view must be a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aReusedFriendRowShowsOnlyTheNewFriend() {
        // A bare Activity is enough to inflate the adapter's rows.
        Activity a = open(Activity.class);
        YuanFriend full = new YuanFriend();
        full.setFateid("10002"); full.setNickname("李大山"); full.setAge("30"); full.setSex("1");
        full.setIndus("餐饮美食"); full.setSendmoney("5"); full.setSingle("1");
        YuanFriend bare = new YuanFriend();
        bare.setFateid("10003"); bare.setNickname("王小明");
        // Built with "s" and "ta" as its last arguments; the constructor call below, with empty
        // strings, must not change this adapter's settings.
        YuanFriendListAdapter stores = new YuanFriendListAdapter(a, Arrays.asList(full, bare), null, "s", "", "ta");
        // a members list made later leaves this store list its own mode
        new YuanFriendListAdapter(a, Arrays.asList(full), null, "", "", "");
        // Row 0 is the friend with sendmoney set, so its gift icon shows.
        View row = stores.getView(0, null, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.gift_yuanfriend).getVisibility());
        // Passing row back as convertView reuses it. bare has no age, sex, industry, money or
        // single flag, so each field must be cleared rather than left over from full.
        row = stores.getView(1, row, null);
        assertEquals("", text(row, R.id.yuanfriend_age) + text(row, R.id.yuanfriend_gender) + text(row, R.id.yuanfriend_indus));
        assertEquals(View.GONE, row.findViewById(R.id.gift_yuanfriend).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.single_yuanfriend).getVisibility());
    }

    @Test
    public void farAwayMemberHasNoFateFriends() {
        // No member is within reach of this account, so the list is empty and its empty view
        // shows.
        loginAs("13800000006", "123456");
        AreaMapActivity a = open(AreaMapActivity.class);
        ListView friends = tab(a, R.id.topbar2, R.id.fate_viewpager2, 1);
        assertEquals(0, rows(friends).size());
        assertTrue(a.findViewById(R.id.fate_viewpager2).findViewById(R.id.empty_yuanfriend).isShown());
    }

    @Test
    public void deletesAFateFriend() {
        AreaMapActivity a = area();
        ListView friends = tab(a, R.id.topbar2, R.id.fate_viewpager2, 1);
        rows(friends);
        // One past the headers is the second friend row, 王小明 (10003).
        swipeOpen(friends.getChildAt(friends.getHeaderViewsCount() + 1));
        tap(friends.getChildAt(friends.getHeaderViewsCount() + 1).findViewById(R.id.tv_delete));
        // The confirmation names the friend about to be deleted.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("确定删除缘友【王小明】吗？"));
        clickDialogButton("确定");
        waitForToast("刪除成功");
        assertTrue(server.store().user("10001").getJSONArray("yfdel").contains("10003"));
        // After a success the list drops the friend itself, going from 3 rows to 2.
        List<String> rows = rows(friends);
        assertEquals(2, rows.size());
        assertFalse(rows.toString().contains("王小明"));
    }

    @Test
    public void deletingOneNoLongerAFriendFails() {
        AreaMapActivity a = area();
        ListView friends = tab(a, R.id.topbar2, R.id.fate_viewpager2, 1);
        rows(friends);
        // Marks 10003 as already deleted on the server after the list loaded, so the list still
        // shows him while the server refuses the delete.
        server.store().user("10001").put("yfdel", new com.alibaba.fastjson.JSONArray(Arrays.asList("10003")));
        swipeOpen(friends.getChildAt(friends.getHeaderViewsCount() + 1));
        tap(friends.getChildAt(friends.getHeaderViewsCount() + 1).findViewById(R.id.tv_delete));
        clickDialogButton("确定");
        waitForToast("缘宝君有点忙，请稍后再试");
        // A failed delete leaves all three rows in place.
        assertEquals(3, rows(friends).size());
    }

    @Test
    public void redBagsFromFriendsAreClaimed() {
        area();
        // The red bag notice comes up by itself after the map opens; nothing is tapped.
        waitUntil("the red bag notice", () -> dialog() != null);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("恭喜！缘友【李大山】发来的红包已存入您的小金库"));
        // The bag's amount is credited to 10001's balance and the bag's status becomes "1".
        assertEquals("105.00", server.store().user("10001").getString("balance"));
        assertEquals("1", server.store().fatebags.get(0).getString("status"));
    }
}
