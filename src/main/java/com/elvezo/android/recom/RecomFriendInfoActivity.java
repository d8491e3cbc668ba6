/*
 * Reads the target and its fate id from the intent and the viewer id from preferences. It shows
 * the add button and licence row that fit a person or a store, then wires view and controller
 * around a UserInfo that carries both fate ids. A background thread fetches picture paths into
 * fields that later taps read. A tap made before that reply lands sees null, or, for the static
 * fields, the last fetched values. Each add action runs a task and turns its comma-separated reply
 * into a toast.
 */
package com.elvezo.android.recom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.jpush.im.android.api.model.UserInfo;

import com.alibaba.fastjson.JSON;
import com.elvezo.android.R;
import com.elvezo.android.storeowner.StoreLocationFragment;
import com.elvezo.android.yuan.YuanFriend;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.activity.BaseActivity;
import jiguang.chat.activity.BrowserViewPagerActivity;
import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.ToastUtil;

import org.json.JSONObject;

import tools.InterfaceUtils;

/**
 * Profile of a recommended person (recomtype "m") or store ("s"), opened from the daily
 * recommendation lists with "targetId", "fateId" and "recomtype". The view fills itself; this
 * screen adds the person to my local fate friends or the store to my fate stores.
 */
public class RecomFriendInfoActivity extends BaseActivity implements StoreLocationFragment.OnFragmentInteractionListener {

    /**
     * The fetch posts fateid and curfateid here, and the reply's meminfo field holds the member
     * record.
     */
    private static String getMemInfoUrl = "https://app-server.example/fate-treasure/fate/resu/getmeminfo.action";
    /**
     * Prefixed to any portrait path that does not contain "http".
     */
    private static String picRoot = "https://app-server.example/fate-treasure/";
    /**
     * licence and storepic are static and public, so other screens can read them. The fetch thread
     * in getPictures writes them, and they keep the last fetched values across instances until the
     * next fetch overwrites them.
     */
    public static String licence;
    public static String storepic;
    public static String fromWhere;
    /**
     * The target's fate id; it is sent as fateid both to the picture fetch and to the add tasks.
     */
    String fateId;
    String ownerId;
    private String avatarPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recomfriend_info);
        fateId = getIntent().getStringExtra("fateId");
        // the viewer: the adverts counted by rl_seeAdvCount are the viewer's own
        ownerId = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("ybid", "");
        String targetId = getIntent().getStringExtra("targetId");
        // Any recomtype other than "s", including a missing extra, is treated as a person; calling
        // equals on the literal keeps a null extra from throwing.
        boolean store = "s".equals(getIntent().getStringExtra("recomtype"));
        // Only the matching add button is made visible; the other keeps the visibility the layout
        // gives it.
        findViewById(store ? R.id.btn_addto_store : R.id.btn_addto_local).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_store_license).setVisibility(store ? View.VISIBLE : View.GONE);
        if (store) {
            // a tap on the store's address shows its place on a map
            findViewById(R.id.rl_storeaddr).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // replace swaps out any map already in the container, so repeated taps do not
                    // stack fragments; storepic may still be null if the fetch has not returned.
                    findViewById(R.id.fl_storelocation).setVisibility(View.VISIBLE);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fl_storelocation,
                            StoreLocationFragment.newStoreLocationInstance(RecomFriendInfoView.storelocation, storepic)).commit();
                }
            });
        }

        // The view reads the friend's fate id from the IM signature and the viewer's from the address.
        UserInfo userInfo = new UserInfo(targetId) {
            @Override
            public String getSignature() {
                return fateId;
            }

            @Override
            public String getAddress() {
                return ownerId;
            }
        };
        // initModel runs before the controller is built around the view, and the controller gets
        // the user before the view draws it.
        RecomFriendInfoView view = (RecomFriendInfoView) findViewById(R.id.rl_recomfriend_info);
        view.initModel(this);
        RecomFriendInfoController controller = new RecomFriendInfoController(view, this);
        view.setListeners(controller);
        controller.setFriendInfo(userInfo);
        view.initInfo(userInfo);
        // The fetch starts last and does not push its results to the view; only later taps read
        // them.
        getPictures();
    }

    /**
     * The licence, store photo and portrait paths, for the licence screen and the portrait.
     */
    private void getPictures() {
        // Network work runs on a plain thread, off the main thread; the thread is not tied to the
        // activity's lifecycle.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> param = new HashMap<>();
                param.put("fateid", fateId);
                param.put("curfateid", ownerId);
                JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param, "utf-8", getMemInfoUrl));
                // Any exception, such as a reply without meminfo, is printed and leaves all three
                // fields as they were, since the only assignments follow the parse and null
                // getters.
                try {
                    YuanFriend yf = JSON.parseObject(resJson.getString("meminfo"), YuanFriend.class);
                    licence = yf.getLicence();
                    storepic = yf.getStorepic();
                    avatarPath = yf.getPic();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void addtoLocal() {
        // The person and the store use task classes from different controllers, but both take the
        // same arguments and share the same reply handling.
        RecomFriendListController.AddYuanFriendTask task = new RecomFriendListController.AddYuanFriendTask();
        task.setListener(new RecomFriendListController.AddYuanFriendTask.OnResponseListener<String>() {
            @Override
            public void onResponse(String resinfo) {
                showAdded(resinfo);
            }
        });
        // Arguments go viewer first, then target, matching the fetch's curfateid and fateid.
        task.execute(ownerId, fateId);
    }

    public void addtoStore() {
        RecomStoreListController.AddYuanFriendTask task = new RecomStoreListController.AddYuanFriendTask();
        task.setListener(new RecomStoreListController.AddYuanFriendTask.OnResponseListener<String>() {
            @Override
            public void onResponse(String resinfo) {
                showAdded(resinfo);
            }
        });
        task.execute(ownerId, fateId);
    }

    /**
     * resinfo is "res,yfcount".
     */
    private void showAdded(String resinfo) {
        // A reply of "success,12" splits into "success" and "12" and shows the count 12; "already"
        // shows the already-a-friend toast; anything else shows the busy message.
        String[] r = resinfo.split(",");
        if ("success".equals(r[0])) {
            ToastUtil.shortToast(this, "添加成功，现有缘友" + r[1] + "位");
        } else if ("already".equals(r[0])) {
            ToastUtil.shortToast(this, "已经是您的缘友了");
        } else {
            ToastUtil.shortToast(this, "缘宝君有点忙，请稍后再试");
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    public void startBrowserAvatar() {
        // With no portrait path fetched yet, or an empty one, the tap does nothing.
        if (!StringUtil.isEmpty(avatarPath)) {
            Intent intent = new Intent(this, BrowserViewPagerActivity.class);
            intent.putExtra("browserAvatar", true);
            // A path such as "upload/a.jpg" gets picRoot in front; any path containing "http" is
            // used as it is.
            intent.putExtra("avatarPath", avatarPath.contains("http") ? avatarPath : picRoot + avatarPath);
            startActivity(intent);
        }
    }
}
