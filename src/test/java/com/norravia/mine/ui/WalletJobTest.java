/*
 * Drives the wallet and its three-step withdrawal through the UI as logged-in users. It checks the
 * shown balance, each step's refusal toasts and the balance after a withdrawal. Each test logs in
 * and reaches the wallet through openWallet. It then fills steps one and two with step1 and step2,
 * which type into the fields and press the shared next button. After each step the test waits for
 * either the next activity or a toast, which tells it which way the step went.
 */
package com.norravia.mine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.norravia.AppTest;
import com.norravia.UiHost;
import com.norravia.charge.ui.ChargeActivity;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;

import org.junit.Test;

public class WalletJobTest extends AppTest {

    /**
     * Logs in with the shared password, opens the main screen and reaches the wallet through the
     * 我的 tab; returns once MineWalletActivity is current.
     */
    private void openWallet(String phone) {
        UiHost.login(phone, "123456");
        host.start(MainActivity.class);
        host.clickText("我的");
        host.click(R.id.ll_mine_wallet);
        host.waitForActivity(MineWalletActivity.class);
    }

    /**
     * Reads a TextView's current text by id; the cast fails if the id names another kind of view.
     */
    private String text(int id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /** Types into step 1 and goes on; the step's toast or the next screen follows. */
    private void step1(String account, String name) {
        host.type(R.id.etv_ds1_account, account);
        host.type(R.id.etv_ds1_name, name);
        host.click(R.id.tv_act_next);
    }

    /**
     * Fills the amount on step two and presses next; like step1 it leaves waiting for the outcome
     * to the caller.
     */
    private void step2(String money) {
        host.type(R.id.etv_ds2_money, money);
        host.click(R.id.tv_act_next);
    }

    @Test
    public void walletShowsTheBalanceAndOpensChargeAndWithdraw() {
        openWallet("13900000001");
        assertEquals("500", text(R.id.tv_mw_money));
        host.clickText("充值");
        host.waitForActivity(ChargeActivity.class);
        // Backing out of the charge screen must return to the wallet before the withdraw link is
        // tried.
        host.current().onBackPressed();
        host.waitForActivity(MineWalletActivity.class);
        host.clickText("提现");
        host.waitForActivity(DepositStep1Activity.class);
    }

    @Test
    public void withdrawTakesTheAmountOffTheBalanceAndKeepsTheAccount() {
        openWallet("13900000001");
        host.click(R.id.ll_mw_deposit);
        step1("lin@example.com", "林小");
        host.waitForActivity(DepositStep2Activity.class);
        // Step two repeats the balance with a currency sign and no decimals, unlike the wallet's
        // plain figure.
        assertEquals("￥500", text(R.id.tv_ds2_yue));
        step2("120.5");
        host.waitForActivity(DepositStep3Activity.class);
        host.type(R.id.etv_ds3_pwd, "123456");
        host.click(R.id.tv_act_next);
        host.waitForActivity(DepositResultActivity.class);
        host.waitForToast("提现申请已提交");
        host.click(R.id.tv_act_know);
        host.waitForActivity(MineWalletActivity.class);
        // 500 − 120.5 = 379.5, shown with two decimals.
        assertEquals("379.50", text(R.id.tv_mw_money));

        // The next withdrawal starts with the account filled in.
        host.click(R.id.ll_mw_deposit);
        host.waitForActivity(DepositStep1Activity.class);
        assertEquals("lin@example.com", text(R.id.etv_ds1_account));
        assertEquals("林小", text(R.id.etv_ds1_name));
    }

    @Test
    public void theWholeBalanceOfACentAmountPassesStepTwo() {
        openWallet("13900000002");
        host.click(R.id.ll_mw_deposit);
        step1("qing@example.com", "阿青");
        host.waitForActivity(DepositStep2Activity.class);
        // This account starts at 20, as the checks test shows, so 20 − 11.95 leaves 8.05; the
        // second withdrawal then takes that whole cent amount.
        step2("11.95");
        host.waitForActivity(DepositStep3Activity.class);
        host.type(R.id.etv_ds3_pwd, "123456");
        host.click(R.id.tv_act_next);
        host.waitForActivity(DepositResultActivity.class);
        host.click(R.id.tv_act_know);
        host.waitForActivity(MineWalletActivity.class);
        // The balance may refresh after the wallet appears, so the test polls for the new text
        // instead of reading it once.
        host.waitFor(() -> "8.05".equals(text(R.id.tv_mw_money)));
        host.click(R.id.ll_mw_deposit);
        // Next is pressed with no typing: step one must already hold the account and name from the
        // first withdrawal.
        host.click(R.id.tv_act_next);
        host.waitForActivity(DepositStep2Activity.class);
        step2("8.05");
        host.waitForActivity(DepositStep3Activity.class);
    }

    @Test
    public void eachWithdrawCheckStopsAtItsStep() {
        openWallet("13900000002");
        host.click(R.id.ll_mw_deposit);
        // An empty account is refused first, then a one-character name, and the screen stays on
        // step one.
        step1("", "阿青");
        host.waitForToast("请输入支付宝账号");
        step1("qing@example.com", "青");
        host.waitForToast("请填写真实姓名");
        assertTrue(host.current() instanceof DepositStep1Activity);

        step1("qing@example.com", "阿青");
        host.waitForActivity(DepositStep2Activity.class);
        assertEquals("￥20", text(R.id.tv_ds2_yue));
        step2("");
        host.waitForToast("请填写提现金额");
        step2(".");
        host.waitForToast("请输入正确的金额");
        // 4.99 is just under the 5 minimum and 20.01 just over the 20 balance; 5 itself passes
        // below.
        step2("4.99");
        host.waitForToast("提现金额不能小于5元");
        step2("20.01");
        host.waitForToast("余额不足");
        assertTrue(host.current() instanceof DepositStep2Activity);

        step2("5");
        host.waitForActivity(DepositStep3Activity.class);
        // A password other than the login one is refused on step three, which stays current.
        host.type(R.id.etv_ds3_pwd, "654321");
        host.click(R.id.tv_act_next);
        host.waitForToast("密码错误");
        assertTrue(host.current() instanceof DepositStep3Activity);
    }
}
