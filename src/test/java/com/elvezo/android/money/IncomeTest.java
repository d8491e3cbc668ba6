package com.elvezo.android.money;

import android.widget.TextView;

import com.elvezo.android.R;
import com.elvezo.android.my.IncomeGetCashActivity;
import com.elvezo.android.my.MyIncomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Job 32: my income and the withdrawal to WeChat (always refused here). */
public class IncomeTest extends MoneyTest {

    @Test
    public void withdrawalToWeChatIsRefusedAndTheBalanceKept() {
        login("13800000001", "123456");
        MyIncomeActivity income = open(MyIncomeActivity.class);
        TextView account = income.findViewById(R.id.tv_my_account);
        waitUntil("balance", () -> "100.00".equals(account.getText().toString()));
        tap(income, R.id.btn_get_money);
        IncomeGetCashActivity cash = open(IncomeGetCashActivity.class, waitForStarted(income));
        TextView shown = cash.findViewById(R.id.tv_balance);
        waitUntil("balance", () -> "100.00".equals(shown.getText().toString()));
        type(cash, R.id.et_getcash_amount, "10");
        tap(cash, R.id.btn_get_money);
        waitForToast("由于网络等原因，本次提现暂未完成，请稍后重试");
        assertNull("the loading dialog is closed", dialog());
        assertEquals("100.00", balance("10001"));
    }
}
