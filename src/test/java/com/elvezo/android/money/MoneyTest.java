package com.elvezo.android.money;

import android.app.Activity;

import com.elvezo.android.AppTest;
import com.elvezo.android.wxapi.util.Utils;

import java.lang.reflect.Field;

import static fate.server.Store.s;

/** Steps the money tests share: the user's balance on the server, a click past the app's throttle. */
abstract class MoneyTest extends AppTest {

    protected String balance(String ybid) {
        return s(server.store().user(ybid), "balance");
    }

    /** A click the app's 500 ms throttle (Utils.isFastClick) lets through, as a user's unhurried tap. */
    protected void tap(Activity activity, int id) {
        try {
            Field last = Utils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        click(activity, id);
    }
}
