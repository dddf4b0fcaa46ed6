/*
 * Robolectric tests that drive the order detail screen through each way it is entered: a row of a
 * consultation list, a push-message intent, a row of the notice list, and a direct intent with an
 * order number and a side. Each test logs in as a patient or doctor account through UiHost, waits
 * for visible text, and checks the labels and buttons the detail shows. The host field and the
 * list, clickIn and orders helpers come from OrderJobs. Later steps in a test rely on the order
 * state that earlier steps left at the backend.
 */
package com.norravia.order.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.norravia.UiHost;
import com.norravia.haopifu.R;
import com.norravia.image.ui.ShowImagesActivity;
import com.norravia.note.ui.NoteEditActivity;
import com.norravia.order.OrderJobs;
import com.norravia.picker.makecall.MakeCallAlertDialog;
import com.norravia.push.message.OrderMessage;
import com.norravia.push.ui.PushNoticeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class OrderDetailJobTest extends OrderJobs {

    /** The detail as the notice list opens it: by order number and the viewer's side. */
    private OrderDetailActivity openByNumber(String orderNum, String checkType) {
        // A fresh UiHost replaces the inherited one on every call, so one test can open several
        // detail pages in turn, each after its own login.
        host = new UiHost();
        host.start(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("orderNum", orderNum).putExtra("checkType", checkType));
        // Waiting for the order-number label makes sure the order has loaded before the activity
        // is handed back.
        host.waitForText("订单编号:" + orderNum);
        return (OrderDetailActivity) host.current();
    }

    @Test
    public void aRowOpensTheDetailWithTheOrderItsDescriptionAndPhotos() {
        UiHost.login("13900000001", "123456");
        openZiXun();
        // Clicking the doctor's label in list(1) opens the detail for that row's order.
        clickIn(list(1), "李雪梅 副主任医师");
        host.waitForActivity(OrderDetailActivity.class);
        // The photo heading appears only once the detail has loaded, so the text checks below run
        // on a full page.
        host.waitForText("您提交的照片");
        assertTrue(host.texts().containsAll(asList("待确认", "订单编号:" + ORDER5, "发起时间:2025-06-12", "李雪梅 副主任医师",
                "￥2元/分钟", "已购买20分钟，剩余15分钟", "您的情况简述", "手臂上起了一片红疹，很痒。", "立即咨询", "完成咨询")));

        host.click(R.id.iv_upload1);
        ShowImagesActivity images = host.waitForActivity(ShowImagesActivity.class);
        // The photo viewer gets the one uploaded image as an absolute URL under the backend's base
        // URL, and its pager holds exactly one page.
        assertEquals(asList(backend.baseUrl() + "/files/note1.png"), images.getIntent().getStringArrayListExtra("images"));
        assertEquals(1, ((ViewPager) host.find(R.id.image_detail_viewpager)).getAdapter().getCount());
    }

    @Test
    public void fromAPushTheDetailShowsAndKeepsItsOrderAfterFinishing() {
        UiHost.login("13900000001", "123456");
        OrderMessage message = new OrderMessage();
        message.orderNum = ORDER5;
        message.checkType = "1";
        // launchFromPush builds the intent from the message's order number and side; side "1" is
        // the value the patient account uses throughout these tests.
        host.start(OrderDetailActivity.launchFromPush(RuntimeEnvironment.getApplication(), message));
        host.waitForText("手臂上起了一片红疹，很痒。");
        assertTrue(host.texts().containsAll(asList("订单编号:" + ORDER5, "李雪梅 副主任医师", "您的情况简述")));

        host.clickText("立即咨询");
        host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MakeCallAlertDialog);
        // Advancing the clock 5000 ms lets the calling dialog run its course so the success toast
        // appears.
        host.advance(5000);
        host.waitForToast("呼叫成功，准备接听来电吧。");

        host.clickText("完成咨询");
        // Finishing asks for confirmation and states the amount spent and the amount to be
        // refunded, 20 and 20 here.
        host.waitForText("此次咨询花费20元，剩余20元。如果已完成咨询，点击“确认”余额将立即返回到您的钱包中。");
        host.clickText("确认");
        host.waitForToast("咨询已完成，20元已退回您的钱包");
        // The page shows the order's new status and buttons, and still holds the order.
        host.waitForText("立即评价");
        assertTrue(host.texts().containsAll(asList("待评价", "咨询已完成，请评价")));
        assertFalse(host.texts().contains("完成咨询"));
        host.clickText("立即评价");
        host.waitForText("评价医生");
    }

    @Test
    public void fromANoticeTheDoctorSeesThePatientAndCallsThem() {
        UiHost.login("13900000001", "123456");
        // The patient creates a 15-minute order with no images, using the same values
        // NoticeJobTest.orderForDoctor1 posts, and blocks for the reply to read the new order
        // number; the doctor then logs in to see its notice.
        String orderNum = orders().createOrderWithoutImages("1", "201", "15", "0").toBlocking().first().data.order_num;
        UiHost.login("13800000001", "123456");
        host.start(PushNoticeActivity.class);
        host.waitForText("小林购买了您15分钟电话咨询");
        ListView notices = host.find(R.id.lv_push_notice);
        // The newest notice is the first row, so the order just created is the one opened.
        notices.performItemClick(notices.getChildAt(0), 0, 0);
        host.waitForActivity(OrderDetailActivity.class);
        host.waitForText("订单编号:" + orderNum);
        assertTrue(host.texts().containsAll(asList("小林", "￥3元/分钟", "提供咨询")));
        // On the doctor's side the detail offers 提供咨询, and the patient's 完成咨询 is absent.
        assertFalse(host.texts().contains("完成咨询"));
        host.clickText("提供咨询");
        host.waitForToast("呼叫中");
    }

    @Test
    public void theButtonsFollowTheStatusAndTheSide() {
        UiHost.login("13900000002", "123456");
        // An order awaiting a rating shows 立即评价, and submitting the rating dialog reports success.
        openByNumber("202505201015000003", "1");
        host.clickText("立即评价");
        host.waitForText("评价医生");
        host.clickText("提交");
        host.waitForToast("评价成功");

        openByNumber("202506011600000004", "1");
        // For this order the whole action container ll_od_act is GONE.
        assertEquals(View.GONE, host.find(R.id.ll_od_act).getVisibility());

        UiHost.login("13800000001", "123456");
        // The same order opened with side "2" by the doctor account hides the actions and names
        // the patient instead.
        openByNumber("202503100930000001", "2");
        assertEquals(View.GONE, host.find(R.id.ll_od_act).getVisibility());
        assertTrue(host.texts().contains("小林"));

        UiHost.login("13900000001", "123456");
        // Seen from the patient's side, this order offers 写日记, which opens the note editor.
        openByNumber("202503100930000001", "1");
        host.clickText("写日记");
        host.waitForActivity(NoteEditActivity.class);
    }
}
