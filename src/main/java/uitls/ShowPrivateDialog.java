/*
 * Asks for consent to the privacy policy in a dialog that the user can only leave through one of
 * its two buttons. Each button calls the matching listener method.
 */
package uitls;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

/**
 * The privacy-policy consent asked before login: "同意" calls positive(), "不同意" negative().
 * The user must choose one; with an empty msg the dialog shows its own policy text.
 */
public class ShowPrivateDialog {

    /**
     * `POLICY` is shown whenever `msg` is null or empty, because `TextUtils.isEmpty` treats both
     * alike.
     */
    private static final String POLICY = "欢迎使用！在您登录前，请仔细阅读并同意《用户协议》和《隐私政策》。\n"
            + "1. 为帮助您找到附近的缘友，我们会在您授权后使用您的位置信息；\n"
            + "2. 为完成注册、登录和短信验证，我们会使用您的手机号码；\n"
            + "3. 为完成认证，我们会在您主动上传时使用您的照片；\n"
            + "4. 未经您的同意，我们不会向第三方提供您的个人信息。\n"
            + "点击“同意”即表示您已阅读并同意上述条款；不同意将无法登录使用。";

    public interface OnBottomClickListener {
        void positive();

        void negative();
    }

    /**
     * `setCancelable(false)` stops the back key and outside touches from closing the dialog, so no
     * cancel listener is needed. The dialog is shown on the calling thread, with no hand-off to
     * the main thread as in `ShowDialog`.
     */
    public void show(Context context, String title, String msg, final OnBottomClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(TextUtils.isEmpty(msg) ? POLICY : msg)
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.positive();
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.negative();
                    }
                })
                .show();
    }
}
