/*
 * Walks the store side of red-bag adverts as 13800000002 (id 10002): composing with a preview of
 * the targeted customers and sending for review, paying from the balance to publish an approved
 * advert, the three fragments of my adverts, and who watched an advert. Further tests open an
 * advert id the server lacks, leave screens before their reply, and check that a member's list of
 * adverts whose red bag they got opens RedBagAdvDetailActivity. Results are read both on screen
 * and from the server's store.
 */
package com.elvezo.android.money;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elvezo.android.IndexActivity;
import com.elvezo.android.R;
import com.elvezo.android.advertise.ViewAdvCustomersActivity;
import com.elvezo.android.advertise.ViewSeeAdvCustomersActivity;
import com.elvezo.android.advertise.ViewSendedAdvActivity;
import com.elvezo.android.my.GetAdvertiseFragment;
import com.elvezo.android.my.MyAdvertiseActivity;
import com.elvezo.android.my.SendAdvNeedKnowFragment;
import com.elvezo.android.my.SendAdvertiseFragment;
import com.elvezo.android.my.SendHongBaoActivity;
import com.elvezo.android.my.SendedAdvertiseFragment;
import com.elvezo.android.redbag.RedBagAdvDetailActivity;
import com.elvezo.android.redbag.SendRedBagAdvDetailActivity;
import com.elvezo.android.redbag.YuanBaoAdvDetailActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

import static fate.server.Store.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Composing, previewing and paying a red-bag advert; my adverts and who watched them. */
public class AdvertTest extends MoneyTest {

    /**
     * Every store test here signs in as 10002 and opens my adverts.
     */
    private MyAdvertiseActivity myAdverts() {
        signIn("13800000002", "123456");
        return open(MyAdvertiseActivity.class);
    }

    @Test
    public void storeComposesAnAdvertPreviewsItsCustomersAndSendsItForReview() {
        MyAdvertiseActivity adverts = myAdverts();
        // Waiting for an existing advert confirms the list loaded before the send button is
        // tapped.
        waitUntil("my adverts", () -> texts(fragment(adverts, SendAdvertiseFragment.class)).contains("新菜试吃"));
        tap(adverts, R.id.rl_sendAdvertiseButton);
        Intent composeIntent = waitForStarted(adverts);
        SendHongBaoActivity compose = open(SendHongBaoActivity.class, composeIntent);
        click(compose, R.id.rl_distanceChoose);
        choose("5");
        click(compose, R.id.gender_female);
        click(compose, R.id.cb_age_all);
        click(compose, R.id.rl_customerView);
        // The preview opens from the compose screen, with the chosen targets as extras; female
        // gives gender "2".
        Intent previewIntent = waitForStarted(compose);
        assertEquals("2", previewIntent.getStringExtra("gender"));
        ViewAdvCustomersActivity preview = open(ViewAdvCustomersActivity.class, previewIntent);
        // The preview first announces the count, 2, in a dialog, then lists the two women.
        waitForDialog("本条广告将发送给以下2位顾客");
        assertTrue(texts(preview).contains("张晓雨"));
        assertTrue(texts(preview).contains("陈静"));

        // One per bag times ten bags, so the total reads 10.0.
        fillAdvert(compose, "1", "10");
        click(compose, R.id.gender_female);
        assertEquals("10.0", ((TextView) compose.findViewById(R.id.tv_advertiseTotal)).getText().toString());
        tap(compose, R.id.rl_advertiseSend);
        // The server starts with four adverts, so the fifth is this one, read below at index 4.
        waitUntil("the advert on the server", () -> server.store().adverts.size() == 5);
        // the screen closes 800 ms after the reply arrives
        waitUntil("the screen closed", () -> {
            // Advancing the main looper 100 ms per check lets the 800 ms delay elapse.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return compose.isFinishing();
        });
        // 1 is Activity.RESULT_FIRST_USER.
        assertEquals(1, shadowOf(compose).getResultCode());
        JSONObject advert = server.store().adverts.get(4);
        // The new advert is stored at status 0, unlike the approved status 1 and the published
        // status 3 seen in the payment tests.
        assertEquals("0", s(advert, "advstatus"));
        assertEquals("春季新品", s(advert, "advtitle"));
        assertEquals("美食爆品", s(advert, "indus"));
        assertEquals("10", s(advert, "validperiod"));
        assertEquals("2", s(advert, "sex"));
        assertEquals("all", s(advert, "age"));
        assertEquals("666", s(advert, "distance"));
        assertEquals("10.00", s(advert, "totalcost"));
        // The uploaded picture is stored under the advert's advpic key.
        assertTrue(server.store().pictures.containsKey(s(advert, "advpic")));
        // Sending for review takes nothing from the balance, so 500.00 remains.
        assertEquals("500.00", balance("10002"));
        // the published advert shows the industry and the period as they were sent
        ViewSendedAdvActivity sent = open(ViewSendedAdvActivity.class, new Intent().putExtra("advertiseid", s(advert, "id")));
        waitUntil("the advert", () -> "美食爆品".equals(((TextView) sent.findViewById(R.id.tv_indus)).getText().toString()));
        // A period of 10 shows as the expireDate_10 button checked.
        assertTrue(((RadioButton) sent.findViewById(R.id.expireDate_10)).isChecked());
    }

