/*
 * Profile view for a recommended friend that binds its child views, wires click handling and fills
 * in details fetched from the server. initModel must run first, because both setListeners and
 * initInfo use the fields it assigns. initInfo runs GetMeminfoTask, whose background step posts
 * two IDs and parses the reply. Its onPostExecute then copies the store, contact and score strings
 * into this class's static fields and calls the listener. The listener reads the parsed member
 * object and those statics to set the text and image views.
 */
package com.elvezo.android.recom;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.im.android.api.callback.GetAvatarBitmapCallback;
import cn.jpush.im.android.api.model.UserInfo;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.elvezo.android.R;
import com.elvezo.android.yuan.YuanFriend;
import com.vdurmont.emoji.EmojiParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jiguang.chat.pickerimage.utils.StringUtil;
import jiguang.chat.utils.photochoose.SelectableRoundedImageView;

import org.json.JSONObject;

import tools.InterfaceUtils;

public class RecomFriendInfoView extends LinearLayout {

    private RecomFriendInfoController mOnChangeListener;
    private RecomFriendInfoController mListeners;
    private Context mContext;
    private SelectableRoundedImageView mIv_friendPhoto;
    private ImageButton mReturnBtn;
    private TextView mTv_noteName;
    private TextView mTv_NickName;
    private TextView mTv_userName;
    private TextView mTv_address;
    private TextView mTv_gender;
    private TextView mTv_signature;
    private TextView mTv_storeaddr;
    private TextView mTv_contact;
    private TextView mTv_introduce;
    private TextView mTv_fatescore;
    private TextView mTv_sn;
    private TextView mTv_ob;
    private TextView mTv_selfinfo;
    private Button mBtn_addto_local;
    private Button mBtn_addto_store;
    private Button mBtn_cancelConcern;
    /**
     * These statics are filled by GetMeminfoTask on the UI thread just before its response listener
     * reads them. They are shared by all instances, so the latest response
     * overwrites earlier ones.
     */
    public static  String storelocation;
    public static  String contact;
    private static  String getMemInfoUrl="https://app-server.example/fate-treasure/fate/resu/getmeminfo.action";
    private static String storeaddr;
    public static String sn;
    private static String fatescore;
    private static String ob;

    private ImageView mSetting;

    private RelativeLayout  mRl_seeAdvCount;
    private RelativeLayout  mRl_store_license;
    private RelativeLayout  mRl_redbag;
    private RelativeLayout mRl_introduce;
    private RelativeLayout mRl_sendredbag;
    private RelativeLayout mRl_NickName;

    public RecomFriendInfoView(Context context) {
        super(context);
    }

    public RecomFriendInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecomFriendInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Server root placed in front of relative picture paths returned by the member request.
     */
    private  String picRoot= "https://app-server.example/fate-treasure/";

    public void initModel(RecomFriendInfoActivity context) {
        mContext = context;
        // Although the field is named for the note name, it is bound to the nickname view and
        // later shows the member's nickname.
        mIv_friendPhoto = (SelectableRoundedImageView) findViewById(R.id.iv_friendPhoto);
        mTv_noteName = (TextView) findViewById(R.id.tv_nickName);
        mBtn_addto_local = (Button) findViewById(R.id.btn_addto_local);
        mBtn_addto_store = (Button) findViewById(R.id.btn_addto_store);
        mBtn_cancelConcern = (Button) findViewById(R.id.btn_cancelConcern);
        mSetting = (ImageView) findViewById(R.id.jmui_commit_btn);
        mReturnBtn = (ImageButton) findViewById(R.id.return_btn);
        mTv_storeaddr = (TextView) findViewById(R.id.tv_storeaddr);
        mTv_contact = (TextView) findViewById(R.id.tv_contact);

        mRl_seeAdvCount= (RelativeLayout) findViewById(R.id.rl_seeAdvCount);
        mRl_introduce = (RelativeLayout) findViewById(R.id.rl_introduce);

        mTv_selfinfo = (TextView) findViewById(R.id.tv_selfinfo);
        mTv_introduce = (TextView) findViewById(R.id.tv_introduce);
        mTv_fatescore = (TextView) findViewById(R.id.tv_fatescore);
        mTv_ob = (TextView) findViewById(R.id.tv_ob);
        mTv_sn = (TextView) findViewById(R.id.tv_sn);
        // The ad-view count row is made visible only when the activity was opened from the
        // "seeAdvFri" source; otherwise it keeps its visibility from the layout.
        if ("seeAdvFri".equals(RecomFriendInfoActivity.fromWhere)){
            mRl_seeAdvCount.setVisibility(VISIBLE);
        }
        mRl_store_license= (RelativeLayout) findViewById(R.id.rl_store_license);
        mRl_redbag= (RelativeLayout) findViewById(R.id.rl_redbag);

    }

