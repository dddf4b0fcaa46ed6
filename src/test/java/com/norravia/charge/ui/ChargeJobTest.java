/*
 * Tests the charge screen through the app UI using the `host` driver from `AppTest`. Each test
 * logs in and reaches `ChargeActivity`, either from the wallet or from an order's charge link. It
 * then checks the toasts, the pay-method icons and the screen that follows. `host.answer` gives
 * the payment SDK's activity a canned result. Tests that register no answer see the unpaid toast.
 */
package com.norravia.charge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.norravia.AppTest;
import com.norravia.UiHost;
import com.norravia.doctor.ui.DoctorHomePageActivity;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;
import com.norravia.mine.ui.MineWalletActivity;
import com.norravia.order.ui.OrderCreateActivity;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;

public class ChargeJobTest extends AppTest {

    /**
     * The result handed back for `PaymentActivity`. It must be registered through `host.answer`
     * before the charge button is tapped for the flow to see a paid charge.
     */
    private static final Intent PAID = new Intent().putExtra("pay_result", "success");

    /**
     * Logs in with the given phone and the fixed password, then walks home, the mine tab, the
     * wallet and the charge entry. It waits for each activity so that later `find` calls hit
     * `ChargeActivity`.
     */
    private void openCharge(String phone) {
        UiHost.login(phone, "123456");
        host.start(MainActivity.class);
        host.clickText("我的");
        host.click(R.id.ll_mine_wallet);
        host.waitForActivity(MineWalletActivity.class);
        host.click(R.id.ll_mw_charge);
        host.waitForActivity(ChargeActivity.class);
    }

    /**
     * Reads a view's text by id on the current screen; the cast fails if the id is not a
     * `TextView`.
     */
    private String text(int id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void chargeFromTheWalletIsAnsweredUnpaidAndTheBalanceStays() {
        openCharge("13900000001");
        // With the amount still empty the tap must be refused by a toast before anything else
        // happens.
        host.click(R.id.tv_act_charge);
        host.waitForToast("请输入充值金额");
        host.type(R.id.etv_charge, "50");
        host.click(R.id.ll_charge_alipay);
        // Icons are compared by the drawable resource they were created from, so choosing the
        // alipay row marks it and clears the weixin one.
        assertEquals(R.drawable.pay_circle_yes, shadowOf(((ImageView) host.find(R.id.iv_charge_alipay)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.pay_circle_no, shadowOf(((ImageView) host.find(R.id.iv_charge_weixin)).getDrawable()).getCreatedFromResId());
        host.click(R.id.tv_act_charge);
        // No answer is registered for the payment activity, so the charge ends unpaid and the
        // screen stays open.
        host.waitForToast("未支付");
        assertTrue(host.current() instanceof ChargeActivity);

        host.current().onBackPressed();
        host.waitForActivity(MineWalletActivity.class);
        // After the unpaid attempt the wallet balance must still read 500.
        assertEquals("500", text(R.id.tv_mw_money));
    }

    @Test
    public void aRefusedAmountShowsTheServersReasonAndTheButtonWorksAgain() {
        openCharge("13900000001");
        // An amount of 0 is refused with a toast; the next tap with 5 must go through again,
        // showing the button was not left disabled.
        host.type(R.id.etv_charge, "0");
        host.click(R.id.tv_act_charge);
        host.waitForToast("请输入正确的充值金额");
        host.type(R.id.etv_charge, "5");
        host.click(R.id.tv_act_charge);
        host.waitForToast("未支付");
    }

    @Test
    public void aPaidChargeFromTheWalletShowsTheResult() {
        openCharge("13900000001");
        host.answer(PaymentActivity.class, PAID);
        host.type(R.id.etv_charge, "50");
        host.click(R.id.tv_act_charge);
        host.waitForActivity(ChargeResultActivity.class);
        assertTrue(host.texts().contains("充值成功"));
        host.click(R.id.tv_act_know);
        host.waitForActivity(MineWalletActivity.class);
    }

    @Test
    public void anOrdersChargeFillsInTheShortfallAndAPaidOneClosesWithAToast() {
        UiHost.login("13900000002", "123456");
        // The context for the doctor page intent comes from the started `MainActivity`; `doctor()`
        // supplies the serialized doctor the page expects.
        host.start(new Intent(host.start(MainActivity.class), DoctorHomePageActivity.class).putExtra("doctor", doctor()));
        host.clickText("电话咨询");
        host.waitForActivity(OrderCreateActivity.class);
        host.click(R.id.tv_oc_charge);
        host.waitForActivity(ChargeActivity.class);
        // 15 minutes at 3 yuan against a balance of 20 yuan.
        assertEquals("25", text(R.id.etv_charge));

        // The paid answer is registered only after the prefilled shortfall was checked.
        host.answer(PaymentActivity.class, PAID);
        host.click(R.id.tv_act_charge);
        // From an order the paid charge closes with a toast and returns to `OrderCreateActivity`,
        // not to the result screen used from the wallet.
        host.waitForToast("充值成功");
        host.waitForActivity(OrderCreateActivity.class);
    }
}
