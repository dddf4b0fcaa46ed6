package com.norravia.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norravia.AppTest;
import com.norravia.UiHost;
import com.norravia.doctor.ui.DoctorHomePageActivity;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;
import com.norravia.login.AccountManager;
import com.norravia.order.ui.OrderDetailActivity;
import com.norravia.zixun.ui.DoctorListActivity;

import org.junit.Test;

import java.util.Arrays;

import static com.norravia.join.JoinJobTest.post;

import org.robolectric.shadows.ShadowToast;

/** The doctor's side: the call switch and own page on 我的, and calling patients back from the orders. */
public class DoctorJobTest extends AppTest {

    @Test
    public void aDoctorSwitchesCallsOffAndPatientsSeeHimBusy() {
        UiHost.login("13800000001", "123456");
        host.start(MainActivity.class);
        host.clickText("我的");
        host.click(R.id.tv_mine_phone);
        assertTrue(host.texts().contains("关闭电话咨询后，患者将不能向你发起电话咨询邀请，您确定关闭吗？"));
        host.clickText("确定");
        host.waitForText("开启电话咨询");

        host.clickText("我的主页");
        host.waitForActivity(DoctorHomePageActivity.class);
        assertTrue(host.texts().containsAll(Arrays.asList("张明远", "主任医师", "市第一人民医院 皮肤科", "痤疮、湿疹、银屑病")));
        host.current().onBackPressed();
        host.settle();
        // Back on 我的, the switch still shows what the server confirmed.
        assertTrue(host.texts().contains("开启电话咨询"));

        UiHost.login("13900000001", "123456");
        host.clickText("首页");
        host.click(R.id.ll_home_find);
        host.waitForActivity(DoctorListActivity.class);
        host.waitForText("张明远");
        host.clickText("张明远");
        host.waitForActivity(DoctorHomePageActivity.class);
        assertTrue(host.texts().contains("医生繁忙，暂不提供咨询"));
    }

    @Test
    public void theSwitchShowsTheServersRefusalAndStaysAsItWas() {
        UiHost.login("13800000001", "123456");
        // The session ends elsewhere (logged out on another device).
        post(backend.baseUrl() + "/logout", null, "u_id", "101", "user_token", AccountManager.getAccountManager().getUser().user_token);
        host.start(MainActivity.class);
        host.clickText("我的");
        host.click(R.id.tv_mine_phone);
        host.clickText("确定");
        host.waitForToast("登录已失效，请重新登录");
        assertTrue(host.texts().contains("关闭电话咨询"));
    }

    @Test
    public void aDoctorHasTheCallBackServiceCallThePatientFromTheListAndTheDetail() {
        // Doctor 2's open order from 小林: 20 minutes bought, 5 used; each call counts 5.
        UiHost.login("13800000002", "123456");
        host.start(MainActivity.class);
        host.clickText("问诊");
        // The list coalesces updates with a 2 s timer: let its clock run while the replies land.
        host.waitFor(() -> {
            host.advance(1000);
            return host.texts().contains("提供咨询");
        });
        host.clickText("提供咨询");
        // The list reports only failures: the call shows at the backend.
        host.waitFor(() -> post(backend.baseUrl() + "/orderInfo", null, "order_num", ORDER, "check_type", "2").contains("剩余10分钟"));

        host.clickText("小林");
        host.waitForActivity(OrderDetailActivity.class);
        assertEquals("呼叫中", supportConsultation());
        assertEquals("呼叫中", supportConsultation());
        assertEquals("余额不足", supportConsultation());
        post(backend.baseUrl() + "/openCloseConsul", null, "d_id", "2", "session_id", AccountManager.getAccountManager().getUser().session_id);
        assertEquals("呼叫失败", supportConsultation());
    }

    static final String ORDER = "202506120830000005";

    /** Taps 提供咨询 and returns the toast it brings. */
    private String supportConsultation() {
        int shown = ShadowToast.shownToastCount();
        host.clickText("提供咨询");
        host.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }
}
