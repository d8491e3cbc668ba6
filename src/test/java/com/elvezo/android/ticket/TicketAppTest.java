package com.elvezo.android.ticket;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elvezo.android.AppTest;

import static org.junit.Assert.assertTrue;

/** Steps the ticket, advert and recruitment tests share. */
public abstract class TicketAppTest extends AppTest {

    /** Opens the screen the activity started next, as the system would. */
    @SuppressWarnings("unchecked")
    protected Activity openNext(Activity from) {
        Intent next = waitForStarted(from);
        try {
            return open((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected void waitForDialog(String text) {
        waitUntil("dialog " + text, () -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains(text));
    }

    /** Waits for a list row showing the text and taps it. */
    protected void clickRow(ListView list, String text) {
        int[] at = {-1};
        View[] row = new View[1];
        waitUntil("row " + text, () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View v = list.getAdapter().getView(i, null, list);
                if (allTexts(v).contains(text)) {
                    at[0] = i;
                    row[0] = v;
                    return true;
                }
            }
            return false;
        });
        list.performItemClick(row[0], at[0], list.getAdapter().getItemId(at[0]));
        idle();
    }

    /** The texts of a view not (yet) on screen. */
    protected static String allTexts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(allTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    protected JSONObject user(String ybid) {
        return server.store().user(ybid);
    }

    protected void assertShows(Activity activity, String text) {
        waitUntil(text + " on " + activity.getClass().getSimpleName(), () -> texts(activity).contains(text));
        assertTrue(texts(activity).contains(text));
    }
}
