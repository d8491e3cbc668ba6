/*
 * Checks the income screens against the fake server: the balance shown, the list of transactions,
 * the checks and refusal of the withdrawal form, the expired-member gate and the disabled top-up.
 * The two helpers build on each other: withdrawal first opens My income through income, waits for
 * the balance there, then taps through and waits for the same text again on the withdrawal screen.
 * Each test therefore starts from a screen that has already loaded the server's balance. Most
 * tests end by reading the balance back from the server to show that a refused action left the
 * money alone.
 */
package com.elvezo.android.money;

import android.widget.TextView;

import com.elvezo.android.R;
import com.elvezo.android.cash.CashDetailActivity;
import com.elvezo.android.my.IncomeGetCashActivity;
import com.elvezo.android.my.IncomePayActivity;
import com.elvezo.android.my.MemAndStorePayActivity;
import com.elvezo.android.my.MyIncomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My income, its transaction details, the withdrawal to WeChat (always refused here), top-up. */
public class IncomeTest extends MoneyTest {

    /**
     * Blocks until tv_my_account shows exactly the expected text, such as "100.00"; any other
     * format or amount makes the wait time out.
     */
    private MyIncomeActivity income(String shown) {
        MyIncomeActivity income = open(MyIncomeActivity.class);
        TextView account = income.findViewById(R.id.tv_my_account);
        waitUntil("balance", () -> shown.equals(account.getText().toString()));
        return income;
    }

    /**
     * Reaching the withdrawal screen means passing through My income, so the balance is checked
     * twice, once on each screen.
     */
    private IncomeGetCashActivity withdrawal(String shown) {
        MyIncomeActivity income = income(shown);
        tap(income, R.id.btn_get_money);
        IncomeGetCashActivity cash = open(IncomeGetCashActivity.class, waitForStarted(income));
        TextView balance = cash.findViewById(R.id.tv_balance);
        waitUntil("balance", () -> shown.equals(balance.getText().toString()));
        return cash;
    }

    @Test
    public void incomeShowsTheBalanceAndTheTransactionDetails() {
        signIn("13800000001", "123456");
        MyIncomeActivity income = income("100.00");
        tap(income, R.id.jmui_commit_tv);
        CashDetailActivity details = open(CashDetailActivity.class, waitForStarted(income));
        // The test waits for one record title, then checks that the same list also shows its
        // amount -99.90 and a 会员充值 row.
        waitUntil("the records", () -> texts(details).contains("购买缘份券：招牌双人套餐"));
        assertTrue(texts(details).contains("-99.90"));
        assertTrue(texts(details).contains("会员充值"));
        // The activity's own title bar must stay hidden, because the fragment draws its own.
        assertFalse("one title bar, the fragment's", details.findViewById(R.id.jmui_title_bar).isShown());
    }

    @Test
    public void turningTheTransactionDetailsKeepsOneList() {
        signIn("13800000001", "123456");
        ActivityController<CashDetailActivity> details = Robolectric.buildActivity(CashDetailActivity.class).setup();
        // recreate tears down and rebuilds the activity the way a rotation does; idle lets the
        // fragment restore before the count is taken.
        details.recreate();
        idle();
        // Exactly one fragment shows that the restored fragment was not joined by a freshly added
        // second one.
        assertEquals(1, details.get().getSupportFragmentManager().getFragments().size());
        details.pause().stop().destroy();
    }

    @Test
    public void withdrawalToWeChatIsRefusedAndTheBalanceKept() {
        signIn("13800000001", "123456");
        IncomeGetCashActivity cash = withdrawal("100.00");
        type(cash, R.id.et_getcash_amount, "10");
        tap(cash, R.id.btn_get_money);
        // The refusal must also close the loading dialog and leave the server balance at 100.00.
        waitForToast("由于网络等原因，本次提现暂未完成，请稍后重试");
        assertNull("the loading dialog is closed", dialog());
        assertEquals("100.00", balance("10001"));
    }

    @Test
    public void withdrawalChecksTheAmount() {
        signIn("13800000001", "123456");
        IncomeGetCashActivity cash = withdrawal("100.00");
        // An empty amount fails first, then 0.2 fails the 0.3 minimum, and 100.01 is more than the
        // 100.00 balance.
        type(cash, R.id.et_getcash_amount, "");
        tap(cash, R.id.btn_get_money);
        waitForToast("请填写有效提现金额");
        type(cash, R.id.et_getcash_amount, "0.2");
        tap(cash, R.id.btn_get_money);
        waitForToast("超过0.3元可提现");
        type(cash, R.id.et_getcash_amount, "100.01");
        // Typing 100.01 shows the error line at once, before any tap.
        assertTrue(cash.findViewById(R.id.error_info).isShown());
        tap(cash, R.id.btn_get_money);
        waitForToast("提现金额超过小金库余额");
        // No order was created, so none of the three refused amounts reached the server.
        assertTrue(server.store().orders.isEmpty());
        assertEquals("100.00", balance("10001"));
    }

    @Test
    public void aBareDecimalPointAsksForAValidAmount() {
        signIn("13800000001", "123456");
        IncomeGetCashActivity cash = withdrawal("100.00");
        // A lone "." counts as no valid amount, not as zero, and gets the same toast as an empty
        // field.
        type(cash, R.id.et_getcash_amount, ".");
        tap(cash, R.id.btn_get_money);
        waitForToast("请填写有效提现金额");
        assertEquals("100.00", balance("10001"));
    }

    @Test
    public void aQuickSecondTapKeepsTheTypedAmount() {
        signIn("13800000001", "123456");
        IncomeGetCashActivity cash = withdrawal("100.00");
        type(cash, R.id.et_getcash_amount, "0.2");
        tap(cash, R.id.btn_get_money);
        click(cash, R.id.btn_get_money); // within 500 ms: the throttle drops it
        // Only the typed text is checked: it stays "0.2" after the throttled second click.
        assertEquals("0.2", ((TextView) cash.findViewById(R.id.et_getcash_amount)).getText().toString());
    }

    @Test
    public void expiredMemberIsSentToPayTheMembershipInsteadOfWithdrawing() {
        signIn("13800000004", "123456");
        // User 10004 is expired, and signIn has already stored memtip as "expired".
        assertEquals("expired", userInfo().getString("memtip", ""));
        MyIncomeActivity income = income("3.00");
        tap(income, R.id.btn_get_money);
        waitForDialog("您的会员已到期");
        // While the dialog shows, the income screen has started nothing.
        assertNull(shadowOf(income).getNextStartedActivity());
        clickDialogButton("确定");
        // Only after 确定 is tapped does the membership payment screen start.
        assertEquals(MemAndStorePayActivity.class.getName(), waitForStarted(income).getComponent().getClassName());
    }

    @Test
    public void topUpStaysDisabled() {
        signIn("13800000001", "123456");
        IncomePayActivity pay = open(IncomePayActivity.class);
        type(pay, R.id.et_pay_amount, "20");
        tap(pay, R.id.btn_add_credit);
        // idle runs any queued work before the checks, so a top-up that started late would still
        // be seen.
        idle();
        // The tap has no effect: no screen starts, no order is made, payfrom stays empty and the
        // balance is unchanged.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertTrue(server.store().orders.isEmpty());
        assertEquals("", userInfo().getString("payfrom", ""));
        assertEquals("100.00", balance("10001"));
    }
}
