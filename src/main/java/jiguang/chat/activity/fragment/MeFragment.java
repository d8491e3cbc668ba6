/*
 * Builds the me tab and keeps its header in step with the userInfo preferences. onCreateView wires
 * the listed rows to one shared MeController and two other rows straight to their screens.
 * onResume reloads the nickname, fate id and avatar each time the tab shows, and hands the avatar
 * URL to the controller. Logout wipes the stored preferences and opens the login screen.
 */
package jiguang.chat.activity.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvezo.android.CheckLogin;
import com.elvezo.android.R;
import com.elvezo.android.my.HelpSelfActivity;
import com.elvezo.android.my.InviteCodeBindActivity;
import com.vdurmont.emoji.EmojiParser;

import jiguang.chat.controller.MeController;
import jiguang.chat.pickerimage.utils.StringUtil;

/**
 * The "me" tab: the profile row and the rows MeController handles.
 */
public class MeFragment extends BaseFragment {

    /**
     * Base address put in front of an avatar path that lacks "http".
     */
    private static String picRoot = "https://server.example/fate-treasure/";

    private View mRootView;
    private MeController mMeController;
    private ImageView mIv_avatar;
    private TextView mTv_nickname;
    private TextView mTv_fateid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_me, container, false);
        TextView title = (TextView) mRootView.findViewById(R.id.jmui_title_tv);
        title.setText("我的");
        mIv_avatar = (ImageView) mRootView.findViewById(R.id.iv_my_avatar);
        mTv_nickname = (TextView) mRootView.findViewById(R.id.tv_my_nickname);
        mTv_fateid = (TextView) mRootView.findViewById(R.id.tv_my_fateid);

        // mWidth is already set, since onAttach runs before onCreateView.
        mMeController = new MeController(this, mWidth);
        int[] ids = {R.id.exit, R.id.rl_personal, R.id.my_income, R.id.my_level, R.id.my_invitecode,
                R.id.my_fate_ticket, R.id.my_discount, R.id.my_translinkdisc, R.id.my_advertise,
                R.id.my_auth, R.id.my_setting};
        // Every listed id must exist in fragment_me, or findViewById returns null and this loop
        // fails. The controller tells the rows apart by id.
        for (int id : ids) {
            mRootView.findViewById(id).setOnClickListener(mMeController);
        }
        // The fate analysis and the invite-code binding have no row of MeController's.
        mRootView.findViewById(R.id.my_helpself).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HelpSelfActivity.class));
            }
        });
        mRootView.findViewById(R.id.my_bindinvitecode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), InviteCodeBindActivity.class).putExtra("fromp", "me"));
            }
        });
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile may have changed on the profile screen.
        SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String nickname = sp.getString("nickname", "");
        String headpic = sp.getString("headpic", "");
        String ybid = sp.getString("ybid", "");
        // An empty nickname falls back to the profile label. A stored one has its emoji aliases
        // turned back into emoji.
        mTv_nickname.setText(StringUtil.isEmpty(nickname) ? "个人资料" : EmojiParser.parseToUnicode(nickname));
        mTv_fateid.setText(StringUtil.isEmpty(ybid) ? "" : "缘宝号：" + ybid);
        String headurl = headpic;
        if (StringUtil.isEmpty(headpic)) {
            mIv_avatar.setImageResource(R.drawable.rc_default_portrait);
        } else if ("yuanbaojun".equals(headpic)) {
            mIv_avatar.setImageResource(R.drawable.yuanbaojun);
        } else {
            // A relative path is joined to picRoot, so "a/1.jpg" becomes picRoot + "a/1.jpg". Any
            // value containing http is loaded as it is.
            if (!headpic.contains("http")) {
                headurl = picRoot + headpic;
            }
            Glide.with(this).load(headurl).dontAnimate().into(mIv_avatar);
        }
        // The controller always gets the resolved URL. It is empty when no avatar is stored and is
        // the sentinel itself when the sentinel is used.
        mMeController.setBitmap(null, headurl);
    }

    /**
     * Forgets the stored login and opens the login screen; MeController then closes the host.
     */
    public void Logout() {
        SharedPreferences sp = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // commit writes synchronously, so every userInfo key, not only the login, is gone before
        // the login screen starts.
        sp.edit().clear().commit();
        Intent intent = new Intent(getActivity(), CheckLogin.class);
        startActivity(intent);
    }

    /**
     * Removes all notifications this app is showing.
     */
    public void cancelNotification() {
        NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
