/*
 * Logs in, opens the main screen and checks its six tab titles in order, then the content of the
 * recruiting tab and of the "我" tab. Logging out from the "我" tab asks for confirmation.
 * Confirming clears the stored ybid, starts the login screen and finishes the main screen.
 */
package com.elvezo.android.account;

import android.support.design.widget.TabLayout;

import com.elvezo.android.CheckLogin;
import com.elvezo.android.IndexActivity;
import com.elvezo.android.R;

import org.junit.Test;

import static com.elvezo.android.account.LoginTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main screen's tabs, and logging out from the "我" tab. */
public class MainScreenTest extends AccountTest {

    @Test
    public void showsTabsAndLogsOut() throws Exception {
        login("13800000001", "123456");
        IndexActivity index = open(IndexActivity.class);
        TabLayout tabs = index.findViewById(R.id.tl_index);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.append(tabs.getTabAt(i).getText()).append(' ');
        }
        // Each title is followed by one space, hence the trailing space in the expected string.
        assertEquals("有缘 缘份券 红包广告 招聘 消息 我 ", titles.toString());
        // By the title order above, index 3 is the recruiting tab and index 5 the "我" tab. Idling
        // after select lets the page render before its texts are read.
        tabs.getTabAt(3).select();
        idle();
        assertTrue(texts(index).contains("发布招聘"));

        tabs.getTabAt(5).select();
        idle();
        assertFalse(texts(index).contains("发布招聘"));
        assertTrue(texts(index).contains("缘宝号：10001"));
        allowClick();
        click(index, R.id.exit);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("确定退出缘宝？"));
        clickDialogButton("确定");
        assertEquals("", userInfo().getString("ybid", ""));
        assertEquals(CheckLogin.class.getName(), screen(waitForStarted(index)));
        assertTrue(index.isFinishing());
    }
}
