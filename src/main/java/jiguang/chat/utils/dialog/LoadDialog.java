package jiguang.chat.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.elvezo.android.R;

/**
 * The one loading dialog of the app. dismiss closes whatever show opened, whichever context it
 * is given, and does nothing when none is showing.
 */
public class LoadDialog {

    private static Dialog loadDialog;

    public static void show(Context context) {
        dismiss(context);
        View v = LayoutInflater.from(context).inflate(R.layout.jmui_loading_view, null);
        ImageView loadingImg = (ImageView) v.findViewById(R.id.jmui_loading_img);
        ((AnimationDrawable) loadingImg.getDrawable()).start();
        loadDialog = new Dialog(context);
        loadDialog.setCancelable(false);
        loadDialog.setContentView(v);
        loadDialog.show();
    }

    public static void dismiss(Context context) {
        if (loadDialog != null) {
            if (loadDialog.isShowing()) {
                loadDialog.dismiss();
            }
            loadDialog = null;
        }
    }
}
