/*
 * Joins two intent extras with a comma and has ZXing encode the text as a 400 by 400 QR matrix.
 * The matrix is then copied cell by cell into an ARGB pixel array, and the resulting bitmap is
 * shown.
 */
package com.elvezo.android.my;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.elvezo.android.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import jiguang.chat.activity.BaseActivity;

/**
 * 缘份码: the QR code of an unused ticket, "memfateid,disid", which the store scans to redeem it.
 */
public class MyDiscountQrCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydiscount_qrcode);
        initTitle(true, true, "缘份码", "", false, "");
        // A missing extra turns into the text "null" on its side of the comma, because string
        // concatenation renders null that way.
        String content = getIntent().getStringExtra("memfateid") + "," + getIntent().getStringExtra("disid");
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 400, 400);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            // The array is sized from the matrix the writer returns, not from the 400 requested;
            // in row-major order, cell (3, 2) of a 400-wide matrix lands at index 2 * 400 + 3 =
            // 803.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            ((ImageView) findViewById(R.id.iv_qrcode)).setImageBitmap(bitmap);
        } catch (WriterException e) {
            // If encoding fails, the screen still opens and the image view keeps whatever the
            // layout gives it.
            e.printStackTrace();
        }
    }
}
