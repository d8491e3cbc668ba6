package jiguang.chat.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.im.android.api.JMessageClient;

import jiguang.chat.pickerimage.utils.StringUtil;

/**
 * The application. The IM client starts once the user has agreed to the privacy policy
 * (CheckLogin calls fateInit), or at once when a login is already stored.
 */
public class JGApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        if (!StringUtil.isEmpty(sp.getString("ybid", ""))) {
            fateInit();
        }
    }

    public void fateInit() {
        JMessageClient.init(context);
    }
}
