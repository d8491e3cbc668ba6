/*
 * Uses Glide to show a single picture over the whole screen, and a tap on the picture closes the
 * screen.
 */
package jiguang.chat.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elvezo.android.R;

/**
 * One picture full screen: extras browserAvatar (true) and avatarPath (the picture's URL).
 * A tap closes it.
 */
public class BrowserViewPagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_avatar);
        ImageView picView = (ImageView) findViewById(R.id.iv_browser_pic);
        // Without the browserAvatar flag nothing is loaded and the view stays blank. dontAnimate
        // makes Glide show the picture without a fade-in.
        if (getIntent().getBooleanExtra("browserAvatar", false)) {
            Glide.with(this).load(getIntent().getStringExtra("avatarPath")).dontAnimate().into(picView);
        }
        picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
