/*
 * Builds Android alert dialogs whose buttons report back through a two-method listener. `show`
 * adds a negative button next to the positive one, while `showConfirm` leaves only the positive
 * one. Both go through `builder`, which wires the positive button and cancelling to the listener,
 * and then through `showOnMain`, which decides whether the dialog can be shown right away or must
 * be posted to the main thread.
 */
package uitls;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

/**
 * Question (show: confirm and cancel) and notice (showConfirm: one button) dialogs. Cancelling a
 * dialog (back key, outside touch) calls negative().
 */
public class ShowDialog {

    /**
     * Callers implement both methods even for a one-button notice, since cancelling that notice
     * still calls `negative()`.
     */
    public interface OnBottomClickListener {
        void positive();

        void negative();
    }

    /**
     * `show` takes the shared builder and adds "取消" on top of it; only then is the dialog shown,
     * because a builder's buttons must all be set before `show()` creates the dialog.
     */
    public void show(Context context, String title, String msg, final OnBottomClickListener listener) {
        final AlertDialog.Builder builder = builder(context, title, msg, listener);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.negative();
            }
        });
        showOnMain(builder);
    }

    /**
     * With no negative button, the user can still end up in `negative()` by cancelling the dialog.
     */
    public void showConfirm(Context context, String title, String msg, final OnBottomClickListener listener) {
        showOnMain(builder(context, title, msg, listener));
    }

    /**
     * `builder` returns the builder without showing it, so that `show` can still add a button
     * before `showOnMain` runs.
     */
    private AlertDialog.Builder builder(Context context, String title, String msg, final OnBottomClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.positive();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.negative();
                    }
                });
    }

    // Callers also show dialogs from worker threads that have a Looper; the dialog itself is shown
    // on the main thread.
    private void showOnMain(final AlertDialog.Builder builder) {
        // `myLooper()` is null on a thread without a Looper, which also fails this test, so such a
        // thread takes the posting branch too.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            builder.show();
        } else {
            // Posting puts `show()` behind whatever the main queue already holds, so this method
            // returns before the dialog exists.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
        }
    }
}
