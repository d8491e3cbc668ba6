package com.elvezo.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cn.jpush.im.android.api.JMessageClient;
import com.elvezo.android.wxapi.util.Utils;

import fate.server.FateServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh backend replacement for each test, fate.server pointing at
 * it, and the few steps every test takes (log in through CheckLogin, wait for the worker threads,
 * read what the screen shows).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected FateServer server;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startServer() {
        server = FateServer.start();
        System.setProperty("fate.server", server.url());
        // What one test leaves in static state must not reach the next: the IM login and the
        // time of the last allowed click.
        JMessageClient.logout();
        allowClick();
    }

    /** Lets the next click through the app's throttle, which drops a click within 500 ms of the last one. */
    protected static void allowClick() {
        try {
            Field last = Utils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @After
    public void stopServer() {
        // the screens' timers and tasks end with them, not in the next test
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        // fate.server stays set: what the app still sends after the test reaches no other host
        server.stop();
    }

    protected Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected SharedPreferences userInfo() {
        return app().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    protected <A extends Activity> A open(Class<A> cls) {
        return open(cls, new Intent(app(), cls));
    }

    protected <A extends Activity> A open(Class<A> cls, Intent intent) {
        ActivityController<A> controller = Robolectric.buildActivity(cls, intent.setClass(app(), cls)).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    /** Runs what is queued on the main thread. */
    protected void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets worker threads and the main thread run until the condition holds (at most 10 s). */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for: " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the tasks started so far (AsyncTask runs them one after another) have answered. */
    protected void waitForTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue("tasks still running", done.await(10, TimeUnit.SECONDS));
        idle();
    }

    /** Opens the screen and closes it while its first reply is held back, then lets the reply arrive. */
    protected void leaveBeforeTheReply(Class<? extends Activity> screen, Intent intent) throws InterruptedException {
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        Robolectric.buildActivity(screen, intent.setClass(app(), screen)).setup().pause().stop().destroy();
        hold.countDown();
        waitForTasks();
    }

    protected void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the screen the activity starts next. */
    protected Intent waitForStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil("an activity started from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Every visible text under the view, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The dialog shown last, while it is showing. */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Clicks the dialog button that shows the text. */
    protected void clickDialogButton(String text) {
        Dialog dialog = dialog();
        assertTrue("no dialog showing", dialog != null);
        View button = find(dialog.getWindow().getDecorView(), text);
        assertTrue("no button " + text, button != null);
        button.performClick();
        idle();
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Logs in through the login screen as a user would; returns the screen it leads to. */
    protected Intent login(String tel, String pwd) {
        CheckLogin login = open(CheckLogin.class);
        clickDialogButton("同意");
        type(login, R.id.username, tel);
        type(login, R.id.passwd_authcode, pwd);
        allowClick();
        click(login, R.id.common_login);
        return waitForStarted(login);
    }
}