    @Test
    public void storePaysFromTheBalanceToPublishAnApprovedAdvert() {
        MyAdvertiseActivity adverts = myAdverts();
        tapRow(fragment(adverts, SendAdvertiseFragment.class).findViewById(R.id.sendadvertise_list_view), "周末下午茶");
        SendRedBagAdvDetailActivity detail = open(SendRedBagAdvDetailActivity.class, waitForStarted(adverts));
        waitUntil("the advert", () -> detail.findViewById(R.id.ll_advertiseSend).isShown());
        tap(detail, R.id.rl_advertiseSend);
        // The price, 5.00, is stated before anything is paid.
        waitForDialog("发布本条广告需支付红包费用5.00元");
        clickDialogButton("确定");
        waitForDialog("广告发布成功，已支付红包费用5.00元");
        // 500.00 minus 5.00 leaves 495.00, and advert 3002 moves to status 3.
        assertEquals("495.00", balance("10002"));
        assertEquals("3", s(server.store().byId(server.store().adverts, "3002"), "advstatus"));
    }

    @Test
    public void myAdvertsPublishedOnesNoticeAndWhoWatched() {
        MyAdvertiseActivity adverts = myAdverts();
        waitUntil("my adverts", () -> texts(fragment(adverts, SendAdvertiseFragment.class)).contains("新菜试吃"));
        waitUntil("published", () -> texts(fragment(adverts, SendedAdvertiseFragment.class)).contains("山间小馆开业酬宾"));
        // An advert on my list must not also appear among the published ones.
        assertFalse(texts(fragment(adverts, SendedAdvertiseFragment.class)).contains("新菜试吃"));
        // The notice fragment carries the rent summary sent by the server.
        waitUntil("the notice", () -> ((TextView) fragment(adverts, SendAdvNeedKnowFragment.class)
                .findViewById(R.id.tv_sendadv_general)).getText().toString().contains("当前店铺已交纳租金3个月，总计金额600.00元"));
        ListView list = fragment(adverts, SendedAdvertiseFragment.class).findViewById(R.id.sendadvertise_list_view);
        tapRow(list, "山间小馆开业酬宾");
        ViewSendedAdvActivity advert = open(ViewSendedAdvActivity.class, waitForStarted(adverts));
        waitUntil("the advert", () -> "已发布".equals(((TextView) advert.findViewById(R.id.tv_adv_status)).getText().toString()));
        // Two bags have gone out for this advert.
        assertEquals("2", ((TextView) advert.findViewById(R.id.tv_adv_sendedbag)).getText().toString());
        tap(advert, R.id.rl_viewAdvCustomer);
        ViewSeeAdvCustomersActivity viewers = open(ViewSeeAdvCustomersActivity.class, waitForStarted(advert));
        waitUntil("the viewers", () -> texts(viewers).contains("张晓雨") && texts(viewers).contains("陈静"));
        // Each viewer row shows how many times that member watched.
        assertTrue(texts(viewers).contains("观看1次"));
    }

    @Test
    public void anAdvertNoLongerOnTheServerOpensWithoutCrashing() throws Exception {
        signIn("13800000002", "123456");
        ViewSendedAdvActivity advert = open(ViewSendedAdvActivity.class, new Intent().putExtra("advertiseid", "9999"));
        // After the reply is handled, the status stays empty rather than crashing the screen.
        waitForTasks();
        assertEquals("", ((TextView) advert.findViewById(R.id.tv_adv_status)).getText().toString());
    }

    @Test
    public void advertScreensLeftBeforeTheyHaveLoadedDoNotCrash() throws Exception {
        signIn("13800000001", "123456");
        // A member account opens each screen on advert 3001 and leaves it before the reply, one
        // after the other.
        leaveBeforeTheReply(ViewSendedAdvActivity.class, new Intent().putExtra("advertiseid", "3001"));
        leaveBeforeTheReply(YuanBaoAdvDetailActivity.class, new Intent().putExtra("advertiseid", "3001"));
    }

    @Test
    public void memberSeesTheAdvertsWhoseRedBagTheyGot() {
        IndexActivity index = signIn("13800000001", "123456");
        // After a member signs in, the index screen holds the list of adverts whose red bag they
        // got.
        ListView list = fragment(index, GetAdvertiseFragment.class).findViewById(R.id.getadvertise_list_view);
        tapRow(list, "山间小馆开业酬宾");
        Intent next = waitForStarted(index);
        // The started screen is checked through the class name of the intent's component.
        assertEquals(RedBagAdvDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3001", next.getStringExtra("advertiseid"));
    }
}