    /**
     * Registers the same listener on all eight clickable children, and the controller tells them
     * apart by view ID. initModel must have run first, or these fields are still null.
     */
    public void setListeners(OnClickListener listeners) {
        mBtn_addto_local.setOnClickListener(listeners);
        mBtn_addto_store.setOnClickListener(listeners);
        mIv_friendPhoto.setOnClickListener(listeners);
        mSetting.setOnClickListener(listeners);
        mReturnBtn.setOnClickListener(listeners);
        mRl_seeAdvCount.setOnClickListener(listeners);
        mRl_store_license.setOnClickListener(listeners);
        mRl_redbag.setOnClickListener(listeners);
    }

    public void setOnChangeListener(RecomFriendInfoController onChangeListener) {
        mOnChangeListener = onChangeListener;
    }

    public void initInfo(final UserInfo userInfo) {
        // The user's signature is sent as the friend's fateid and the address as the current
        // fateid.
        String friendfateid = userInfo.getSignature();
        String curFateid = userInfo.getAddress();
        GetMeminfoTask task=new GetMeminfoTask();
        task.setListener(new GetMeminfoTask.OnResponseListener<YuanFriend>() {
            @Override
            public void onResponse(YuanFriend res) {
                // the request failed, nothing to show
                if (res == null)
                    return;
                // EmojiParser turns emoji aliases in the nickname back into Unicode characters.
                mTv_noteName.setText (EmojiParser.parseToUnicode(res.getNickname()));

                // A picture value containing "http" is loaded as given; any other non-empty value
                // is treated as a relative path, e.g. "img/p.jpg" loads picRoot + "img/p.jpg".
                if (!StringUtil.isEmpty(res.getPic())){
                    if (res.getPic().contains("http"))
                        Glide.with(mContext).load(res.getPic()).dontAnimate().into(mIv_friendPhoto);
                    else
                        Glide.with(mContext).load(picRoot+res.getPic()).dontAnimate().into(mIv_friendPhoto);
                }else{
                    // With no server picture, this falls back to the chat user's avatar bitmap.
                    // Status 0 means the bitmap was fetched, and any other status or an empty
                    // avatar shows the default portrait.
                    if (userInfo != null) {
                        if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                            userInfo.getAvatarBitmap(new GetAvatarBitmapCallback() {
                                @Override
                                public void gotResult(int status, String desc, Bitmap bitmap) {
                                    if (status == 0) {
                                        mIv_friendPhoto.setImageBitmap(bitmap);
                                    } else {
                                        mIv_friendPhoto.setImageResource(R.drawable.friend_info_portrait);
                                    }
                                }
                            });
                        } else {
                            mIv_friendPhoto.setImageResource(R.drawable.friend_info_portrait);
                        }
                    } else {
                        mIv_friendPhoto.setImageResource(R.drawable.friend_info_portrait);
                    }
                }
                // Sex "1" maps to the male label and any other value, null included, to the female
                // label. For example, age "25", sex "1" and industry "IT" show as "25  男  IT".
                mTv_selfinfo.setText(res.getAge() + "  " + ("1".equals(res.getSex()) ? "男" : "女") + "  " + res.getIndus());
                // The introduction row is only ever made visible here and never hidden, so with an
                // empty intro it keeps its visibility from the layout.
                if (!StringUtil.isEmpty(res.getIntro())){
                    mTv_introduce.setText(res.getIntro());
                    mRl_introduce.setVisibility(VISIBLE);
                }

                // These statics were set by the same task in onPostExecute, just before this call.
                // They hold this response's values unless parsing threw partway through.
                mTv_fatescore.setText(fatescore);

                if (StringUtil.isEmpty(sn))
                    mTv_storeaddr.setText(storeaddr);
                else
                    mTv_storeaddr.setText(storeaddr);
                mTv_sn.setText(sn);
                mTv_ob.setText(ob);
                mTv_contact.setText(contact);
            }
        });
        task.execute(friendfateid, curFateid);
    }

    /**
     * Returns an empty string for a zero birthday; otherwise it formats the millisecond timestamp
     * as yyyy-MM-dd in the device's default time zone.
     */
    public String getBirthday(UserInfo info) {
        String s;
        long birthday = info.getBirthday();
        if (birthday == 0) {
            s = "";
        } else {
            Date date = new Date(birthday);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            s = dateFormat.format(date);
        }
        return s;
    }

    /**
     * Each instance executes once. memberInfo stays null if any required key is missing, so the
     * listener receives null on failure.
     */
    static class GetMeminfoTask extends AsyncTask<String, String, YuanFriend>
    {
        private GetMeminfoTask.OnResponseListener<YuanFriend> listener;

        public void setListener(GetMeminfoTask.OnResponseListener<YuanFriend> listener)
        {
            this.listener = listener;
        }

        /**
         * These instance fields hold only this response. onPostExecute copies them to the statics
         * on the UI thread, where the listener reads them.
         */
        private YuanFriend memberInfo;
        private String mStoreaddr, mSn, mStorelocation, mContact, mFatescore, mOb;

        @Override
        protected YuanFriend doInBackground(String... params) {

            Map<String,String> param=new HashMap<>();
            param.put("fateid",params[0]);
            param.put("curfateid",params[1]);
            String jsonStr=InterfaceUtils.submitPostData(param,"utf-8", getMemInfoUrl);
            JSONObject resJson=InterfaceUtils.parseEasyJson(jsonStr);
            try {
                // The value is thrown away, but getString throws when "res" is missing, which
                // aborts the parse before memberInfo is assigned.
                resJson.getString("res");
                String meminfo=resJson.getString("meminfo");
                // The values are assigned in this order. A missing key partway through leaves the
                // earlier ones updated and the later ones holding the previous response.
                mStoreaddr = resJson.getString("storeaddr");
                mSn = resJson.getString("sn");
                mStorelocation = resJson.getString("storelocation");
                mContact = resJson.getString("contact");
                mFatescore = resJson.getString("fatescore");
                mOb = resJson.getString("ob");
                // An empty meminfo still gives a non-null blank YuanFriend, so the listener goes
                // on to set the views from that blank object.
                YuanFriend yf = new YuanFriend();
                if (!StringUtil.isEmpty(meminfo))
                    yf = JSON.parseObject(meminfo,YuanFriend.class);
                memberInfo=yf;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return memberInfo;
        }

        @Override
        protected void onPostExecute(YuanFriend memberInfo) {
            super.onPostExecute(memberInfo);
            // The null checks stop a key that was never read in this response from overwriting the
            // shared value with null.
            if (mStoreaddr != null) storeaddr = mStoreaddr;
            if (mSn != null) sn = mSn;
            if (mStorelocation != null) storelocation = mStorelocation;
            if (mContact != null) contact = mContact;
            if (mFatescore != null) fatescore = mFatescore;
            if (mOb != null) ob = mOb;

            if (listener != null)
            {
                listener.onResponse(memberInfo);
            }
        }

        public static interface OnResponseListener<T>
        {
            void onResponse(T res);
        }
    }

}
