/*
 * Logs in as member 13800000001 and opens two rows of the "我" tab. The first test checks the level
 * figures shown after the screen's request is answered. The second decodes the QR image and checks
 * that it holds the same invite code as the text beside it.
 */
package com.elvezo.android.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.elvezo.android.R;
import com.elvezo.android.my.MyLevelActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import jiguang.chat.activity.Person2CodeActivity;

import static com.elvezo.android.account.LoginTest.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My member level, and my invite code as a QR code. */
public class LevelAndCodeTest extends AccountTest {

    @Test
    public void showsMyLevelAndWhomIBroughtIn() throws Exception {
        login("13800000001", "123456");
        Intent next = fromMeTab(R.id.my_level);
        assertEquals(MyLevelActivity.class.getName(), screen(next));
        MyLevelActivity level = open(MyLevelActivity.class, next);
        // The level figures appear only after the reply, so the test waits for one of them. The
        // remaining checks then run on a single snapshot of the texts, which is passed as the
        // assertion message.
        waitUntil("the level", () -> texts(level).contains("会员1人"));
        String shown = texts(level);
        assertTrue(shown, shown.contains("兼职") && shown.contains("店铺1家") && shown.contains("东家0人"));
    }

    @Test
    public void showsMyInviteCodeAsQrCode() throws Exception {
        login("13800000001", "123456");
        Intent next = fromMeTab(R.id.my_invitecode);
        assertEquals(Person2CodeActivity.class.getName(), screen(next));
        Person2CodeActivity code = open(Person2CodeActivity.class, next);
        assertTrue(texts(code).contains("邀请码：111111"));
        // The cast fails unless the image view holds a `BitmapDrawable`.
        Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_2code)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // `getPixels` fills one ARGB int per pixel, row after row, which is the layout that
        // `RGBLuminanceSource` reads.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        // `decode` throws if no QR code is found, so a blank or unreadable image fails the test
        // rather than the assertion.
        assertEquals("111111", new QRCodeReader().decode(image).getText());
    }
}
