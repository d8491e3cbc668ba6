package com.elvezo.android.fate;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elvezo.android.AppTest;
import com.elvezo.android.AreaFateViewPagerAdapter;
import com.elvezo.android.R;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the fate-friend tests share: the phone's position and permissions, tabs, list rows. */
abstract class FateTest extends AppTest {

    static final String MEMBER = "13800000001";

    /** Logs in (that is a tap too) and grants location as the user does when the app asks. */
    Intent loginAs(String tel, String pwd) {
        Intent next = login(tel, pwd);
        grantLocation();
        return next;
    }

    void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
    }

    /** The phone reports a GPS fix at lng,lat. */
    void devicePosition(double lng, double lat) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
    }

    /** Taps the tab and returns the list of its page once the server's rows are in it. */
    ListView tab(Activity a, int tabsId, int pagerId, int index) {
        ((TabLayout) a.findViewById(tabsId)).getTabAt(index).select();
        idle();
        ViewPager pager = (ViewPager) a.findViewById(pagerId);
        ListView list = (ListView) ((AreaFateViewPagerAdapter) pager.getAdapter()).getItem(index)
                .getView().findViewById(R.id.yuanfriend_list_view);
        waitUntil("rows of tab " + index, () -> list.getAdapter() != null);
        return list;
    }

    /** What each row shows, after the list's two headers. */
    static List<String> rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> out = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            out.add(texts(list.getChildAt(i)).replace('\n', ' ').trim());
        }
        return out;
    }

    /** Taps the row (0 = first row under the headers). */
    void tapRow(ListView list, int row) {
        int p = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getChildAt(p), p, list.getAdapter().getItemId(p));
        idle();
    }

    /** Swipes the row open to the left. */
    void swipeOpen(View row) {
        View swipe = row.findViewById(R.id.swp_layout);
        long t = SystemClock.uptimeMillis();
        float y = swipe.getHeight() / 2f, x = swipe.getWidth() - 5;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 5, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 5, y, 0));
        idle();
    }

    /** Picks an item of the list dialog showing. */
    void pickInDialog(String item) {
        ListView items = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        assertTrue("no item " + item, false);
    }

    /** A tap the app's click throttle takes. */
    void tap(View v) {
        allowClick();
        v.performClick();
        idle();
    }

    Intent tapAndGetStarted(Activity a, View v) {
        tap(v);
        return shadowOf(a).getNextStartedActivity();
    }

    static String started(Intent i) {
        return i.getComponent().getClassName();
    }
}
