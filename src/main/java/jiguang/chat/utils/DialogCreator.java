/*
 * Builds a plain dialog around the jmui_loading_view layout with the given message.
 */
package jiguang.chat.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elvezo.android.R;

public class DialogCreator {

    /**
     * A modal loading dialog showing msg. The caller shows and dismisses it.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        View v = LayoutInflater.from(context).inflate(R.layout.jmui_loading_view, null);
        TextView loadingText = (TextView) v.findViewById(R.id.jmui_loading_txt);
        loadingText.setText(msg);
        Dialog loadingDialog = new Dialog(context);
        // Back presses and outside taps cannot close it, so the caller has to dismiss it on every
        // path, failures included.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(v);
        return loadingDialog;
    }
}
