/*
 * Covers buying extra minutes for an order whose time has run out. It checks the minutes counter's
 * floor and step, the press-and-hold on plus, and the refusal and top-up when the balance falls
 * short. openBuyTime spends order 5's minutes through the API, opens the 问诊 tab's 待办 list and
 * follows the buy prompt to OrderBuyTimeActivity.
 */
package com.norravia.order.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.norravia.UiHost;
import com.norravia.charge.ui.ChargeActivity;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;
import com.norravia.order.OrderJobs;
import com.norravia.picker.makecall.MakeCallAlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OrderBuyTimeJobTest extends OrderJobs {

    /** Order 5's minutes used up, its 立即咨询 offers to buy 5 more. */
    private OrderBuyTimeActivity openBuyTime() {
        // Three calls made through the API use the order's remaining minutes before the UI is
        // opened.
        for (int i = 0; i < 3; i++) {
            orders().makeCall(ORDER5, "13900000001", "13800000002").toBlocking().first();
        }
        openZiXun();
        // list(1) is the 待办 page; the doctor's row there holds the consult button.
        clickIn(row(list(1), "李雪梅 副主任医师"), "立即咨询");
        host.waitForText("为了保证咨询质量，您还需要购买至少5分钟的咨询时长");
        host.clickText("立即购买");
        return host.waitForActivity(OrderBuyTimeActivity.class);
    }

    @Test
    public void buyingTheMinutesNeededLetsTheCallGoThrough() {
        UiHost.login("13900000001", "123456");
        openBuyTime();
        assertTrue(host.texts().containsAll(asList("李雪梅", "￥2元/分钟", "5分钟", "当前余额 ￥500")));
        // Minus at the 5-minute floor only toasts.
        host.click(R.id.iv_oc_minus);
        host.waitForToast("最少需要5分钟");
        View plus = host.find(R.id.iv_oc_plus);
        // Plus reacts to touch events, not clicks; a quick down and up adds one minute, 5 → 6.
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("6分钟", ((TextView) host.find(R.id.tv_oc_time)).getText().toString());

        host.click(R.id.tv_oc_next);
        host.waitForActivity(MainActivity.class);
        // Paying returns to the main screen on its 问诊 tab, and the order now starts the call
        // dialog.
        assertEquals(1, ((ViewPager) host.find(R.id.jvp_nav)).getCurrentItem());
        clickIn(row(list(1), "李雪梅 副主任医师"), "立即咨询");
        host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MakeCallAlertDialog);
    }

    @Test
    public void aHoldOnPlusStopsWhenCancelledOrWhenTheScreenCloses() {
        UiHost.login("13900000001", "123456");
        openBuyTime();
        TextView time = host.find(R.id.tv_oc_time);
        View plus = host.find(R.id.iv_oc_plus);
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A cancelled touch adds nothing, even after 3 s, past when a hold would repeat.
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        host.advance(3000);
        assertEquals("5分钟", time.getText().toString());
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A hold left running when the screen closes must not change the count either.
        host.current().onBackPressed();
        host.settle();
        host.advance(3000);
        assertEquals("5分钟", time.getText().toString());
    }

    @Test
    public void aShortBalanceIsRefusedAndTheShortfallCharged() {
        UiHost.login("13900000001", "123456");
        // 166 minutes with 张明远 leave 2 yuan.
        orders().createOrderWithoutImages("1", "201", "166", "0").toBlocking().first();
        OrderBuyTimeActivity buy = openBuyTime();
        // 166 × 3 = 498 of 500 leaves 2. Buying 5 minutes at 2 costs 10, so the shortfall is 10 −
        // 2 = 8.
        host.waitForText("余额 ￥2还需");
        assertTrue(host.texts().contains("￥8"));
        host.click(R.id.tv_oc_next);
        host.waitForToast("余额不足，充点钱吧");
        assertTrue(host.current() == buy);
        host.click(R.id.tv_oc_charge);
        host.waitForActivity(ChargeActivity.class);
        // The charge screen opens with the shortfall filled in.
        assertEquals("8", ((TextView) host.find(R.id.etv_charge)).getText().toString());
    }
}
