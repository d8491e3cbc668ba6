// Stand-in for the JMessage SDK (no registry serves it): an IM user's profile, kept in memory
// by JMessageClient; the avatar is a local image file.
package cn.jpush.im.android.api.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;

public class UserInfo {
    private final String userName;
    private String nickname;
    private String notename;
    private String signature;
    private String address;
    private String region;
    private String avatar;
    private long birthday;

    public UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNotename() {
        return notename;
    }

    public String getSignature() {
        return signature;
    }

    public String getAddress() {
        return address;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getBirthday() {
        return birthday;
    }

    /**
     * Only reads the avatar as a local file path. The SDK can also download an avatar from its
     * server, but this stub reports code 3 when no local file decodes.
     */
    public void getAvatarBitmap(final GetAvatarBitmapCallback callback) {
        final Bitmap bitmap = avatar == null ? null : BitmapFactory.decodeFile(avatar);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    callback.gotResult(0, "", bitmap);
                } else {
                    callback.gotResult(3, "no avatar image", null);
                }
            }
        });
    }
}
