/*
 * Covers three fate areas: store owners near the member, members of the opposite sex, and
 * searching fate friends by name. List tabs are read through FateTest's tab and rows helpers.
 * Those helpers wait for the server's rows, then lay the list out so the text of each row below
 * the headers can be compared. The opposite-sex and search tests clear the server's red-bag
 * records before logging in.
 */
package com.elvezo.android.fate;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvezo.android.R;
import com.elvezo.android.oppositesex.OppositeSexYuanActivity;
import com.elvezo.android.storeowner.StoreownerYuanActivity;
import com.elvezo.android.yuan.SearchFateFriendActivity;

import org.junit.Test;

import java.util.List;

import jiguang.chat.activity.FriendInfoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search among fate friends, store-owner fate, opposite-sex fate. */
public class FateAreasTest extends FateTest {

    @Test
    public void storeOwnerFateListsNearbyStoresWithTheirRedBags() {
        loginAs(MEMBER, "123456");
        StoreownerYuanActivity a = open(StoreownerYuanActivity.class);
        assertTrue(texts(a).contains("店主有缘"));
        // Tab 1 of the store-owner area must list exactly one store row, showing the owner's name
        // and a red bag.
        List<String> rows = rows(tab(a, R.id.topbar2, R.id.fate_viewpager2, 1));
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("李大山") && rows.get(0).contains("红包"));
        tapRow(tab(a, R.id.topbar2, R.id.fate_viewpager2, 1), 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        // Tapping that row starts a screen with fateId 10002 and ct "store".
        assertEquals("10002", next.getStringExtra("fateId"));
        assertEquals("store", next.getStringExtra("ct"));
    }

    @Test
    public void storeOwnerSeesOwnStoreOnTheMap() {
        // Logs in as the store owner with phone 13800000002. Clicking the only marker must then
        // start a screen for fateId 10002.
        loginAs("13800000002", "123456");
        StoreownerYuanActivity a = open(StoreownerYuanActivity.class);
        ViewGroup map = (ViewGroup) a.findViewById(R.id.fate_viewpager2).findViewById(R.id.bmapView);
        // the map surface and one marker: no other store nearby, but the owner's own
        waitUntil("markers", () -> map.getChildCount() == 2);
        map.getChildAt(1).performClick();
        assertEquals("10002", shadowOf(a).getNextStartedActivity().getStringExtra("fateId"));
    }

    @Test
    public void oppositeSexFateListsTheOtherSexWithTheSingleMark() {
        // Clears the red-bag records before logging in, so this list is built without any.
        server.store().fatebags.clear();
        loginAs(MEMBER, "123456");
        OppositeSexYuanActivity a = open(OppositeSexYuanActivity.class);
        assertTrue(texts(a).contains("与TA有缘"));
        List<String> rows = rows(tab(a, R.id.topbar, R.id.fate_viewpager, 1));
        // Exactly two rows: the first without the single mark, the second with it. The third fate
        // friend, found by the search test, must not appear.
        assertEquals(rows.toString(), 2, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("李大山") && !rows.get(0).contains("单身"));
        assertTrue(rows.get(1), rows.get(1).contains("王小明") && rows.get(1).contains("单身"));
        assertFalse(rows.toString().contains("陈静"));
    }

    @Test
    public void searchFindsAFateFriendByName() {
        server.store().fatebags.clear();
        loginAs(MEMBER, "123456");
        OppositeSexYuanActivity a = open(OppositeSexYuanActivity.class);
        // The search title opens the search screen. That screen starts with all three fate friends
        // and filters as text is typed.
        tap(a.findViewById(R.id.search_title_yuan));
        Intent next = waitForStarted(a);
        assertEquals(SearchFateFriendActivity.class.getName(), started(next));
        SearchFateFriendActivity search = open(SearchFateFriendActivity.class, next);
        ListView found = (ListView) search.findViewById(R.id.lv_search);
        assertEquals(3, found.getAdapter().getCount());
        type(search, R.id.et_search, "陈");
        assertEquals(1, found.getAdapter().getCount());
        // A one-character query leaves one entry, shown as the name, two spaces and the ybid.
        assertEquals("陈静  10004", found.getAdapter().getItem(0));
        // Clicking the entry starts the friend-info screen with ybid 10004 as fateId. A query that
        // matches nothing shows the empty-state view.
        found.performItemClick(null, 0, 0);
        Intent info = shadowOf(search).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), started(info));
        assertEquals("10004", info.getStringExtra("fateId"));
        type(search, R.id.et_search, "赵北");
        assertTrue(search.findViewById(R.id.tv_search_empty).isShown());
    }
}
