/*
 * Shows four discount-category tiles and sends each tap either to the login screen or to the
 * discount list for that tile. onCreate loads the stored user id from the "userInfo" preferences
 * and then builds the tile listeners. onResume reloads the id, so a user who signs in on the login
 * screen and comes back is sent to the list on the next tap. Each listener reads the shared static
 * id when it is tapped, not when it was set up. The tab and fragment callbacks are empty, and the
 * permission helper, when called, asks once per instance for any runtime permissions not yet
 * granted.
 */
package com.elvezo.android.discount;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvezo.android.AreaFateFragment;
import com.elvezo.android.CheckLogin;
import com.elvezo.android.R;

import java.util.ArrayList;

import jiguang.chat.pickerimage.utils.StringUtil;

public class DiscountActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, AreaFateFragment.OnFragmentInteractionListener{
    private View view;
    /**
     * Static, so every instance shares one value. It is read in onCreate and read again in
     * onResume.
     */
    private static String fateid;
    private boolean isPermissionRequested;
    /**
     * Kept as a field so onResume can reread the id without looking the preferences up again.
     */
    private SharedPreferences sp;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Mode 0 is MODE_PRIVATE. sp is assigned here, before any onResume runs, because onResume
        // dereferences it.
        sp = getSharedPreferences("userInfo", 0);
        fateid = sp.getString("ybid","");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discount_fragment);
        viewInit();
    }
    private void viewInit(){
        RelativeLayout food = (RelativeLayout)findViewById(R.id.discount_food_item);
        RelativeLayout enjoy = (RelativeLayout)findViewById(R.id.discount_enjoy_item);
        RelativeLayout life = (RelativeLayout)findViewById(R.id.discount_life_item);
        RelativeLayout employ = (RelativeLayout)findViewById(R.id.discount_travel_item);
        // All four listeners follow the same rule. An empty stored id opens CheckLogin; otherwise
        // DiscountListActivity starts with a "distype" category code and an "advcat" key for this
        // tile. Only those two extras differ between tiles.
        food.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(StringUtil.isEmpty(fateid)){
                    Intent intent = new Intent(view.getContext(), CheckLogin.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(view.getContext(), DiscountListActivity.class);
                    intent.putExtra("distype","8001");
                    intent.putExtra("advcat","msbp");
                    startActivity(intent);
                }
            }
        });
        enjoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(StringUtil.isEmpty(fateid)){
                    Intent intent = new Intent(view.getContext(), CheckLogin.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(view.getContext(), DiscountListActivity.class);
                    intent.putExtra("distype","8002");
                    intent.putExtra("advcat","xxyl");
                    startActivity(intent);
                }
            }
        });
        life.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(StringUtil.isEmpty(fateid)){
                    Intent intent = new Intent(view.getContext(), CheckLogin.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(view.getContext(), DiscountListActivity.class);
                    intent.putExtra("distype", "8004");
                    intent.putExtra("advcat","shfw");
                    startActivity(intent);
                }
            }
        });
        employ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(StringUtil.isEmpty(fateid)){
                    Intent intent = new Intent(view.getContext(), CheckLogin.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(view.getContext(), DiscountListActivity.class);
                    intent.putExtra("distype", "8007");
                    intent.putExtra("advcat","yfzp");
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread every time the activity returns to the foreground, including after CheckLogin
        // finishes, so the click handlers see a login that happened on another screen.
        fateid = sp.getString("ybid","");
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 检测需要的的权限有没有申请
     */
    private void requestPermission() {
        // Runtime permission requests exist only from API 23 (M). Below that, permissions are
        // granted at install and checkSelfPermission on the activity is not available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // The flag lives on the instance, so repeated calls on one activity request at most once,
        // while a recreated activity asks again.
        if (isPermissionRequested) {
            return;
        }
        isPermissionRequested = true;
        ArrayList<String> permissionsList = new ArrayList<>();
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.INTERNET, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                Manifest.permission.READ_PHONE_STATE};
        // Collects only the permissions not yet granted. For example, if just the two location
        // permissions are missing, the list holds two entries and only those two are requested.
        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(perm)) {
                permissionsList.add(perm);
                // 进入到这里代表没有权限.
            }
        }
        // When nothing is missing no request is made and no permission dialog appears. Request
        // code 0 is the code onRequestPermissionsResult would receive.
        if (!permissionsList.isEmpty()) { // 申请权限
            String[] strings = new String[permissionsList.size()];
            requestPermissions(permissionsList.toArray(strings), 0);
        }
    }
}
