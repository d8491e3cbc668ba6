/*
 * Robolectric tests of the member's red bags: passing transfer bags on to chosen friends, claiming
 * a waiting advert bag into the balance, and sending a friend a bag out of a chat and paid from
 * the balance. Each test signs in as member 10001 and drives the screens through helpers of the
 * base test class. Each then checks both what the screen shows and the in-memory server store,
 * whose users, bags and fatebags lists the app's requests change.
 */
package com.elvezo.android.money;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elvezo.android.R;
import com.elvezo.android.my.MyTranslinkdiscActivity;
import com.elvezo.android.my.MyTranslinkdiscGetListFragment;
import com.elvezo.android.my.MyTranslinkdiscNeedSendListFragment;
import com.elvezo.android.my.MyTranslinkdiscNotGetListFragment;
import com.elvezo.android.my.MyTranslinkdiscSendedListFragment;
import com.elvezo.android.my.SendTransLinkdiscActivity;
import com.elvezo.android.my.SendTransLinkdiscListController;
import com.elvezo.android.redbag.NeedSendAndSendActivity;
import com.elvezo.android.redbag.SendRedBagActivity;

import jiguang.chat.activity.ChatActivity;

import org.junit.Test;

import static fate.server.Store.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending red bags to friends, the received and sent ones, claiming them. */
public class RedBagTest extends MoneyTest {

    @Test
    public void memberPassesTransferBagsToFriendsAndSeesThemSent() {
        // idMap is a static field, so friends picked in an earlier test in the same JVM would
        // still be selected; clearing it first keeps the picks to the two rows tapped below.
        SendTransLinkdiscListController.idMap.clear();
        signIn("13800000001", "123456");
        NeedSendAndSendActivity bags = open(NeedSendAndSendActivity.class);
        TextView count = fragment(bags, MyTranslinkdiscNeedSendListFragment.class).findViewById(R.id.trans_count);
        // Waiting for the count of 2 makes sure the list has loaded before one of its rows is
        // clicked.
        waitUntil("the bags I may send", () -> "2".equals(count.getText().toString()));
        click(bags, R.id.trans_item);
        Intent sendIntent = waitForStarted(bags);
        SendTransLinkdiscActivity send = open(SendTransLinkdiscActivity.class, sendIntent);
        ListView friends = send.findViewById(R.id.yuanfriend_list_view);
        tapRow(friends, "李大山");
        tapRow(friends, "王小明");
        click(send, R.id.jmui_commit_tv);
        waitForDialog("红包发出去啦，提醒朋友们快来领取吧");
        clickDialogButton("确定");
        assertTrue(send.isFinishing());
        // The user's transmit field is 0 once both bags have gone out.
        assertEquals("0", s(server.store().user("10001"), "transmit"));
        // Counts every unclaimed trans bag sent by 10001, whoever receives it.
        int sent = 0;
        for (JSONObject b : server.store().bags) {
            if ("10001".equals(s(b, "senderid")) && "trans".equals(s(b, "bagtype")) && "0".equals(s(b, "receivestatus"))) sent++;
        }
        assertEquals(3, sent); // with the seed's one to 王小明
        // Robolectric does not hand an activity result back by itself, so the send screen's result
        // code and intent are delivered to the list screen here, which then reloads to show none
        // left and the new sent bag.
        shadowOf(bags).receiveResult(sendIntent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        waitUntil("none left to send", () -> "0".equals(((TextView) fragment(bags, MyTranslinkdiscNeedSendListFragment.class)
                .findViewById(R.id.trans_count)).getText().toString()));
        waitUntil("the sent list", () -> texts(fragment(bags, MyTranslinkdiscSendedListFragment.class)).contains("李大山"));
    }

    @Test
    public void memberClaimsARedBagIntoTheBalance() {
        signIn("13800000001", "123456");
        MyTranslinkdiscActivity mine = open(MyTranslinkdiscActivity.class);
        ListView waiting = fragment(mine, MyTranslinkdiscNotGetListFragment.class).findViewById(R.id.mydiscount_unuse_list_view);
        tapRow(waiting, "山间小馆");
        // The 0.50 is paid as the bag is claimed, so by the time the dialog shows, the balance
        // already reads 100.50 and bag 4001's receivestatus is 1.
        waitForDialog("【山间小馆】0.50元缘份广告红包到手啦");
        assertEquals("100.50", balance("10001"));
        assertEquals("1", s(server.store().byId(server.store().bags, "4001"), "receivestatus"));
        clickDialogButton("确定");
        waitUntil("the claimed list", () -> texts(fragment(mine, MyTranslinkdiscGetListFragment.class)).contains("山间小馆"));
    }

    @Test
    public void memberSendsAFriendARedBagFromTheBalance() {
        signIn("13800000001", "123456");
        // from the chat with the friend
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra(ChatActivity.TARGET_ID, "10002"));
        // The chat's commit button starts the send screen, which is then opened with the very
        // intent the chat started.
        tap(chat, R.id.jmui_commit_tv);
        SendRedBagActivity send = open(SendRedBagActivity.class, waitForStarted(chat));
        type(send, R.id.et_advertiseAmount, "2");
        tap(send, R.id.rl_advertiseSend);
        waitForToast("缘分红包发送成功");
        assertTrue(send.isFinishing());
        assertEquals("98.00", balance("10001"));
        // The newest fatebag is the one just sent: receiver 10002 and an amount written with two
        // decimals, the same 2.00 that left the balance.
        JSONObject bag = server.store().fatebags.get(server.store().fatebags.size() - 1);
        assertEquals("10002", s(bag, "receiveid"));
        assertEquals("2.00", s(bag, "amount"));
    }
}
