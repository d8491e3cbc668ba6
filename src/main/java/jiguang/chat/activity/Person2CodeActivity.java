/*
 * Reads the stored invite code, shows it as a label and, when it is not empty, also draws it as a
 * 480-pixel square QR code. onCreate does the lookup and display, and createQrCode turns the text
 * into a black-and-white bitmap.
 */
package jiguang.chat.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvezo.android.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import jiguang.chat.pickerimage.utils.StringUtil;

/**
 * My invite code (preference invitecode) as text and as a QR code.
 */
public class Person2CodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person2code);
        initTitle(true, false, "", "我的邀请码", false, "");
        String invitecode = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("invitecode", "");
        TextView codeView = (TextView) findViewById(R.id.tv_invitecode);
        ImageView qrView = (ImageView) findViewById(R.id.iv_2code);
        codeView.setText("邀请码：" + invitecode);
        // With no stored code, the label ends right after the colon and the image stays as the
        // layout left it.
        if (!StringUtil.isEmpty(invitecode)) {
            try {
                qrView.setImageBitmap(createQrCode(invitecode, 480));
            } catch (WriterException e) {
                // If encoding fails, only the trace is printed and the label still shows the code.
                e.printStackTrace();
            }
        }
    }

    private Bitmap createQrCode(String text, int size) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // The buffer is row-major: module (x, y) goes to index y*size+x. For size 480 it holds
        // 230400 pixels, and module (3, 2) lands at index 963.
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }
}
