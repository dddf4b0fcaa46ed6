/*
 * Walks a patient through buying phone-consultation minutes from a doctor's page. It covers the
 * minutes counter with its press-and-hold plus, the description and photo editor, payment, the
 * call dialog and the short-balance path. Tests start at openOrderCreate from OrderJobs. They
 * drive plus through press, which pairs a looper-clock advance with real time before the release.
 * They then follow the new order into the main screen's 问诊 tab.
 */
package com.norravia.order.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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

public class OrderCreateJobTest extends OrderJobs {

    private static final String DESCRIPTION = "手臂上起了一片红疹，很痒，晚上更厉害，已经一周了。";

    /**
     * Current minutes label text, such as 15分钟.
     */
    private String time() {
        return ((TextView) host.find(R.id.tv_oc_time)).getText().toString();
    }

    /** Holds plus for holdMillis on the looper's clock (timers) and realMillis on the wall clock (the release's check). */
    private void press(long holdMillis, long realMillis) {
        View plus = host.find(R.id.iv_oc_plus);
        // Plus acts on raw touch events, so the press is dispatched as a down and an up rather
        // than a click; settle runs what the release posts.
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        host.advance(holdMillis);
        host.linger(realMillis);
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        host.settle();
    }

    @Test
    public void aPatientBuysMinutesWithADescriptionAndAPhotoThenFindsTheOrderInTheZiXunTab() throws Exception {
        UiHost.login("13900000001", "123456");
        openOrderCreate();
        assertTrue(host.texts().containsAll(asList("张明远", "￥3元/分钟", "15分钟", "当前余额 ￥500")));
        // A 100 ms tap adds one minute: 15 → 16.
        press(100, 0);
        assertEquals("16分钟", time());

        // The description row opens the editor; saving with text and a photo returns here with the
        // text shown.
        host.click(R.id.ll_oc_default_goedit);
        host.type(R.id.etv_note, DESCRIPTION);
        addPhoto(R.id.iv_upload1);
        host.clickText("保存");
        host.waitForActivity(OrderCreateActivity.class);
        assertTrue(host.texts().contains(DESCRIPTION));

        host.click(R.id.tv_oc_next);
        host.waitForActivity(OrderCreateSuccessActivity.class);
        // The success text repeats the doctor and the 16 minutes bought.
        assertTrue(host.texts().contains("你已经向张明远购买了16分钟的电话咨询，准备好问题就开始咨询吧。如有疑问请致电400-000-0000"));

        host.clickText("稍后咨询");
        host.waitForActivity(MainActivity.class);
        // Calling later lands on the main screen's second page, the 问诊 tab.
        assertEquals(1, ((ViewPager) host.find(R.id.jvp_nav)).getCurrentItem());
        // The 全部 list fills only after its reply is held back, so the clock runs until the order's
        // row shows.
        until(() -> texts(list(0)).contains("张明远 主任医师"));
        clickIn(list(0), "张明远 主任医师");
        host.waitForActivity(OrderDetailActivity.class);
        host.waitForText(DESCRIPTION);
        // The detail shows that none of the 16 minutes are used, and it shows the submitted photo
        // heading.
        assertTrue(host.texts().containsAll(asList("已购买16分钟，剩余16分钟", "您提交的照片")));
    }

