/*
 * Loads a member's profile from the server in a background AsyncTask and fills FriendInfoView with
 * it. FriendInfoController, wired to that view, calls back into the public methods here for
 * following, unfollowing, chatting and viewing the avatar. The viewer's id comes from the userInfo
 * preferences, and both follow calls post it together with the shown member's fate id and the ct
 * area. Each task reports to its listener on the main thread through onPostExecute, which then
 * shows a toast or fills the view. The avatar URL worked out from the profile is kept for
 * startBrowserAvatar.
 */
package jiguang.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.elvezo.android.R;
import com.elvezo.android.yuan.YuanFriend;

import java.util.HashMap;
import java.util.Map;

import jiguang.chat.controller.FriendInfoController;
import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.ToastUtil;
import jiguang.chat.view.FriendInfoView;

import org.json.JSONObject;

import tools.InterfaceUtils;

/**
 * A member's profile: follow, unfollow, chat, the store's red bags, tickets and licence.
 * Extras: targetId (the IM user name), fateId, ct (the follow area).
 */
public class FriendInfoActivity extends BaseActivity {

    private static String getMemInfoUrl = "https://server.example/fate-treasure/fate/resu/getmeminfo.action";
    private static String concernUrl = "https://server.example/fate-treasure/fate/concern/addc.action";
    private static String cancelConcernUrl = "https://server.example/fate-treasure/fate/concern/delc.action";
    /**
     * The prefix for profile picture paths that are not already full URLs.
     */
    private static String picRoot = "https://server.example/fate-treasure/";

    public String fateId;
    /**
     * The logged-in member.
     */
    public String ownerId;
    /**
     * The store's licence and photo paths, relative to the picture root.
     */
    public static String licence;
    public static String storepic;

    private String mTargetId;
    private String ct;
    private String mAvatarUrl;
    private FriendInfoView mFriendInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_info);
        Intent intent = getIntent();
        mTargetId = intent.getStringExtra("targetId");
        fateId = intent.getStringExtra("fateId");
        ct = intent.getStringExtra("ct");
        // Empty when no id is stored, and it is then sent to the server as an empty id.
        ownerId = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("ybid", "");
        // The static licence and store photo are emptied first, so a previous member's values do
        // not show while this one loads.
        licence = "";
        storepic = "";

        mFriendInfoView = (FriendInfoView) findViewById(R.id.friend_info_view);
        mFriendInfoView.initModel(this);
        FriendInfoController controller = new FriendInfoController(mFriendInfoView, this);
        mFriendInfoView.setListeners(controller);

        GetMeminfoTask task = new GetMeminfoTask();
        task.setListener(new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject res) {
                // A null reply, meaning a failure or an answer other than success, leaves the view
                // as it was.
                if (res == null) {
                    return;
                }
                YuanFriend yf = new YuanFriend();
                String meminfo = res.optString("meminfo");
                // Without meminfo an empty YuanFriend is used, so the view gets blank member
                // fields plus the reply's score, address and contact.
                if (!StringUtil.isEmpty(meminfo)) {
                    yf = JSON.parseObject(meminfo, YuanFriend.class);
                }
                licence = yf.getLicence();
                storepic = yf.getStorepic();
                // pic wins over headpic. For example, "upload/a.jpg" becomes picRoot +
                // "upload/a.jpg", while a value containing "http" is used unchanged. With neither
                // picture there is no avatar, and startBrowserAvatar does nothing.
                String pic = StringUtil.isEmpty(yf.getPic()) ? yf.getHeadpic() : yf.getPic();
                if (StringUtil.isEmpty(pic)) {
                    mAvatarUrl = null;
                } else if (pic.contains("http")) {
                    mAvatarUrl = pic;
                } else {
                    mAvatarUrl = picRoot + pic;
                }
                mFriendInfoView.initInfo(yf, mAvatarUrl, res.optString("fatescore"),
                        res.optString("storeaddr"), res.optString("contact"));
            }
        });
        task.execute(fateId, ownerId);
    }

    /**
     * The avatar full screen; nothing without a picture.
     */
    public void startBrowserAvatar() {
        if (mAvatarUrl != null) {
            Intent intent = new Intent(this, BrowserViewPagerActivity.class);
            intent.putExtra("browserAvatar", true);
            intent.putExtra("avatarPath", mAvatarUrl);
            startActivity(intent);
        }
    }

    //前往关注
    public void concernYuanFriend() {
        ConcernTask task = new ConcernTask();
        task.setListener(new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject res) {
                // A null reply counts as a failure, and "already" means the member was followed
                // before.
                String r = res == null ? "" : res.optString("res");
                if ("success".equals(r)) {
                    ToastUtil.shortToast(FriendInfoActivity.this, "关注成功");
                } else if ("already".equals(r)) {
                    ToastUtil.shortToast(FriendInfoActivity.this, "已关注");
                } else {
                    ToastUtil.shortToast(FriendInfoActivity.this, "缘宝君有点忙，请稍后再试");
                }
            }
        });
        // The parameter order must match what ConcernTask reads: url, viewer id, member id, area.
        task.execute(concernUrl, ownerId, fateId, ct);
    }

    //取消关注
    public void cancelConcern() {
        ConcernTask task = new ConcernTask();
        task.setListener(new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject res) {
                if (res != null && "success".equals(res.optString("res"))) {
                    ToastUtil.shortToast(FriendInfoActivity.this, "已取消关注");
                } else {
                    ToastUtil.shortToast(FriendInfoActivity.this, "缘宝君有点忙，请稍后再试");
                }
            }
        });
        task.execute(cancelConcernUrl, ownerId, fateId, ct);
    }

    public void startChatActivity() {
        Intent intent = new Intent(this, ChatActivity.class);
        // Falls back to the fate id when no targetId extra was given, since the fate id is also
        // the IM user name.
        intent.putExtra(ChatActivity.TARGET_ID, StringUtil.isEmpty(mTargetId) ? fateId : mTargetId);
        startActivity(intent);
    }

    /**
     * Receives a task's result on the main thread.
     */
    interface OnResponseListener<T> {
        void onResponse(T response);
    }

    /**
     * params: fateid of the member shown, fateid of the viewer. Hands on the reply, or null.
     */
    static class GetMeminfoTask extends AsyncTask<String, String, JSONObject> {
        private OnResponseListener<JSONObject> listener;

        public void setListener(OnResponseListener<JSONObject> listener) {
            this.listener = listener;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("fateid", params[0]);
            param.put("curfateid", params[1]);
            JSONObject resJson = InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param, "utf-8", getMemInfoUrl));
            // Only a reply whose res is "success" is handed on; any other reply becomes null.
            return "success".equals(resJson.optString("res")) ? resJson : null;
        }

        @Override
        protected void onPostExecute(JSONObject res) {
            // setListener must be called before execute, because the listener is called here
            // without a null check.
            listener.onResponse(res);
        }
    }

    /**
     * params: url, my fateid, the member's fateid, ct. Hands on the reply.
     */
    static class ConcernTask extends AsyncTask<String, String, JSONObject> {
        private OnResponseListener<JSONObject> listener;

        public void setListener(OnResponseListener<JSONObject> listener) {
            this.listener = listener;
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("ybid", params[1]);
            param.put("fateid", params[2]);
            // A missing area is sent as an empty string.
            param.put("ct", params[3] == null ? "" : params[3]);
            return InterfaceUtils.parseEasyJson(InterfaceUtils.submitPostData(param, "utf-8", params[0]));
        }

        @Override
        protected void onPostExecute(JSONObject res) {
            listener.onResponse(res);
        }
    }
}
