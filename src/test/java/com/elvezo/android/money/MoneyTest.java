package com.elvezo.android.money;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elvezo.android.AppTest;
import com.elvezo.android.IndexActivity;
import com.elvezo.android.R;


import cn.jpush.im.android.api.JMessageClient;

import static fate.server.Store.s;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the money tests share: the user's balance on the server, a click past the app's throttle. */
abstract class MoneyTest extends AppTest {

    /**
     * Logs in and lets the main screen it leads to start, as the app does: the main screen signs in
     * to the chat service and stores the member's and store's tips (memtip, storetip).
     */
    protected IndexActivity signIn(String tel, String pwd) {
        allowClick();
        JMessageClient.logout(); // a phone nobody is signed in on (the chat client is static)
        IndexActivity index = open(IndexActivity.class, login(tel, pwd));
        waitUntil("the member's tips", () -> !userInfo().getString("memtip", "").isEmpty()
                && JMessageClient.getMyInfo() != null
                && JMessageClient.getMyInfo().getUserName().equals(userInfo().getString("ybid", "")));
        return index;
    }

    /** The view of the screen's fragment of the class. */
    protected static View fragment(android.support.v4.app.FragmentActivity activity, Class<?> cls) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no fragment " + cls.getSimpleName());
    }

    protected String balance(String ybid) {
        return s(server.store().user(ybid), "balance");
    }

    /** A click the app's 500 ms throttle (Utils.isFastClick) lets through, as a user's unhurried tap. */
    protected void tap(Activity activity, int id) {
        allowClick();
        click(activity, id);
    }

    /** Picks an item of the list dialog showing (a picker of the app's dialogs). */
    protected void choose(String item) {
        Dialog dialog = dialog();
        assertTrue("no dialog showing", dialog != null);
        ListView list = list(dialog.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Takes a photo for the picture view: the user allows the camera, taps the view, picks 拍照,
     * and the camera app hands back its small picture (the "data" extra) as Android does.
     */
    protected void takePhoto(Activity activity, int viewId) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        click(activity, viewId);
        choose("拍照");
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888)));
        idle();
    }

    /** Waits until the screen's public picture field (set by the upload) holds a path. */
    protected void waitForField(Activity activity, String field) {
        waitUntil("uploaded " + field, () -> {
            try {
                Object v = activity.getClass().getField(field).get(activity);
                return v != null && !v.toString().isEmpty();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Waits for a dialog that shows the text. */
    protected void waitForDialog(String text) {
        waitUntil("a dialog showing " + text, () -> dialog() != null
                && texts(dialog().getWindow().getDecorView()).contains(text));
    }

    /** Taps the list row that shows the text, once the list shows it. */
    protected void tapRow(ListView list, String text) {
        int[] at = {-1};
        waitUntil("a row " + text, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        int position = list.getFirstVisiblePosition() + at[0];
        list.performItemClick(list.getChildAt(at[0]), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Fills the red-bag advert form (any distance, everyone, 10 days, 美食爆品, one photo). */
    protected void fillAdvert(Activity compose, String amount, String count) {
        click(compose, R.id.rl_distanceChoose);
        choose("距离不限");
        click(compose, R.id.gender_all);
        ((android.widget.CheckBox) compose.findViewById(R.id.cb_age_all)).setChecked(true);
        click(compose, R.id.expireDate_10);
        click(compose, R.id.rl_indusChoose);
        choose("美食爆品");
        type(compose, R.id.et_advertiseTitle, "春季新品");
        type(compose, R.id.et_advertiseDesc, "看广告领红包");
        takePhoto(compose, R.id.iv_advertise_pic);
        type(compose, R.id.et_advertiseAmount, amount);
        type(compose, R.id.et_advertiseCount, count);
    }
}
