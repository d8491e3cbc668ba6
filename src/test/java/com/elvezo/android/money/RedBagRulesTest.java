/*
 * Checks the rules for sending and claiming red bags: transfer bags cannot go to more friends than
 * there are bags, a transfer bag is not released until the receiver's invite condition is met, and
 * a red bag to a friend needs a valid amount and enough balance. Every test ends by confirming
 * that the server's bag lists and balances did not change.
 */
package com.elvezo.android.money;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elvezo.android.R;
import com.elvezo.android.my.MyTranslinkdiscActivity;
import com.elvezo.android.my.MyTranslinkdiscNeedSendListFragment;
import com.elvezo.android.my.MyTranslinkdiscNotGetListFragment;
import com.elvezo.android.my.SendTransLinkdiscActivity;
import com.elvezo.android.my.SendTransLinkdiscListController;
import com.elvezo.android.redbag.NeedSendAndSendActivity;
import com.elvezo.android.redbag.SendRedBagActivity;

import fate.server.Store;

import org.junit.Test;

import static fate.server.Store.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules sending and claiming red bags rest on. */
public class RedBagRulesTest extends MoneyTest {

    @Test
    public void transferBagsAreNotSentToMoreFriendsThanThereAreBags() {
        // idMap is static, so the friends picked in another test would otherwise still be selected
        // here; it is cleared again at the end for the same reason.
        SendTransLinkdiscListController.idMap.clear();
        signIn("13800000001", "123456");
        NeedSendAndSendActivity bags = open(NeedSendAndSendActivity.class);
        TextView count = fragment(bags, MyTranslinkdiscNeedSendListFragment.class).findViewById(R.id.trans_count);
        // The list shows 2 bags this user may send, the limit tested below.
        waitUntil("the bags I may send", () -> "2".equals(count.getText().toString()));
        click(bags, R.id.trans_item);
        SendTransLinkdiscActivity send = open(SendTransLinkdiscActivity.class, waitForStarted(bags));
        ListView friends = send.findViewById(R.id.yuanfriend_list_view);
        waitUntil("the friends", () -> texts(friends).contains("陈静"));
        // Sending with no friend picked is refused; the dialog is dismissed before the rows are
        // tapped.
        click(send, R.id.jmui_commit_tv);
        waitForDialog("您还没有选择要给谁发红包");
        clickDialogButton("确定");
        tapRow(friends, "李大山");
        tapRow(friends, "王小明");
        tapRow(friends, "陈静");
        click(send, R.id.jmui_commit_tv);
        // Three friends picked against 2 bags is refused, and the message states both numbers.
        waitForDialog("2个转赠红包可不够3个人分");
        // transmit stays "2" and the server still holds 4 bags, so nothing was sent.
        assertEquals("2", s(server.store().user("10001"), "transmit"));
        assertEquals(4, server.store().bags.size());
        SendTransLinkdiscListController.idMap.clear();
    }

    @Test
    public void transferBagWaitsUntilTheMemberHasInvitedACertifiedMember() {
        // A transfer bag from 10001 to 10004 is added before sign-in, with receivestatus "0" and a
        // senddate of now, so it appears in 10004's waiting list.
        JSONObject bag = JSONObject.parseObject("{\"id\": \"4005\", \"senderid\": \"10001\", \"sendername\": \"张晓雨\","
                + " \"receiveid\": \"10004\", \"receivername\": \"陈静\", \"bagtype\": \"trans\", \"amount\": \"0.50\","
                + " \"receivestatus\": \"0\"}");
        bag.put("senddate", Store.now());
        server.store().bags.add(bag);
        signIn("13800000004", "123456");
        MyTranslinkdiscActivity mine = open(MyTranslinkdiscActivity.class);
        ListView waiting = fragment(mine, MyTranslinkdiscNotGetListFragment.class).findViewById(R.id.mydiscount_unuse_list_view);
        tapRow(waiting, "张晓雨");
        // Tapping the bag shows the invite condition instead of paying out; the balance stays 3.00
        // and the bag's receivestatus stays "0".
        waitForDialog("只需介绍1位好友填写您的邀请码认证缘宝会员成功");
        assertEquals("3.00", balance("10004"));
        assertEquals("0", s(server.store().bags.get(server.store().bags.size() - 1), "receivestatus"));
    }

    @Test
    public void redBagToAFriendNeedsAValidAmountAndEnoughBalance() {
        signIn("13800000004", "123456");
        SendRedBagActivity send = open(SendRedBagActivity.class, new Intent().putExtra("fatefriendid", "10001"));
        // The checks run in order: no amount, then 0.05, below the 0.1 minimum, then 5, more than
        // the 3.00 balance.
        tap(send, R.id.rl_advertiseSend);
        waitForToast("请填写红包金额");
        type(send, R.id.et_advertiseAmount, "0.05");
        tap(send, R.id.rl_advertiseSend);
        waitForToast("红包金额不得小于0.1元");
        type(send, R.id.et_advertiseAmount, "5");
        tap(send, R.id.rl_advertiseSend);
        waitForToast("账户余额不足，请充值后再发红包");
        // After each refusal the screen stays open, and the server still holds its single fatebag.
        assertFalse(send.isFinishing());
        assertEquals("3.00", balance("10004"));
        assertEquals(1, server.store().fatebags.size());
    }

    @Test
    public void redBagWithALoneDecimalPointIsRefused() {
        signIn("13800000004", "123456");
        SendRedBagActivity send = open(SendRedBagActivity.class, new Intent().putExtra("fatefriendid", "10001"));
        // A lone "." counts as no amount at all and gets the same toast as an empty field.
        type(send, R.id.et_advertiseAmount, ".");
        tap(send, R.id.rl_advertiseSend);
        waitForToast("请填写红包金额");
        assertFalse(send.isFinishing());
        assertEquals(1, server.store().fatebags.size());
    }
}
