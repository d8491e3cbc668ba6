/*
 * Holds one pending picture request at a time: each set...Listener call overwrites the target
 * view, kind and slot, and the bitmap that later arrives through photoUtils is routed by whatever
 * those fields hold then. setInfo must run before showPhotoDialog, because it creates the
 * PhotoUtils that both dialog items call and whose listener feeds setPicture. Certification
 * pictures are sent from a worker thread, and the result comes back to the UI thread for the toast
 * or the field write.
 */
package jiguang.chat.utils.photochoose;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.elvezo.android.my.SendFateTicketActivity;
import com.elvezo.android.my.SendHongBaoActivity;
import com.elvezo.android.recruit.SendRecruitActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import jiguang.chat.utils.ToastUtil;

import tools.UploadUtils;

/**
 * Gets a picture for the certification and publishing screens. A set...Listener call names the
 * picture view and where the picture goes, then setInfo and showPhotoDialog let the user take or
 * pick it; the screen passes its onActivityResult on to photoUtils.
 * Certification pictures (front, back, lic, store) are uploaded at once and their stored path is
 * put in the screen's public field frontpath, backpath, lic or storeface; advert, ticket and
 * recruitment pictures are kept as the screens' static bitmaps and sent with the form.
 */
public class ChoosePhoto {

    /**
     * Endpoint for certification uploads; UploadUtils passes it through InterfaceUtils.serverUrl,
     * so the fate.server property can replace its scheme, host and port.
     */
    private static String uploadAuthPicUrl = "https://server.example/fate-treasure/fate/resu/uploadauthpic.action";

    /**
     * Public so the screen can forward onActivityResult to it; it stays null until setInfo runs.
     */
    public PhotoUtils photoUtils;

    private ImageView mTarget;
    /**
     * One of auth, advertise, fateticket or recruit; setPicture compares against these to pick the
     * destination.
     */
    private String mKind;
    /**
     * For auth, the pictype sent (front, back, lic or store); for advertise, one of p1 to p8.
     * setRecruitPicListener leaves it unchanged, since recruit pictures have a single destination.
     */
    private String mSlot;
    /**
     * Member id sent with auth uploads; only setIdcardChangeListener sets it.
     */
    private String mYbid;

    /**
     * side becomes both the pictype form value and the key that picks the screen field to fill.
     */
    public void setIdcardChangeListener(Activity activity, ImageView target, int requestCode, String ybid, String side) {
        mTarget = target;
        mKind = "auth";
        mYbid = ybid;
        mSlot = side;
    }

    public void setAdvertisePicListener(Activity activity, ImageView target, String slot) {
        mTarget = target;
        mKind = "advertise";
        mSlot = slot;
    }

    public void setFateTicketPicListener(Activity activity, ImageView target, String slot) {
        mTarget = target;
        mKind = "fateticket";
        mSlot = slot;
    }

    public void setRecruitPicListener(Activity activity, ImageView target) {
        mTarget = target;
        mKind = "recruit";
    }

    /**
     * Creates a fresh PhotoUtils on every call; its listener sends each decoded bitmap to
     * setPicture with this activity.
     */
    public void setInfo(final Activity activity, boolean crop) {
        photoUtils = new PhotoUtils(new PhotoUtils.OnPhotoResultListener() {
            @Override
            public void onPhotoResult(Bitmap bitmap) {
                setPicture(activity, bitmap);
            }
        });
    }

    public void showPhotoDialog(final Activity activity) {
        String[] items = {"拍照", "从相册选择"};
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 opens the camera; any other index opens the gallery picker.
                if (which == 0) {
                    photoUtils.takePicture(activity);
                } else {
                    photoUtils.selectPicture(activity);
                }
            }
        }).show();
    }

    private void setPicture(Activity activity, Bitmap bitmap) {
        // The preview is shown first, whatever the outcome of the upload.
        mTarget.setImageBitmap(bitmap);
        if ("auth".equals(mKind)) {
            upload(activity, bitmap, mSlot);
        } else if ("advertise".equals(mKind)) {
            // A slot outside p1 to p8 shows the picture but stores it nowhere.
            if ("p1".equals(mSlot)) SendHongBaoActivity.advPic = bitmap;
            if ("p2".equals(mSlot)) SendHongBaoActivity.advPic2 = bitmap;
            if ("p3".equals(mSlot)) SendHongBaoActivity.advPic3 = bitmap;
            if ("p4".equals(mSlot)) SendHongBaoActivity.advPic4 = bitmap;
            if ("p5".equals(mSlot)) SendHongBaoActivity.advPic5 = bitmap;
            if ("p6".equals(mSlot)) SendHongBaoActivity.advPic6 = bitmap;
            if ("p7".equals(mSlot)) SendHongBaoActivity.advPic7 = bitmap;
            if ("p8".equals(mSlot)) SendHongBaoActivity.advPic8 = bitmap;
        } else if ("fateticket".equals(mKind)) {
            SendFateTicketActivity.fateTicketPic = bitmap;
        } else if ("recruit".equals(mKind)) {
            SendRecruitActivity.advPic = bitmap;
        }
    }

    /**
     * Uploads a certification picture (pictype front, back, lic or store); the reply is the stored
     * path, which goes into the screen's matching public field.
     */
    private void upload(final Activity activity, final Bitmap bitmap, final String side) {
        // Copied into a final local so the worker thread uses the id as it was when the picture
        // arrived.
        final String ybid = mYbid;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String res = "";
                try {
                    // Named per side in the cache directory, so a new picture for the same side
                    // overwrites the earlier file.
                    File file = new File(activity.getCacheDir(), "auth_" + side + ".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.close();
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ybid", ybid);
                    params.put("pictype", side);
                    // Any exception, from the file write or the network, leaves res empty and ends
                    // in the failure toast.
                    res = UploadUtils.uploadParamAndFile(uploadAuthPicUrl, params, file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null reply is treated like an empty one.
                final String path = res == null ? "" : res.trim();
                // The toast and the field write run on the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (path.length() == 0 || "uploaderror".equals(path)) {
                            ToastUtil.shortToast(activity, "图片上传失败，请重试");
                            return;
                        }
                        // Example: side lic fills the field lic; any side other than front, back
                        // or lic fills storeface.
                        String field = "front".equals(side) ? "frontpath" : "back".equals(side) ? "backpath"
                                : "lic".equals(side) ? "lic" : "storeface";
                        try {
                            // getField sees only public fields, so the screen has to declare them
                            // public; if one is absent, the exception is printed and nothing is
                            // stored.
                            activity.getClass().getField(field).set(activity, path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }
}
