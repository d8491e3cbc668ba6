/*
 * Runs the app once as the device would and reports the screen it settles on. The try/finally
 * stops the backend even when resolving, launching or drawing throws. Activities are followed one
 * started intent at a time, and the main looper is then drained a few times. The screen's texts,
 * and those of any dialog shown over it, are printed before the screenshot is taken.
 */
package com.elvezo.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import fate.server.FateServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test; surefire runs it only with -Pstart): starts the backend replacement,
 * points fate.server at it, launches the manifest's MAIN/LAUNCHER activity as Android would,
 * follows the activity it starts, prints that screen and saves target/start.png (NATIVE graphics,
 * set by the pom where Robolectric's native renderer runs).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Looper mode PAUSED means that posted main-thread work runs only when the looper is idled,
     * which is why this method idles it explicitly.
     */
    @Test
    public void start() throws Exception {
        FateServer server = FateServer.start();
        // The property is set before the first activity is built, so anything that reads
        // `fate.server` during `setup()` already sees this server.
        System.setProperty("fate.server", server.url());
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Only the app's own package is searched. If nothing matches, `found.get(0)` throws
            // and the finally still stops the server.
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(launch, 0);
            Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name)
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            Intent next;
            // Each pass takes the next intent that the current activity started and builds it. The
            // loop stops at the first activity that starts nothing, and earlier activities are
            // left alive.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
            // Twenty rounds of idling with 50 ms sleeps give worker threads about one second to
            // answer, while their replies posted to the main thread get run.
            for (int i = 0; i < 20; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            System.out.println("== Screen: " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            // The latest dialog can come from any activity built above, not only the final one.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== Dialog over it:");
                printTexts(dialog.getWindow().getDecorView());
            }
            // Without NATIVE graphics the method returns here, after printing but before drawing.
            if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
                System.out.println("== No screenshot: the native renderer runs on Linux x86_64 only");
                return;
            }
            // The bitmap takes the decor view's laid-out size. At 360×640 dp and xhdpi (scale 2),
            // a full-screen view gives 720×1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Returning on `!isShown()` skips the whole subtree, because a child of a hidden parent is not
     * shown either.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
