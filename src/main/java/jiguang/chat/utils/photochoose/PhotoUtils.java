package jiguang.chat.utils.photochoose;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.InputStream;

/**
 * Takes a picture with the camera app (request 2) or picks one from the gallery (request 3), and
 * hands the bitmap to its listener. The screens pass their onActivityResult on to it.
 */
public class PhotoUtils {

    public static final int INTENT_TAKE = 2;
    public static final int INTENT_SELECT = 3;

    private OnPhotoResultListener mListener;

    public PhotoUtils(OnPhotoResultListener listener) {
        mListener = listener;
    }

    public void takePicture(Activity activity) {
        startForResult(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), INTENT_TAKE);
    }

    public void selectPicture(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startForResult(activity, intent, INTENT_SELECT);
    }

    private void startForResult(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "未找到可用的应用", Toast.LENGTH_SHORT).show();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == INTENT_TAKE) {
            // Without an output file the camera app hands back the picture as the "data" extra.
            bitmap = (Bitmap) data.getParcelableExtra("data");
        } else if (requestCode == INTENT_SELECT && data.getData() != null) {
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap != null) {
            mListener.onPhotoResult(bitmap);
        }
    }

    public interface OnPhotoResultListener {
        void onPhotoResult(Bitmap bitmap);
    }
}
