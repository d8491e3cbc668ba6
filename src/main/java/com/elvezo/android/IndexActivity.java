/*
 * Hosts the six top-level pages in a pager the user cannot swipe, driven by a TabLayout, and on
 * creation makes sure the IM client is logged in. The login ids come from the launching intent or,
 * failing that, from the "userInfo" preferences, and an IM user that does not exist yet is
 * registered and then logged in. Tab selection shows or hides the recruit publish button, which
 * lives in this activity's layout rather than in the recruit fragment.
 */
package com.elvezo.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.elvezo.android.discount.DiscountFrament;
import com.elvezo.android.my.GetAdvertiseFragment;
import com.elvezo.android.recruit.RecruitFragment;

import java.util.ArrayList;
import java.util.List;

import jiguang.chat.activity.fragment.ConversationListFragment;
import jiguang.chat.activity.fragment.MeFragment;
import jiguang.chat.pickerimage.utils.StringUtil;

/**
 * 主界面: the top-level tabs. The list fragments inflate against the root activity_index, and the
 * recruit list looks up rl_sendRecruitButton here.
 */
public class IndexActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener, AreaFateFragment.OnFragmentInteractionListener {

    /**
     * The order matches the fragments added in onCreate; index 3 ("招聘") is the RecruitFragment
     * that onTabSelected checks for.
     */
    private String[] titles = {"有缘", "缘份券", "红包广告", "招聘", "消息", "我"};
    private List<Fragment> fragments = new ArrayList<>();
    private NoSlidingViewPager viewPager;
    private TabLayout tabLayout;
    private RelativeLayout mRl_sendRecruitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        SharedPreferences sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // CheckLogin sends the ids it logged in with; Welcome sends none, then the stored login is used.
        String loginid = getIntent().getStringExtra("loginid");
        String loginpwd2 = getIntent().getStringExtra("loginpwd2");
        // When the intent carries no loginid, both values are replaced from storage, so a
        // loginpwd2 passed without a loginid is ignored.
        if (StringUtil.isEmpty(loginid)) {
            loginid = sp.getString("ybid", "");
            loginpwd2 = sp.getString("cpwd", "");
        }
        // Skipped when the IM client already has a user or when no id is known at all, for example
        // after UnregistUserActivity has cleared the preferences.
        if (JMessageClient.getMyInfo() == null && !StringUtil.isEmpty(loginid)) {
            final String id = loginid;
            final String pwd2 = loginpwd2;
            JMessageClient.login(id, pwd2, new BasicCallback() {
                @Override
                public void gotResult(int responseCode, String responseMessage) {
                    // an IM user not registered yet is registered, as CheckLogin does
                    if (responseCode == 801003) {
                        JMessageClient.register(id, pwd2, new BasicCallback() {
                            @Override
                            public void gotResult(int responseCode, String responseMessage) {
                                // The register result is not checked; login is tried again
                                // whatever it returned, and that login's own result is ignored.
                                JMessageClient.login(id, pwd2, new BasicCallback() {
                                    @Override
                                    public void gotResult(int responseCode, String responseMessage) {
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }

        mRl_sendRecruitButton = (RelativeLayout) findViewById(R.id.rl_sendRecruitButton);
        viewPager = (NoSlidingViewPager) findViewById(R.id.vp_index);
        tabLayout = (TabLayout) findViewById(R.id.tl_index);
        fragments.add(new YuanFragment());
        fragments.add(new DiscountFrament());
        fragments.add(new GetAdvertiseFragment());
        fragments.add(new RecruitFragment());
        fragments.add(new ConversationListFragment());
        fragments.add(new MeFragment());
        viewPager.setAdapter(new AreaFateViewPagerAdapter(getSupportFragmentManager(), titles, fragments));
        // With six pages a limit of 5 keeps every fragment alive, so switching tabs never
        // recreates a list.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
    }

    /**
     * The listener is added after setupWithViewPager, so the first selection of tab 0 does not
     * reach it and the button keeps its layout state until the tab changes. The 3 must stay in
     * step with the recruit entry in titles and fragments.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // the publish button belongs to the recruit tab
        mRl_sendRecruitButton.setVisibility(tab.getPosition() == 3 ? View.VISIBLE : View.GONE);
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
}
