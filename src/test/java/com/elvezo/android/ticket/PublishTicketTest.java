/*
 * Store 10002 submits a new ticket through its ticket screen and checks the row stored on the
 * server. It then browses the sold and redeemed tabs and publishes an approved ticket. myTickets
 * signs in and returns the screen only after the issued list has loaded, and both tests start from
 * there.
 */
package com.elvezo.android.ticket;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.elvezo.android.R;
import com.elvezo.android.discount.ViewSendedFateTicketActivity;
import com.elvezo.android.my.MyFateTicketActivity;
import com.elvezo.android.my.SendFateTicketActivity;

import org.junit.Test;

import java.util.List;

import static fate.server.Store.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A store publishes a ticket and sees the tickets it issued, sold and had redeemed. */
public class PublishTicketTest extends TicketAppTest {

    /** The store's 我的缘份券, once its issued tickets have loaded (the publish button is theirs). */
    private MyFateTicketActivity myTickets() {
        // Signs in through the home screen, then waits until a seeded ticket title appears in the
        // first fragment.
        home("13800000002", "123456");
        MyFateTicketActivity mine = open(MyFateTicketActivity.class);
        Fragment issued = mine.getSupportFragmentManager().getFragments().get(0);
        waitUntil("issued tickets", () -> allTexts(issued.getView()).contains("免费啤酒"));
        return mine;
    }

    @Test
    public void storeSubmitsANewTicket() {
        MyFateTicketActivity mine = myTickets();
        click(mine, R.id.rl_sendFateTicketButton);
        SendFateTicketActivity send = (SendFateTicketActivity) openNext(mine);
        type(send, R.id.et_fateTicketTitle, "秋季蟹宴");
        type(send, R.id.et_fateTicketDesc, "大闸蟹两只配黄酒");
        takePhoto(send, R.id.iv_fateTicket_pic);
        click(send, R.id.expireDate_20);
        click(send, R.id.rl_indusChoose);
        chooseItem("美食爆品");
        type(send, R.id.et_oldprice, "198");
        type(send, R.id.et_curprice, "128");
        type(send, R.id.et_needKnow, "需提前一天预约");
        click(send, R.id.rl_fateTicketSend);
        List<JSONObject> tickets = server.store().tickets;
        // Five tickets are seeded, so the new one is the sixth, at index 5.
        waitUntil("the ticket on the server", () -> tickets.size() == 6);
        JSONObject t = tickets.get(5);
        // The form's fields become prodname, oldprice 198 and curprice 128, the chosen category
        // becomes prodtype msbp, and status starts at 0 until the ticket is reviewed.
        assertEquals("秋季蟹宴|10002|msbp|198|128|0", s(t, "prodname") + "|" + s(t, "fateid") + "|" + s(t, "prodtype")
                + "|" + s(t, "oldprice") + "|" + s(t, "curprice") + "|" + s(t, "status"));
        // Taking the photo uploads at least one picture to the server.
        assertTrue(server.store().pictures.size() > 0);
        waitForLaterToast("缘分券创建成功，请耐心等待审核结果");
        // The form is finishing once the success toast has shown.
        assertTrue(send.isFinishing());
    }

    @Test
    public void storeSeesItsTicketsAndPublishesAnApprovedOne() {
        MyFateTicketActivity mine = myTickets();
        List<Fragment> tabs = mine.getSupportFragmentManager().getFragments();
        TabLayout tabLayout = (TabLayout) mine.findViewById(R.id.tl_host);
        tabLayout.getTabAt(1).select();
        // Each tab loads once it is selected; the sold tab names the buyer and the redeemed tab
        // the member who used the ticket.
        waitUntil("sold to 陈静", () -> allTexts(tabs.get(1).getView()).contains("陈静"));
        tabLayout.getTabAt(2).select();
        waitUntil("redeemed by 张晓雨", () -> allTexts(tabs.get(2).getView()).contains("张晓雨"));
        tabLayout.getTabAt(0).select();
        clickRow(list(tabs.get(0).getView()), "午后茶点");
        Activity view = openNext(mine);
        assertTrue(view instanceof ViewSendedFateTicketActivity);
        // Ticket 2002 has passed review but is not yet published.
        assertShows(view, "审核通过");
        click(view, R.id.btn_fateTicketPublish);
        // Publishing sets ticket 2002's status to 3.
        waitUntil("published", () -> "3".equals(s(server.store().byId(server.store().tickets, "2002"), "status")));
        waitForLaterToast("缘份券发布成功");
    }
}
