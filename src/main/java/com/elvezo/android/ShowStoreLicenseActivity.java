/*
 * Shows a store's license image and store photo, both loaded by URL from intent extras, and opens
 * either one in BrowserViewPagerActivity when it is tapped. onCreate stores the two extras in
 * static fields. initView then loads both URLs with Glide and registers this activity as the click
 * listener for both image views. onClick maps the tapped view's id back to the matching URL, and
 * startBrowserAvatar builds the viewer intent from it.
 */
package com.elvezo.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.activity.BrowserViewPagerActivity;
import jiguang.chat.utils.photochoose.SelectableRoundedImageView;

public class ShowStoreLicenseActivity extends BaseActivity implements View.OnClickListener {
    private SelectableRoundedImageView mIv_store_license;
    private SelectableRoundedImageView mIv_store_storepic;

    /**
     * Static, so a later instance of this activity overwrites them. They hold null when the
     * starting intent lacks the extra.
     */
    private static String storelicense;
    private static String storepic;
    private SharedPreferences preferences;
    private String ybid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showstorelicense);
        preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        ybid = preferences.getString("ybid", "");
        storelicense = getIntent().getStringExtra("storelicense");
        storepic = getIntent().getStringExtra("storepic");
        initView();
    }

    private void initView() {
        // Sets the title bar text to the store-qualification heading.
        initTitle(true, true, "店铺资质", "", false, "");
        ImageView mIv_store_license = findViewById(R.id.iv_store_license);
        Glide.with(this)
                .load(storelicense)
                .dontAnimate()
                .into(mIv_store_license);

        ImageView mIv_store_pic = findViewById(R.id.iv_store_storepic);
        Glide.with(this)
                .load(storepic)
                .dontAnimate()
                .into(mIv_store_pic);

        // Both image views send clicks to onClick below, which tells them apart only by view id.
        mIv_store_license.setOnClickListener(this);
        mIv_store_pic.setOnClickListener(this);

    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        // Ids other than the two image views are ignored.
        switch (v.getId()) {
            case R.id.iv_store_license:
                startBrowserAvatar(storelicense);
                break;
            case R.id.iv_store_storepic:
                startBrowserAvatar(storepic);
                break;
            default:
                break;
        }
    }

    /**
     * Starts BrowserViewPagerActivity with the browserAvatar flag set and the picture URL as
     * avatarPath.
     */
    public void startBrowserAvatar(String picurl) {
        Intent intent = new Intent();
        intent.putExtra("browserAvatar", true);
        intent.putExtra("avatarPath", picurl);
        intent.setClass(this, BrowserViewPagerActivity.class);
        startActivity(intent);
    }

}
