package com.elvezo.android.ticket;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elvezo.android.AppTest;
import com.elvezo.android.IndexActivity;
import com.elvezo.android.R;
import com.elvezo.android.discount.DiscountDetailActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
    /** Member 10001 opens ticket 2001 of 山间小馆 (99.9) as a list shows it and taps buy, then pay. */
    protected Activity payScreen() {
        return payScreen("13800000001", "123456");
    }

    protected Activity payScreen(String tel, String pwd) {
        login(tel, pwd);
        Intent intent = new Intent().putExtra("disid", "2001").putExtra("disfateid", "10002");
        DiscountDetailActivity detail = open(DiscountDetailActivity.class, intent);
        assertShows(detail, "招牌双人套餐");
        assertShows(detail, "立即抢购");
        click(detail, R.id.btn_buy_discount);
        return openNext(detail);
    }


    /** The first list under the view. */
    protected static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Logs in and opens the main screen, whose home tab stores the member's and store's state. */
    protected IndexActivity home(String tel, String pwd) {
        IndexActivity index = open(IndexActivity.class, login(tel, pwd));
        waitUntil("the store tip", () -> !userInfo().getString("storetip", "").isEmpty());
        return index;
    }

    /** Runs what the main thread has queued for the next ms milliseconds. */
    protected void later(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Waits for a toast the screen shows a while after an answer (the main thread's clock runs on). */
    protected void waitForLaterToast(String text) {
        waitUntil("toast " + text, () -> {
            later(100);
            return text.equals(ShadowToast.getTextOfLatestToast());
        });
    }

    /** Picks the item that shows the text in the list dialog showing. */
    protected void chooseItem(String text) {
        ListView items = list(dialog().getWindow().getDecorView());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Taps the picture view, takes a photo and hands the camera's picture back. */
    protected void takePhoto(Activity activity, int pictureView) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        click(activity, pictureView);
        chooseItem("拍照");
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        idle();
    }
}
