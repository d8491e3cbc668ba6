/*
 * Collects the refusals and edge cases of the store's ticket form and job-post form. Each refused
 * form shows a toast and leaves the server's tickets or recruits list at its seeded size. Screens
 * whose data never arrives neither crash nor fill in. Store 10002 fills the forms, and member
 * 10001 shows that a non-store cannot post jobs.
 */
package com.elvezo.android.ticket;

import android.content.Intent;
import android.widget.TextView;

import com.elvezo.android.IndexActivity;
import com.elvezo.android.R;
import com.elvezo.android.discount.DiscountDetailActivity;
import com.elvezo.android.discount.SendFateTicketDetailActivity;
import com.elvezo.android.discount.ViewSendedFateTicketActivity;
import com.elvezo.android.my.SendFateTicketActivity;
import com.elvezo.android.recruit.RecruitFragment;
import com.elvezo.android.recruit.SendRecruitActivity;

import org.junit.Test;

import static fate.server.Store.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The rules publishing a ticket and a job post rest on. */
public class PublishRulesTest extends TicketAppTest {

    /**
     * Signs in as store 10002 and opens an empty ticket form.
     */
    private SendFateTicketActivity ticketForm() {
        login("13800000002", "123456");
        return open(SendFateTicketActivity.class);
    }

    @Test
    public void ticketWithoutANameOrWithTooHighAPriceIsNotSent() {
        SendFateTicketActivity send = ticketForm();
        type(send, R.id.et_fateTicketDesc, "大闸蟹两只配黄酒");
        // Only the description is filled, so the first check to fail is the missing name.
        click(send, R.id.rl_fateTicketSend);
        waitForToast("请填写缘分券名称");
        // Five tickets are seeded; a sixth would mean the form was sent.
        assertEquals(5, server.store().tickets.size());

        type(send, R.id.et_fateTicketTitle, "秋季蟹宴");
        takePhoto(send, R.id.iv_fateTicket_pic);
        click(send, R.id.expireDate_10);
        click(send, R.id.rl_indusChoose);
        chooseItem("美食爆品");
        type(send, R.id.et_oldprice, "98");
        // The original price of 98 is below the current price of 128, so the form is refused even
        // though every other field is filled.
        type(send, R.id.et_curprice, "128");
        type(send, R.id.et_needKnow, "需提前一天预约");
        click(send, R.id.rl_fateTicketSend);
        waitForToast("原价不可低于活动价");
        assertEquals(5, server.store().tickets.size());
    }

    @Test
    public void ticketScreensLeftBeforeTheyHaveLoadedDoNotCrash() throws InterruptedException {
        login("13800000002", "123456");
        // Each screen is left before its request returns, so the late reply lands on a closed
        // screen; the three ticket screens take their ids under different extra keys.
        leaveBeforeTheReply(ViewSendedFateTicketActivity.class, new Intent().putExtra("fateticketid", "2002"));
        leaveBeforeTheReply(SendFateTicketDetailActivity.class, new Intent().putExtra("advertiseid", "2002"));
        leaveBeforeTheReply(DiscountDetailActivity.class, new Intent().putExtra("disid", "2001").putExtra("disfateid", "10002"));
    }

    @Test
    public void aTicketDetailThatDoesNotLoadOpensEmpty() throws InterruptedException {
        login("13800000002", "123456");
        // 9999 is an id the store does not hold, so the load fails and the title is still empty
        // once the tasks settle.
        SendFateTicketDetailActivity detail = open(SendFateTicketDetailActivity.class, new Intent().putExtra("advertiseid", "9999"));
        waitForTasks();
        assertEquals("", ((TextView) detail.findViewById(R.id.tv_advtitle)).getText().toString());
    }

    @Test
    public void ticketWithoutACurrentPriceIsNotSent() {
        SendFateTicketActivity send = ticketForm();
        type(send, R.id.et_fateTicketTitle, "秋季蟹宴");
        type(send, R.id.et_fateTicketDesc, "大闸蟹两只配黄酒");
        takePhoto(send, R.id.iv_fateTicket_pic);
        click(send, R.id.expireDate_10);
        click(send, R.id.rl_indusChoose);
        chooseItem("美食爆品");
        // Only the original price is typed, and the blank current price fails the price check.
        type(send, R.id.et_oldprice, "128");
        type(send, R.id.et_needKnow, "需提前一天预约");
        click(send, R.id.rl_fateTicketSend);
        waitForToast("请填写正确的价格");
        assertEquals(5, server.store().tickets.size());
    }

    @Test
    public void periodChosenOnAnEarlierFormIsNotReused() {
        // A period is chosen on a first form that is then left behind. The second form is never
        // given one and must still ask for it, so the choice is not carried between forms.
        click(ticketForm(), R.id.expireDate_10);
        SendFateTicketActivity send = open(SendFateTicketActivity.class);
        type(send, R.id.et_fateTicketTitle, "秋季蟹宴");
        type(send, R.id.et_fateTicketDesc, "大闸蟹两只配黄酒");
        takePhoto(send, R.id.iv_fateTicket_pic);
        click(send, R.id.rl_fateTicketSend);
        waitForToast("请选择活动期限");
    }

    @Test
    public void onlyStoresPublishJobPosts() {
        IndexActivity index = home("13800000001", "123456");
        RecruitFragment tab = RecruitTest.recruitTab(index);
        waitUntil("the job posts", () -> allTexts(tab.getView()).contains("招聘服务员两名"));
        // For a non-store the button shows a toast instead of opening the post form, so no
        // activity is started.
        click(index, R.id.rl_sendRecruitButton);
        waitForToast("认证缘宝商铺后才可发布招聘信息");
        assertNull(shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void jobPostBeyondTheBalanceIsRefused() {
        user("10002").put("balance", "4.00");
        login("13800000002", "123456");
        SendRecruitActivity send = open(SendRecruitActivity.class);
        type(send, R.id.et_advertiseTitle, "招聘厨师一名");
        type(send, R.id.et_advertiseDesc, "三年以上杭帮菜经验");
        takePhoto(send, R.id.iv_advertise_pic);
        // Five bags of 1 each make 5.00, above the 4.00 balance, so the post is refused and the
        // balance is left alone.
        type(send, R.id.et_advertiseAmount, "1");
        type(send, R.id.et_advertiseCount, "5");
        click(send, R.id.rl_advertiseSend);
        waitForToast("您的账户余额不足，请充值");
        // Two posts are seeded; the count staying at 2 shows none was added.
        assertEquals(2, server.store().recruits.size());
        assertEquals("4.00", s(user("10002"), "balance"));
    }

    @Test
    public void jobPostWithALoneDecimalPointAsAmountIsRefused() {
        login("13800000002", "123456");
        SendRecruitActivity send = open(SendRecruitActivity.class);
        type(send, R.id.et_advertiseTitle, "招聘厨师一名");
        type(send, R.id.et_advertiseDesc, "三年以上杭帮菜经验");
        takePhoto(send, R.id.iv_advertise_pic);
        type(send, R.id.et_advertiseCount, "5");
        // A lone point typed as the amount counts as no amount at all.
        type(send, R.id.et_advertiseAmount, ".");
        click(send, R.id.rl_advertiseSend);
        waitForToast("请填写红包金额");
        assertEquals(2, server.store().recruits.size());
    }
}
