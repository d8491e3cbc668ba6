/*
 * Checks the four fate tiles on the index screen against the memtip value the app saves in
 * userInfo after login. home logs in, opens the index screen and waits until memtip holds the
 * expected value before any tile is tapped. A current member (notexpire) opens every area. An
 * expired member gets a dialog that leads to payment. Expiring today warns first and opens the
 * area once the warning is dismissed. A non-member (nocharge) opens the local area. Without
 * location permission, the local tile requests it.
 */
package com.elvezo.android.fate;

import android.Manifest;
import android.content.Intent;

import com.elvezo.android.AreaMapActivity;
import com.elvezo.android.IndexActivity;
import com.elvezo.android.R;
import com.elvezo.android.my.MemberAuthAndPayActivity;
import com.elvezo.android.oppositesex.OppositeSexYuanActivity;
import com.elvezo.android.recom.RecomYuanActivity;
import com.elvezo.android.storeowner.StoreownerYuanActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import fate.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Yuan home tiles and the membership gate in front of them. */
public class YuanHomeTest extends FateTest {

    /**
     * loginAs returns the intent for the index screen. memtip is read with "" as its default, so
     * the wait cannot end while no value is saved.
     */
    private IndexActivity home(String tel, String memtip) {
        Intent index = loginAs(tel, "123456");
        IndexActivity a = open(IndexActivity.class, index);
        waitUntil("membership tip " + memtip, () -> memtip.equals(userInfo().getString("memtip", "")));
        return a;
    }

    @Test
    public void memberOpensEachFateArea() {
        IndexActivity a = home(MEMBER, "notexpire");
        assertTrue(texts(a).contains("本地有缘"));
        // For a current member, each tile starts its screen at once.
        assertEquals(AreaMapActivity.class.getName(), started(tapAndGetStarted(a, a.findViewById(R.id.local_yuan_item))));
        assertEquals(StoreownerYuanActivity.class.getName(), started(tapAndGetStarted(a, a.findViewById(R.id.boss_yuan_item))));
        assertEquals(RecomYuanActivity.class.getName(), started(tapAndGetStarted(a, a.findViewById(R.id.recom_yuan_item))));
        assertEquals(OppositeSexYuanActivity.class.getName(), started(tapAndGetStarted(a, a.findViewById(R.id.friendship_yuan_item))));
    }

    @Test
    public void expiredMemberIsSentToPay() {
        IndexActivity a = home("13800000004", "expired");
        // Null means the tap raised the expiry dialog instead of a screen.
        assertNull(tapAndGetStarted(a, a.findViewById(R.id.local_yuan_item)));
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("您的会员已到期，为避免影响正常使用，请及时充值"));
        clickDialogButton("确定");
        assertEquals(MemberAuthAndPayActivity.class.getName(), started(shadowOf(a).getNextStartedActivity()));
        // Only the payment screen started; the local area is never opened afterwards.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void expiringTodayWarnsThenOpens() {
        // Setting memexp to today on the server before login is what yields todayexpire.
        server.store().user("10001").put("memexp", Store.today());
        IndexActivity a = home(MEMBER, "todayexpire");
        assertNull(tapAndGetStarted(a, a.findViewById(R.id.friendship_yuan_item)));
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("您的会员权益今天即将到期"));
        // Cancelling the warning, not confirming it, still lets the area open once the looper
        // runs.
        dialog().cancel();
        idle();
        assertEquals(OppositeSexYuanActivity.class.getName(), started(shadowOf(a).getNextStartedActivity()));
    }

    @Test
    public void notMemberOpensFreeArea() {
        Intent index = loginAs("13800000003", "654321");
        IndexActivity a = open(IndexActivity.class, index);
        waitUntil("membership tip", () -> "nocharge".equals(userInfo().getString("memtip", "")));
        assertEquals(AreaMapActivity.class.getName(), started(tapAndGetStarted(a, a.findViewById(R.id.local_yuan_item))));
    }

    @Test
    public void withoutLocationPermissionAsksForIt() {
        IndexActivity a = open(IndexActivity.class, loginAs(MEMBER, "123456"));
        // Permissions are denied after the screen opens but before the tap, so the tap finds them
        // missing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        waitUntil("membership tip", () -> "notexpire".equals(userInfo().getString("memtip", "")));
        tap(a.findViewById(R.id.local_yuan_item));
        // 3 is the request code the tap used for this request.
        assertEquals(3, shadowOf(a).getLastRequestedPermission().requestCode);
        // The permission request shows up as a started intent with this action, and nothing else
        // starts after it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
