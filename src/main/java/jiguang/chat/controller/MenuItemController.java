/*
 * Maps three menu item ids to activities: location mode, online or offline status, and a scanner
 * started with ScanMode 512. Each intent is built from and started by the activity given to the
 * second constructor.
 */
package jiguang.chat.controller;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elvezo.android.R;
import com.elvezo.android.my.SetLocationModeActivity;
import com.elvezo.android.my.SetMemStatusActivity;

import jiguang.chat.activity.CommonScanActivity;
import jiguang.chat.activity.fragment.ConversationListFragment;

public class MenuItemController implements View.OnClickListener {

    private ConversationListFragment mFragment;
    /**
     * Assigned only by the activity constructor; every branch of onClick builds and starts its
     * intent with it.
     */
    private AppCompatActivity ctx;

    public MenuItemController(ConversationListFragment mFragment) {
        this.mFragment = mFragment;
    }

    public MenuItemController(AppCompatActivity activity){
        ctx = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_setLocMode://设置位置模式
                Intent intent = new Intent(ctx, SetLocationModeActivity.class);
                ctx.startActivity(intent);
                break;
            case R.id.ll_setMemStatus://在线/离线
                Intent memIntent = new Intent(ctx,SetMemStatusActivity.class);
                ctx.startActivity(memIntent);
                break;
            case R.id.ll_discountScan: //扫码抵扣
                Intent scanIntent = new Intent(ctx,CommonScanActivity.class);
                scanIntent.putExtra("ScanMode", 512);
                ctx.startActivity(scanIntent);
                break;
        }
    }
}
