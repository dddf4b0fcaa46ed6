/*
 * Robolectric tests for the 问诊 tab and its order lists, logged in as a patient and as a doctor,
 * using openZiXun, list, texts, clickIn, until and switchCallsOff from OrderJobs. They check which
 * orders each list holds and which buttons each side sees. They also cover paging to the end of a
 * long list, a call and a failed call, and the two ways of finishing. Finishing after talk time
 * refunds the rest and allows a rating, while finishing without talk gives the order up.
 */
package com.norravia.zixun.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norravia.UiHost;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;
import com.norravia.login.ui.LoginActivity;
import com.norravia.note.ui.NoteEditActivity;
import com.norravia.order.OrderJobs;
import com.norravia.picker.makecall.MakeCallAlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The 问诊 tab (ZiXunFragment) and its lists (ZiXunListFragment). */
public class ZiXunJobTest extends OrderJobs {

    @Test
    public void aPatientsListsShowTheOrdersByStatusWithTheirButtons() {
        UiHost.login("13900000001", "123456");
        openZiXun();
        // list(0) holds orders of several statuses, so it shows both the open order's buttons and
        // 写日记.
        assertTrue(texts(list(0)).containsAll(asList("状态:待确认", "李雪梅 副主任医师", "立即咨询", "完成咨询", "状态:已评价完结", "写日记")));
        // The first three texts of list(1) are the open order's time, status and doctor, in that
        // order.
        assertEquals(asList("问诊时间:2025-06-12", "状态:待确认", "李雪梅 副主任医师"), texts(list(1)).subList(0, 3));
        assertEquals(View.VISIBLE, host.find(R.id.tv_zx_dot).getVisibility());
        List<String> completed = texts(list(2));
        assertTrue(completed.containsAll(asList("王建国 主治医师", "张明远 主任医师", "写日记")));
        // The open order is not among the completed ones.
        assertFalse(completed.contains("李雪梅 副主任医师"));

        clickIn(list(2), "写日记");
        host.waitForActivity(NoteEditActivity.class);
        // Backing out of the note editor returns to the tab for the next step.
        host.current().onBackPressed();
        host.settle();

        host.clickText("已取消");
        // An empty list shows a placeholder with a link to the doctor list.
        assertTrue(texts(list(3)).containsAll(asList("暂无咨询记录", "去咨询")));
        clickIn(list(3), "去咨询");
        host.waitForActivity(DoctorListActivity.class);
    }

    @Test
    public void thirteenOrdersShowOnceEachAfterScrollingToTheEnd() {
        UiHost.login("13900000001", "123456");
        // Ten new orders added to the account's existing ones make the thirteen the test expects.
        for (int i = 0; i < 10; i++) {
            orders().createOrderWithoutImages("3", "201", "15", "0").toBlocking().first();
        }
        openZiXun();
        RecyclerView rows = list(0).findViewById(R.id.common_list);
        // Each pass scrolls to the last item so the next page loads, and passes repeat until the
        // footer reads 没有更多了.
        until(() -> {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            return texts(list(0)).contains("没有更多了");
        });
        // The adapter counts its footer too.
        assertEquals(14, rows.getAdapter().getItemCount());
    }

    @Test
    public void loggedOutTheTabOffersToLogIn() {
        host.start(MainActivity.class);
        clickIn(host.find(R.id.jng_nav), "问诊");
        host.clickText("您还没有登录\n点击登录后向专家发起咨询");
        host.waitForActivity(LoginActivity.class);
    }

    @Test
    public void aDoctorSeesThePatientAndCallsOnlyOnAnOpenOrder() {
        UiHost.login("13800000002", "123456");
        openZiXun();
        List<String> all = texts(list(0));
        assertTrue(all.containsAll(asList("小林", "状态:待确认", "提供咨询", "阿青", "状态:已取消")));
        // Neither of the patient's buttons, 立即咨询 or 完成咨询, appears in the doctor's list.
        assertFalse(all.contains("立即咨询") || all.contains("完成咨询"));
        assertEquals(View.VISIBLE, list(0).findViewById(R.id.iv_item_order).getVisibility());
    }

    @Test
    public void callingNowShowsTheCallingDialogOrThatTheCallFailed() {
        UiHost.login("13900000001", "123456");
        openZiXun();
        clickIn(list(1), "立即咨询");
        host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MakeCallAlertDialog);
        Dialog calling = ShadowDialog.getLatestDialog();
        // Advancing 5000 ms lets the calling dialog close and the success toast appear.
        host.advance(5000);
        host.waitForToast("呼叫成功，准备接听来电吧。");
        assertFalse(calling.isShowing());

        // After switchCallsOff with the doctor's phone, the patient logs in again, and the same
        // call now reports 呼叫失败.
        switchCallsOff("13800000002", "2");
        UiHost.login("13900000001", "123456");
        clickIn(list(1), "立即咨询");
        host.waitForToast("呼叫失败");
    }

    @Test
    public void finishingShowsTheCostAndTheRestThenTheListReloadsAndTheOrderCanBeRated() {
        UiHost.login("13900000001", "123456");
        openZiXun();
        clickIn(list(0), "完成咨询");
        // The confirmation states 10 spent and 30 left to refund.
        host.waitForText("此次咨询花费10元，剩余30元。如果已完成咨询，点击“确认”余额将立即返回到您的钱包中。");
        host.clickText("确认");
        host.waitForToast("咨询已完成，30元已退回您的钱包");
        // until keeps checking the list as it reloads, until the order shows 立即评价.
        until(() -> texts(list(0)).contains("立即评价"));
        assertTrue(texts(list(0)).contains("状态:待评价"));

        clickIn(list(0), "立即评价");
        host.waitForText("评价医生");
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rb_oc)).setRating(3.5f);
        // A 3.5-star rating shows as the score 7.0, twice the star count.
        assertEquals("7.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_oc_score)).getText().toString());
        host.type(R.id.etv_oc_common, "讲得很清楚");
        host.clickText("提交");
        host.waitForToast("评价成功");
    }

    @Test
    public void finishingWithoutATalkWarnsThatItGivesTheConsultationUp() {
        UiHost.login("13900000001", "123456");
        // A fresh order has had no talk, so finishing it warns that the consultation will be given
        // up.
        orders().createOrderWithoutImages("1", "201", "15", "0").toBlocking().first();
        openZiXun();
        clickIn(list(0), "完成咨询");
        host.waitForText("由于没有与张明远进行有效的沟通，点击确定将视为放弃此次咨询。");
        host.clickText("确认");
        // The full 45 is refunded, which is 15 minutes at 3 per minute, the price shown for this
        // doctor elsewhere.
        host.waitForToast("已放弃本次咨询，45元已退回您的钱包");
        until(() -> texts(list(0)).contains("状态:已取消"));
    }
}
