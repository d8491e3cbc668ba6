/*
 * Store 10002 opens the job-post tab, sees the seeded posts and publishes a new one whose bags are
 * paid from its balance. recruitTab is static so PublishRulesTest can reach the same tab with it.
 */
package com.elvezo.android.ticket;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.elvezo.android.IndexActivity;
import com.elvezo.android.R;
import com.elvezo.android.recruit.RecruitFragment;
import com.elvezo.android.recruit.SendRecruitActivity;

import org.junit.Test;

import java.util.List;

import static fate.server.Store.s;
import static org.junit.Assert.assertEquals;

/** The 招聘 tab lists the job posts, and a store publishes one paid from its balance. */
public class RecruitTest extends TicketAppTest {

    /**
     * Selects the tab at index 3, then finds the fragment by type rather than by position; if
     * there is none, the test fails with an AssertionError.
     */
    static RecruitFragment recruitTab(IndexActivity index) {
        ((TabLayout) index.findViewById(R.id.tl_index)).getTabAt(3).select();
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecruitFragment) {
                return (RecruitFragment) f;
            }
        }
        throw new AssertionError("no recruit tab");
    }

    @Test
    public void storeSeesJobPostsAndPublishesOne() {
        IndexActivity index = home("13800000002", "123456");
        RecruitFragment tab = recruitTab(index);
        // Both seeded titles must show before the publish button is used.
        waitUntil("the job posts", () -> allTexts(tab.getView()).contains("招聘服务员两名")
                && allTexts(tab.getView()).contains("招聘烤鸭师傅"));
        click(index, R.id.rl_sendRecruitButton);
        SendRecruitActivity send = (SendRecruitActivity) openNext(index);
        type(send, R.id.et_advertiseTitle, "招聘厨师一名");
        type(send, R.id.et_advertiseDesc, "三年以上杭帮菜经验");
        takePhoto(send, R.id.iv_advertise_pic);
        type(send, R.id.et_advertiseAmount, "1");
        type(send, R.id.et_advertiseCount, "5");
        click(send, R.id.rl_advertiseSend);
        waitForToast("招聘信息发布成功!请稍候，缘宝君会尽快审核通过");
        List<JSONObject> posts = server.store().recruits;
        JSONObject post = posts.get(posts.size() - 1);
        // totalgift holds the bag count of 5, and advstatus 0 marks a post waiting for review.
        assertEquals("招聘厨师一名|10002|5|0", s(post, "advtitle") + "|" + s(post, "fateid") + "|" + s(post, "totalgift")
                + "|" + s(post, "advstatus"));
        // Five bags of 1.00 each take 5.00 from the balance, leaving 495.00.
        assertEquals("495.00", s(user("10002"), "balance"));
    }
}
