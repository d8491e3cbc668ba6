/*
 * Store 10002 redeems member 10004's ticket 2001 by giving the scan screen a picture of the
 * member's QR code, as the camera would return it. memberCode draws the code on the member's QR
 * screen, and scan opens the scan screen and delivers that bitmap to it. redeem then answers the
 * two confirm dialogs, swiping the ticket row open between them. The tests cover a normal
 * redemption, a ticket used before it is confirmed, and a code that is no ticket.
 */
package com.elvezo.android.ticket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvezo.android.R;
import com.elvezo.android.my.MyDiscountQrCodeActivity;

import org.junit.Test;

import jiguang.chat.activity.CommonScanActivity;
import jiguang.chat.view.SwipeLayoutConv;

import static fate.server.Store.s;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A store photographs a member's ticket code (scan mode 512) and redeems the ticket. */
public class RedeemTicketTest extends TicketAppTest {

    /** Member 10004's code of her unused ticket 2001, as her phone shows it. */
    private Bitmap memberCode(String memfateid, String disid) {
        // The code screen draws its QR from the two extras, so its ImageView's bitmap is the image
        // a camera would see.
        Activity code = open(MyDiscountQrCodeActivity.class,
                new Intent().putExtra("memfateid", memfateid).putExtra("disid", disid));
        return ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
    }

    /** Store 10002 opens 扫码抵扣 and hands the camera's picture back to it. */
    private CommonScanActivity scan(Bitmap picture) {
        login("13800000002", "123456");
        CommonScanActivity scan = open(CommonScanActivity.class, new Intent().putExtra("ScanMode", 512));
        // The scan screen starts the camera for a result; that intent is taken and answered with
        // the bitmap under the data extra.
        Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // Runs the queued work so the scan screen handles the result before the caller looks for
        // dialogs.
        idle();
        return scan;
    }

    /** Confirms the member is here, swipes the ticket row open and taps its red button, then OK. */
    private void redeem(CommonScanActivity scan) {
        waitForDialog("您确定会员陈静已到店消费，要核销此券吗？");
        clickDialogButton("确定");
        ListView list = list(scan.findViewById(R.id.scan_container));
        // The ticket row is the third child, so the wait also makes sure three children exist
        // before getChildAt(2) is used.
        waitUntil("the ticket row", () -> list.getChildCount() > 2 && allTexts(list.getChildAt(2)).contains("招牌双人套餐"));
        SwipeLayoutConv row = (SwipeLayoutConv) list.getChildAt(2).findViewById(R.id.swp_layout);
        long t = SystemClock.uptimeMillis();
        // A press near the right edge, dragged to x 10 over 100 ms, swipes the row left and
        // reveals its delete button.
        row.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() - 10, 10, 0));
        row.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10, 0));
        row.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10, 0));
        row.findViewById(R.id.tv_delete).performClick();
        waitForDialog("确认核销这张缘份券？");
        clickDialogButton("确定");
    }

    @Test
    public void storeScansAndRedeemsAMembersTicket() {
        CommonScanActivity scan = scan(memberCode("10004", "2001"));
        redeem(scan);
        waitForToast("缘份券核销成功");
        assertEquals("1", s(server.store().byId(server.store().purchases, "2102"), "usestatus"));
    }

    @Test
    public void aTicketRedeemedMeanwhileIsNotRedeemedTwice() {
        CommonScanActivity scan = scan(memberCode("10004", "2001"));
        waitForDialog("您确定会员陈静已到店消费");
        // Marking purchase 2102 used after the code is read but before it is confirmed makes the
        // redeem request find it already used.
        server.store().byId(server.store().purchases, "2102").put("usestatus", "1");
        String before = s(server.store().byId(server.store().purchases, "2102"), "lastupdate");
        redeem(scan);
        waitForToast("缘宝君有点忙，请稍后再试");
        // An unchanged lastupdate shows the server did not write the purchase again.
        assertEquals(before, s(server.store().byId(server.store().purchases, "2102"), "lastupdate"));
    }

    @Test
    public void aCodeThatIsNoTicketOpensNothing() {
        // The extra field after the ticket id means the code does not match a ticket code, so no
        // dialog opens and the scan prompt stays visible.
        CommonScanActivity scan = scan(memberCode("10004", "2001,x"));
        waitForToast("不是缘份券二维码");
        assertEquals(View.VISIBLE, scan.findViewById(R.id.ll_scan_prompt).getVisibility());
    }
}
