/*
 * Sends a chat message to member 10002, then finds it in the conversation list on the main
 * screen's messages page. Clicking that row must reopen the chat with the same member. A second
 * test opens the messages page's popup menu and checks which screen each item starts, including
 * the scan mode passed to the scan screen. Both tests log in through loginAs, which also grants
 * the location permissions.
 */
package com.elvezo.android.fate;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvezo.android.AreaFateViewPagerAdapter;
import com.elvezo.android.IndexActivity;
import com.elvezo.android.R;
import com.elvezo.android.my.SetLocationModeActivity;
import com.elvezo.android.my.SetMemStatusActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jiguang.chat.activity.ChatActivity;
import jiguang.chat.activity.CommonScanActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat with a fate friend, the conversation list and its menu. */
public class ChatTest extends FateTest {

    /**
     * Moves the pager to page index 4, idles so that page's view is created, and returns the view
     * of the fragment the adapter holds there.
     */
    private View messagesTab(IndexActivity a) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.vp_index);
        pager.setCurrentItem(4);
        idle();
        return ((AreaFateViewPagerAdapter) pager.getAdapter()).getItem(4).getView();
    }

    @Test
    public void chatShowsInTheConversationList() {
        Intent index = loginAs(MEMBER, "123456");
        open(IndexActivity.class, index);
        // Opens the chat directly with the partner's ybid as target, rather than going through the
        // list.
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra(ChatActivity.TARGET_ID, "10002"));
        type(chat, R.id.chat_input_et, "今晚有空吗");
        tap(chat.findViewById(R.id.jmui_send_msg_btn));
        waitUntil("the message", () -> texts(chat).contains("今晚有空吗"));

        // Reopens the main screen with the same login intent, so its conversation list is built
        // after the message was sent.
        IndexActivity a = open(IndexActivity.class, index);
        ListView convs = (ListView) messagesTab(a).findViewById(R.id.conv_list_view);
        // Builds every row view from the adapter and keeps the index of the last row whose preview
        // text is the sent message. An index of -1 means no row matched.
        int row = -1;
        for (int i = 0; i < convs.getAdapter().getCount(); i++) {
            View v = convs.getAdapter().getView(i, null, convs);
            if ("今晚有空吗".equals(((TextView) v.findViewById(R.id.msg_item_content)).getText().toString())) {
                row = i;
            }
        }
        assertTrue("no conversation row", row >= 0 && convs.isShown());
        // A click by position must start the chat, carrying the partner's ybid 10002 as target.
        convs.performItemClick(null, row, row);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started(next));
        assertEquals("10002", next.getStringExtra(ChatActivity.TARGET_ID));
    }

    @Test
    public void menuOpensLocationModeOnlineStatusAndScan() {
        IndexActivity a = open(IndexActivity.class, loginAs(MEMBER, "123456"));
        View tab = messagesTab(a);
        tap(tab.findViewById(R.id.right_btn));
        // The menu is a popup window, so it is reached through the application's latest popup
        // rather than through the activity's views.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        View items = menu.getContentView();
        assertEquals(SetLocationModeActivity.class.getName(), started(tapAndGetStarted(a, items.findViewById(R.id.ll_setLocMode))));
        assertEquals(SetMemStatusActivity.class.getName(), started(tapAndGetStarted(a, items.findViewById(R.id.ll_setMemStatus))));
        Intent scan = tapAndGetStarted(a, items.findViewById(R.id.ll_discountScan));
        assertEquals(CommonScanActivity.class.getName(), started(scan));
        // The scan item must start the scan screen with ScanMode 512. The other two items are
        // checked by target class only.
        assertEquals(512, scan.getIntExtra("ScanMode", 0));
    }
}
