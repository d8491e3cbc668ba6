/*
 * Adds an unused purchase of ticket 2002 for member 10001, then checks the exclusive and used tabs
 * and opens that ticket's detail and QR code screen. The code is read back from the drawn bitmap.
 * decode is static so other tests can reuse it; it turns a bitmap into the QR text with ZXing.
 */
package com.elvezo.android.ticket;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.elvezo.android.R;
import com.elvezo.android.discount.DiscountDetailActivity;
import com.elvezo.android.my.MyDiscountActivity;
import com.elvezo.android.my.MyDiscountQrCodeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My unused, used and exclusive tickets, and an unused ticket's QR code. */
public class MyTicketsTest extends TicketAppTest {

    @Test
    public void showsMyTicketsAndTheCodeOfAnUnusedOne() throws Exception {
        // A purchase row shaped like the server's own: ticket 2002 bought by member 10001 from
        // store 10002, with usestatus 0 so it lands in the unused tab.
        JSONObject p = new JSONObject();
        p.put("id", "2103");
        p.put("discountid", "2002");
        p.put("fateid", "10001");
        p.put("storefateid", "10002");
        p.put("usestatus", "0");
        p.put("lastupdate", "2026-01-02 10:00:00");
        server.store().purchases.add(p);
        login("13800000001", "123456");
        MyDiscountActivity mine = open(MyDiscountActivity.class);
        // The fragments are in tab order: unused at 0, used at 1 and exclusive at 2.
        List<Fragment> tabs = mine.getSupportFragmentManager().getFragments();
        // exclusive: the published ticket of 山间小馆, a fate friend; used: 2001, bought and redeemed
        waitUntil("exclusive list", () -> allTexts(tabs.get(2).getView()).contains("招牌双人套餐"));
        TabLayout tabLayout = (TabLayout) mine.findViewById(R.id.tl_host);
        // The tab is selected before its fragment is waited on, so that list gets to load.
        tabLayout.getTabAt(1).select();
        waitUntil("used list", () -> allTexts(tabs.get(1).getView()).contains("招牌双人套餐"));
        tabLayout.getTabAt(0).select();
        clickRow(list(tabs.get(0).getView()), "午后茶点");

        DiscountDetailActivity detail = (DiscountDetailActivity) openNext(mine);
        assertShows(detail, "已购买");
        click(detail, R.id.right_btn);
        Activity code = openNext(detail);
        assertTrue(code instanceof MyDiscountQrCodeActivity);
        // The code holds the member id and the ticket id joined by a comma.
        assertEquals("10001,2002", decode(((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap()));
    }

    static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // getPixels fills the array row by row with stride w, the ARGB layout RGBLuminanceSource
        // takes; QRCodeReader throws when it finds no code, so a blank image fails the test.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
