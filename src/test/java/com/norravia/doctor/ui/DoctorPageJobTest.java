/*
 * Tests the doctor home page: its header fields, the comment and diary tabs with paging,
 * following, sharing and ordering. It also covers the guards for logged-out users, the doctor's
 * own account and doctors taking no calls. The `opens` helper taps, waits for the expected screen
 * and unwinds back to the page, so one test can visit several screens in turn.
 */
package com.norravia.doctor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norravia.AppTest;
import com.norravia.UiHost;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;
import com.norravia.image.ui.ShowImagesActivity;
import com.norravia.login.ui.LoginActivity;
import com.norravia.note.ui.NoteListActivity;
import com.norravia.order.ui.OrderCreateActivity;
import com.norravia.util.JSONUtil;
import com.norravia.zixun.bean.Doctor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class DoctorPageJobTest extends AppTest {

    private String text(int id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    /**
     * Returns the resource id of the follow label's top compound drawable (index 1 of left, top,
     * right, bottom), so follow state is checked by icon.
     */
    private int followIcon() {
        return shadowOf(((TextView) host.find(R.id.tv_dh_follow)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    /** Scrolls the shown list to its end. */
    private void scrollDown() {
        ((RecyclerView) host.find(R.id.common_list)).scrollBy(0, 100000);
        // Settling lets the list's load-more request, triggered by reaching the end, run and bind.
        host.settle();
    }

    /** Taps the view, checks the screen it opens, and goes back to the page. */
    private Activity opens(Class<? extends Activity> cls, Runnable tap) {
        // The page is remembered so the loop below can finish every activity stacked above it, one
        // at a time, even when the tap opened a chain of screens.
        Activity page = host.current();
        tap.run();
        Activity shown = host.waitForActivity(cls);
        while (host.current() != page) {
            host.current().finish();
            host.settle();
        }
        // The shown activity is returned, already finished, so callers can still read its intent.
        return shown;
    }

    private void share(int target) {
        host.click(R.id.tv_dh_share);
        // The share dialog must list its title and exactly three targets; `target` is the item
        // index 0, 1 or 2 clicked on the latest dialog.
        assertEquals(Arrays.asList("分享", "QQ好友", "微信好友", "微信朋友圈"), host.texts());
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(target);
    }

    @Test
    public void doctorPageShowsTabsFollowsSharesAndOrders() {
        // 阿青 reads 小林's diary on this page.
        UiHost.login("13900000002", "123456");
        host.start(MainActivity.class);
        host.waitForText("张明远");
        ((ViewGroup) host.find(R.id.hdv_home)).getChildAt(0).performClick();
        host.waitForActivity(DoctorHomePageActivity.class);
        assertEquals("张明远", text(R.id.tv_dh_name));
        assertEquals("主任医师", text(R.id.tv_dh_title));
        assertEquals("8.5", text(R.id.tv_dh_score));
        assertEquals("36", text(R.id.tv_dh_num));
        assertEquals("发友点评(12)", text(R.id.tv_dh_comment));
        assertEquals("生发日记(1)", text(R.id.tv_dh_note));
        // Settling before reading the info fields lets the page's later load fill them.
        host.settle();
        assertEquals("市第一人民医院 皮肤科", text(R.id.tv_di_hospital));
        assertEquals("痤疮、湿疹、银屑病", text(R.id.tv_di_shanchang));
        assertEquals("￥3元/分钟", text(R.id.tv_di_price));

        // Comments come 10 a page, newest first; the end of the list loads the rest.
        host.click(R.id.tv_dh_comment);
        host.waitForText("医生很耐心，讲得很清楚，用药一周后明显好转。");
        assertTrue(host.texts().containsAll(Arrays.asList("9.0分", "小林")));
        // The first scroll loads the second page of comments; the second reaches the end, where
        // the list shows no more items.
        scrollDown();
        host.waitForText("讲解细致，用药后好转。");
        scrollDown();
        assertTrue(host.texts().contains("回复很快，非常专业。"));
        host.waitForText("没有更多了");

        // Diaries: 查看日记 opens the diary, a picture opens the viewer.
        host.click(R.id.tv_dh_note);
        host.waitForText("开始按医生说的用药，早晚洗脸后涂一次，记录一下变化。");
        opens(NoteListActivity.class, () -> {
            host.click(R.id.tv_idn_look);
            host.waitForText("一周过去了，新长的痘痘少了很多，红肿也消了。");
        });
        // Tapping the first diary picture opens the viewer with the image list built from the
        // backend's file URLs.
        Activity viewer = opens(ShowImagesActivity.class, () -> host.click(R.id.iv_upload1));
        assertEquals(Arrays.asList(backend.baseUrl() + "/files/note1.png"), viewer.getIntent().getStringArrayListExtra("images"));

        // Follow and unfollow.
        assertEquals(R.drawable.doctor_notice, followIcon());
        host.click(R.id.tv_dh_follow);
        host.waitForToast("关注成功");
        assertEquals(R.drawable.doctor_notice_gz, followIcon());
        host.click(R.id.tv_dh_follow);
        host.waitForToast("已取消关注");
        assertEquals(R.drawable.doctor_notice, followIcon());

        // No QQ or WeChat on this device: each of the three targets says so.
        share(0);
        host.waitForToast("未安装QQ");
        share(1);
        host.waitForToast("未安装微信");
        // Counting toasts around the third target proves it shows exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        share(2);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        host.waitForToast("未安装微信");

        Activity order = opens(OrderCreateActivity.class, () -> host.click(R.id.tv_dh_act));
        // The order screen receives the page's doctor, here with `d_id` 1.
        assertEquals("1", ((Doctor) order.getIntent().getSerializableExtra("doctor")).d_id);
    }

    /**
     * Builds a `Doctor` from JSON and starts the page directly with the application as context,
     * skipping the home screen.
     */
    private void openDoctor(String json) {
        host.start(new Intent(RuntimeEnvironment.getApplication(), DoctorHomePageActivity.class)
                .putExtra("doctor", JSONUtil.gson.fromJson(json, Doctor.class)));
    }

    @Test
    public void followAndCallNeedLoginAndAnotherDoctor() {
        // With nobody logged in, both follow and the call button send the user to login.
        openDoctor("{\"d_id\":\"1\",\"u_id\":\"101\",\"name\":\"张明远\",\"is_consult\":\"1\"}");
        opens(LoginActivity.class, () -> host.click(R.id.tv_dh_follow));
        opens(LoginActivity.class, () -> host.click(R.id.tv_dh_act));

        // Logged in as the doctor shown, both actions are refused with a toast and the page stays
        // on top.
        UiHost.login("13800000001", "123456");
        host.click(R.id.tv_dh_follow);
        host.waitForToast("不能关注自己");
        host.click(R.id.tv_dh_act);
        host.waitForToast("不能咨询自己");
        assertTrue(host.current() instanceof DoctorHomePageActivity);
    }

    @Test
    public void aDoctorTakingNoCallsShowsBusy() {
        UiHost.login("13900000001", "123456");
        openDoctor("{\"d_id\":\"4\",\"u_id\":\"104\",\"name\":\"陈静\",\"is_consult\":\"0\"}");
        // With `is_consult` 0 the button shows the busy text.
        assertEquals("医生繁忙，暂不提供咨询", text(R.id.tv_dh_act));
        // A finger's tap on the disabled button does nothing.
        View act = host.find(R.id.tv_dh_act);
        long t = SystemClock.uptimeMillis();
        act.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        act.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        host.settle();
        assertTrue(host.current() instanceof DoctorHomePageActivity);
    }
}
