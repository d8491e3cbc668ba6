/*
 * Full-screen launch screen that picks the first real screen from the stored login. It reads ybid
 * from the userInfo preferences and starts CheckLogin when it is empty, or IndexActivity
 * otherwise. It then finishes at once, so back navigation never returns here.
 */
package com.elvezo.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import jiguang.chat.application.JGApplication;
import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.dialog.LoadDialog;

public class Welcome extends AppCompatActivity implements View.OnClickListener {
    private Handler handler;
    private Runnable runnable;
    private SharedPreferences sp;
    private String fateid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.welcome);

        // The loading dialog shown here is dismissed in onDestroy, which the finish() call below
        // brings on.
        LoadDialog.show(this);
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        fateid = sp.getString("ybid", "");
        Intent intent;
        if (StringUtil.isEmpty(fateid)) {
            intent = new Intent(this, CheckLogin.class);
        } else {
            intent = new Intent(this, IndexActivity.class);
        }
        startActivity(intent);
        // Removes this screen from the back stack right after the next screen is started.
        finish();
    }
    @Override
    protected void onDestroy() {
        // Dismisses through the application-wide context rather than this activity.
        LoadDialog.dismiss(JGApplication.context);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }

    }
}
