/*
 * Three independent checks. Fate analysis is reached through tab index 5 of the index screen, and
 * its text is compared whole once it arrives. The important notice screen must finish when its
 * button is tapped. The package manager must resolve exactly one service in this app for the push
 * action, and it must be PushService.
 */
package com.elvezo.android.fate;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import android.support.design.widget.TabLayout;

import com.elvezo.android.ImportantTipActivity;
import com.elvezo.android.IndexActivity;
import com.elvezo.android.PushService;
import com.elvezo.android.R;
import com.elvezo.android.my.HelpSelfActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Fate analysis (from the "me" tab), the important notice and the push service, as declared. */
public class NoticeAndServiceTest extends FateTest {

    @Test
    public void fateAnalysisFromTheBirthday() {
        loginAs(MEMBER, "123456");
        IndexActivity index = open(IndexActivity.class);
        ((TabLayout) index.findViewById(R.id.tl_index)).getTabAt(5).select();
        // Lets the selected tab's page settle before my_helpself is tapped.
        idle();
        tap(index.findViewById(R.id.my_helpself));
        // The help screen is opened from the intent the tap started.
        HelpSelfActivity a = open(HelpSelfActivity.class, waitForStarted(index));
        assertTrue(texts(a).contains("旺运助运"));
        TextView analysis = (TextView) a.findViewById(R.id.tv_youranalysis_content);
        // The analysis arrives after the screen opens, so the test waits for non-empty text before
        // comparing.
        waitUntil("the analysis", () -> analysis.getText().length() > 0);
        // born 1995-06-15, fate score 88
        assertEquals("您属猪，双子座。近期缘份旺盛，宜多结识身边的缘友。", analysis.getText().toString());
    }

    @Test
    public void importantNoticeClosesOnItsButton() {
        ImportantTipActivity a = open(ImportantTipActivity.class);
        assertTrue(texts(a).contains("重要提醒"));
        tap(a.findViewById(R.id.common_unregist));
        assertTrue(a.isFinishing());
    }

    @Test
    public void pushServiceAnswersTheJCoreAction() {
        // setPackage limits the query to this app, so other apps answering the action do not
        // count.
        List<ResolveInfo> found = app().getPackageManager().queryIntentServices(
                new Intent("cn.jiguang.user.service.action").setPackage(app().getPackageName()), 0);
        assertEquals(1, found.size());
        assertEquals(PushService.class.getName(), found.get(0).serviceInfo.name);
    }
}