    @Test
    public void callingNowShowsTheCallingDialogForFiveSecondsThenTheZiXunTab() {
        UiHost.login("13900000001", "123456");
        openOrderCreate();
        host.click(R.id.tv_oc_next);
        host.waitForActivity(OrderCreateSuccessActivity.class);
        host.clickText("立即咨询");
        host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MakeCallAlertDialog);
        Dialog calling = ShadowDialog.getLatestDialog();
        // At 4.9 s the calling dialog is still up. The next 100 ms reaches 5 s, which closes it,
        // shows the toast and returns to the 问诊 tab.
        host.advance(4900);
        assertTrue(calling.isShowing());
        host.advance(100);
        host.waitForToast("呼叫成功，准备接听来电吧。");
        assertFalse(calling.isShowing());
        host.waitForActivity(MainActivity.class);
        assertEquals(1, ((ViewPager) host.find(R.id.jvp_nav)).getCurrentItem());
    }

    @Test
    public void aCallFailsWhenTheDoctorHasSwitchedCallsOff() {
        UiHost.login("13900000001", "123456");
        openOrderCreate();
        host.click(R.id.tv_oc_next);
        host.waitForActivity(OrderCreateSuccessActivity.class);
        // The doctor's account is logged in to switch calls off, then the patient logs in again
        // before calling.
        switchCallsOff("13800000001", "1");
        UiHost.login("13900000001", "123456");
        host.clickText("立即咨询");
        // The refused call only toasts; the success screen stays current.
        host.waitForToast("呼叫失败");
        assertTrue(host.current() instanceof OrderCreateSuccessActivity);
    }

    @Test
    public void minusStopsAtFifteenAndHoldingPlusRepeatsAfterTwoSeconds() {
        UiHost.login("13900000001", "123456");
        openOrderCreate();
        // Minus at 15 toasts and keeps 15.
        host.click(R.id.iv_oc_minus);
        host.waitForToast("最少15分钟起");
        assertEquals("15分钟", time());
        // Ticks every 300 ms add a minute from the 2nd second on: at 2.1, 2.4 and 2.7 s.
        press(2900, 2000);
        // Three ticks give 15 + 3 = 18. Because the hold lasted 2 s of real time, the release adds
        // no tap minute.
        assertEquals("18分钟", time());
        // After a hold, minus still steps by one.
        host.click(R.id.iv_oc_minus);
        assertEquals("17分钟", time());
    }

    @Test
    public void aHoldOnPlusStopsWhenCancelledOrWhenTheScreenCloses() {
        UiHost.login("13900000001", "123456");
        openOrderCreate();
        TextView time = host.find(R.id.tv_oc_time);
        View plus = host.find(R.id.iv_oc_plus);
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A cancelled touch adds nothing, even after 3 s.
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        host.advance(3000);
        assertEquals("15分钟", time.getText().toString());
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Closing the screen mid-hold must stop the ticks.
        host.current().onBackPressed();
        host.settle();
        host.advance(3000);
        assertEquals("15分钟", time.getText().toString());
    }

    @Test
    public void aShortBalanceShowsTheShortfallRefusesTheOrderAndChargesIt() {
        UiHost.login("13900000002", "123456");
        OrderCreateActivity create = openOrderCreate();
        // This account holds 20, and 15 minutes at 3 cost 45, so 45 − 20 = 25 is still needed.
        assertTrue(host.texts().containsAll(asList("余额 ￥20还需", "￥25")));
        host.click(R.id.tv_oc_next);
        host.waitForToast("余额不足，充点钱吧");
        assertTrue(host.current() == create);

        host.click(R.id.tv_oc_charge);
        host.waitForActivity(ChargeActivity.class);
        // The charge field is filled with the shortfall.
        assertEquals("25", ((TextView) host.find(R.id.etv_charge)).getText().toString());
        host.current().onBackPressed();
        host.settle();

        // The notice slides up over the order screen; tapping its background finishes it and hands
        // back the same order screen.
        host.click(R.id.ll_oc_notice);
        OrderNoticeActivity notice = host.waitForActivity(OrderNoticeActivity.class);
        assertEquals(R.anim.roll_up, shadowOf(create).getPendingTransitionEnterAnimationResourceId());
        host.click(R.id.rl_on);
        assertTrue(notice.isFinishing());
        assertTrue(host.current() == create);
    }

    @Test
    public void theDescriptionNeedsTwentyCharactersAndAPhotoAndTakesFourPhotosAtMost() throws Exception {
        UiHost.login("13900000001", "123456");
        openOrderCreate();
        host.click(R.id.ll_oc_default_goedit);
        // Under 20 characters the save is refused; with the longer description the missing photo
        // is refused next.
        host.type(R.id.etv_note, "脸上长痘");
        host.clickText("保存");
        host.waitForToast("请填写不少于20字病情描述");
        host.type(R.id.etv_note, DESCRIPTION);
        host.clickText("保存");
        host.waitForToast("至少1张照片");

        // Each of the four slots takes a picture in turn through the played gallery.
        for (int slot : new int[]{R.id.iv_upload1, R.id.iv_upload2, R.id.iv_upload3, R.id.iv_upload4}) {
            addPhoto(slot);
        }
        // Four photos leave no add slot: the fourth one opens no picker.
        OrderExtraEditActivity edit = (OrderExtraEditActivity) host.current();
        host.click(R.id.iv_upload4);
        assertTrue(host.current() == edit);
        host.clickText("保存");
        host.waitForActivity(OrderCreateActivity.class);
        // The order goes through with all four photos.
        host.click(R.id.tv_oc_next);
        // The stand-in refuses an image count other than the files it got.
        host.waitForActivity(OrderCreateSuccessActivity.class);
    }
}
