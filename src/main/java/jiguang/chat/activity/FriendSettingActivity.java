/*
 * Shows a friend's IM user name and note name, both taken from extras, under a 设置 title bar.
 */
package jiguang.chat.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.elvezo.android.R;

/**
 * A friend's settings: extras userName and noteName.
 */
public class FriendSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_setting);
        initTitle(true, false, "", "设置", false, "");
        TextView userName = (TextView) findViewById(R.id.tv_userName);
        TextView noteName = (TextView) findViewById(R.id.tv_noteName);
        String note = getIntent().getStringExtra("noteName");
        userName.setText("缘宝号：" + getIntent().getStringExtra("userName"));
        // A missing note name leaves the label empty instead of showing null.
        noteName.setText("备注名：" + (note == null ? "" : note));
    }
}
