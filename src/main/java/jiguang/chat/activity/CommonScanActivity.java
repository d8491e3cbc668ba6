/*
 * Takes one photo through the device's camera app and uses ZXing to decode a QR code from the
 * returned picture. In scan mode 512 it swaps in DealFateTicketFragment for the member and ticket
 * ids the code holds. The camera opens by itself on first creation and again each time the scan
 * button is pressed. Every failure ends in a toast and leaves the screen ready for another try.
 */
package jiguang.chat.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.elvezo.android.AreaFateFragment;
import com.elvezo.android.R;
import com.elvezo.android.my.DealFateTicketFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.utils.ToastUtil;

/**
 * Scan mode 512 (扫码抵扣): the store takes a picture of a member's ticket QR code with the
 * camera app; the code reads "memfateid,disid" and opens that member's redeem list.
 */
public class CommonScanActivity extends BaseActivity implements View.OnClickListener,
        AreaFateFragment.OnFragmentInteractionListener {

    /**
     * The request code that ties the camera result back to this screen in onActivityResult.
     */
    private static final int REQUEST_TAKE_PICTURE = 1;

    /**
     * Read from the ScanMode extra. It is 0 when the extra is absent, and then every decoded code
     * is refused.
     */
    private int mScanMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_scan);
        initTitle(true, false, "", "扫码抵扣", false, "");
        mScanMode = getIntent().getIntExtra("ScanMode", 0);
        Button scanBtn = (Button) findViewById(R.id.btn_scan);
        scanBtn.setOnClickListener(this);
        // Skipped when the screen is recreated with saved state, so turning the device does not
        // open the camera a second time.
        if (savedInstanceState == null) {
            takePicture();
        }
    }

    private void takePicture() {
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            ToastUtil.shortToast(this, "未找到相机");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan:
                takePicture();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled captures, results of other requests and empty data all end here quietly.
        if (requestCode != REQUEST_TAKE_PICTURE || resultCode != RESULT_OK || data == null) {
            return;
        }
        // Without an output file the camera app hands back the picture as the "data" extra.
        Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
        String text = decodeQrCode(bitmap);
        if (text == null) {
            ToastUtil.shortToast(this, "未识别到二维码，请重新扫码");
            return;
        }
        String[] ids = text.split(",");
        // A code such as "1001,7" splits into member id "1001" and ticket id "7". A code with no
        // comma, or with more than two parts, is refused.
        if (mScanMode == 512 && ids.length == 2) {
            // The prompt is hidden once the redeem list is put in its place.
            findViewById(R.id.ll_scan_prompt).setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.scan_container, DealFateTicketFragment.newInstance(ids[0], ids[1]))
                    .commit();
        } else {
            ToastUtil.shortToast(this, "不是缘份券二维码");
        }
    }

    /**
     * The QR code's text, or null when the picture holds none.
     */
    private String decodeQrCode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // Copies the picture into ARGB ints row by row, the form that RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            // HybridBinarizer turns the luminance into black and white, and TRY_HARDER trades
            // speed for a more thorough search. Any decode failure, including finding no code,
            // becomes null.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
