/*
 * Checks that choosing an industry on each of the three industry screens opens the matching detail
 * screen, and that the detail screen's fate-friend tab lists only members of that industry. pick
 * taps the industry row, chooses in the dialog, checks the label and returns the intent it
 * started. friendsOf opens that intent and reads the rows of the detail screen's second tab.
 * member clears the store's pending red bags before login, so no notice covers the picker. The
 * last test deletes from a detail list and checks that the server recorded the deletion.
 */
package com.elvezo.android.fate;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elvezo.android.AreaMapActivity;
import com.elvezo.android.R;
import com.elvezo.android.YuanIndusDetailActivity;
import com.elvezo.android.indus.IndusDetailActivity;
import com.elvezo.android.indus.IndusYuanActivity;
import com.elvezo.android.storeowner.StoreownerIndusDetailActivity;
import com.elvezo.android.storeowner.StoreownerYuanActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick an industry, see the fate friends of that industry only. */
public class IndustryFateTest extends FateTest {

    /** Picks the industry on the screen's industry row; returns the screen it opens. */
    private Intent pick(Activity a, String indus) {
        // The industry row opens a choice dialog, and pickInDialog selects the entry by its label.
        tap(a.findViewById(R.id.rl_indusChoose));
        pickInDialog(indus);
        assertEquals(indus, ((TextView) a.findViewById(R.id.tv_indus)).getText().toString());
        // Read straight after the pick, so choosing the industry must itself start the detail
        // screen.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(indus, next.getStringExtra("indus"));
        return next;
    }

    /** Logged in, with no red bag waiting (its notice would come up over the picker). */
    private void member() {
        server.store().fatebags.clear();
        loginAs(MEMBER, "123456");
    }

    private List<String> friendsOf(Class<? extends Activity> cls, Intent intent) {
        Activity detail = open(cls, intent);
        // The detail screen must show the picked industry before its rows are read.
        assertTrue(texts(detail).contains(intent.getStringExtra("indus")));
        // Tab index 1 of the tl_host tabs holds the fate friends.
        return rows(tab(detail, R.id.tl_host, R.id.main_view, 1));
    }

    @Test
    public void localIndustryShowsItsFateFriends() {
        member();
        Intent next = pick(open(AreaMapActivity.class), "医疗健康");
        assertEquals(YuanIndusDetailActivity.class.getName(), started(next));
        List<String> rows = friendsOf(YuanIndusDetailActivity.class, next);
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0).contains("陈静"));
    }

    @Test
    public void storeIndustryShowsOnlyStoresNearby() {
        member();
        Intent next = pick(open(StoreownerYuanActivity.class), "餐饮美食");
        assertEquals(StoreownerIndusDetailActivity.class.getName(), started(next));
        // The store path marks its detail with ct "store", while the industry screen below marks
        // its detail with "indus".
        assertEquals("store", next.getStringExtra("ct"));
        List<String> rows = friendsOf(StoreownerIndusDetailActivity.class, next);
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0).contains("李大山"));
    }

    @Test
    public void industryScreenOpensItsDetail() {
        member();
        Intent next = pick(open(IndusYuanActivity.class), "教育培训");
        assertEquals(IndusDetailActivity.class.getName(), started(next));
        assertEquals("indus", next.getStringExtra("ct"));
        List<String> rows = friendsOf(IndusDetailActivity.class, next);
        assertEquals(rows.toString(), 1, rows.size());
        assertTrue(rows.get(0).contains("王小明"));
    }

    @Test
    public void deletesAFateFriendOfTheIndustry() {
        member();
        YuanIndusDetailActivity detail = open(YuanIndusDetailActivity.class, pick(open(AreaMapActivity.class), "教育培训"));
        ListView friends = tab(detail, R.id.tl_host, R.id.main_view, 1);
        // The result is discarded; the call only makes sure the rows exist before the first one is
        // swiped.
        rows(friends);
        // The first child after the header views is the only fate friend of this industry.
        swipeOpen(friends.getChildAt(friends.getHeaderViewsCount()));
        tap(friends.getChildAt(friends.getHeaderViewsCount()).findViewById(R.id.tv_delete));
        clickDialogButton("确定");
        waitForToast("刪除成功");
        // The deletion is recorded as the friend's id in the member's yfdel array.
        assertTrue(server.store().user("10001").getJSONArray("yfdel").contains("10003"));
    }
}
