/*
 * Robolectric tests for the app's push receiver, reached by sending the broadcasts the push
 * service would send. A registration broadcast binds the logged-in user's id as the alias. A
 * custom message with a JSON payload posts a system notification whose id equals the message type
 * (1 order, 2 profile decision, 3 wallet). The notification's content intent, when it has one,
 * opens the matching screen. Types 2 and 3 also update the stored user, and malformed or unknown
 * payloads post nothing.
 */
package com.norravia.push;

import static com.norravia.push.NoticeJobTest.CASH;
import static com.norravia.push.NoticeJobTest.ORDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.norravia.AppTest;
import com.norravia.UiHost;
import com.norravia.haopifu.R;
import com.norravia.join.ui.JoinDoctorStep1Activity;
import com.norravia.login.AccountManager;
import com.norravia.mine.ui.MineWalletActivity;
import com.norravia.order.ui.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import cn.jpush.android.api.JPushInterface;

public class PushJobTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The push service's part: a broadcast with its action and extras, to the app's receiver as declared. */
    private void deliver(String action, String extra, String value) {
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).putExtra(extra, value));
        // Settling after the broadcast runs the receiver and any work it posts before the caller
        // checks the result.
        host.settle();
    }

    private void message(String payload) {
        deliver(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, payload);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Taps the notification as the system does: sends its content intent. */
    private void open(Notification n) throws PendingIntent.CanceledException {
        // This needs a content intent; the wallet notification has none and is never opened here.
        n.contentIntent.send();
        host.settle();
    }

    @Test
    public void registrationBindsTheUserAndAnOrderMessageOpensTheOrder() throws Exception {
        UiHost.login("13800000001", "123456");
        // As after a restart with the user kept logged in: nothing bound until the service registers.
        JPushInterface.setAlias(app, null, null);
        deliver(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "reg-1");
        // The alias is the logged-in doctor's user id, 101, the same id the NoticeJobTest helpers
        // post as u_id.
        assertEquals("101", JPushInterface.getAlias());

        String orderNum = NoticeJobTest.orderForDoctor1(backend.baseUrl());
        // check_type 2 opens the detail from the doctor's side, which names the patient.
        message("{\"type\":\"1\",\"msg\":\"" + ORDER + "\",\"order_num\":\"" + orderNum + "\",\"check_type\":\"2\"}");
        // The notification id equals the message type, 1 here.
        Notification n = notifications().getNotification(1);
        assertEquals(ORDER, shadowOf(n).getContentText());
        assertEquals(app.getString(R.string.app_name), shadowOf(n).getContentTitle());
        open(n);
        host.waitForActivity(OrderDetailActivity.class);
        host.waitForText("订单编号:" + orderNum);
        assertTrue(host.texts().contains("小林"));
    }

    @Test
    public void aReviewMessageRefreshesTheUserAndOpensTheJoinForm() throws Exception {
        UiHost.login("13800000001", "123456");
        NoticeJobTest.rejectDoctor1(backend.baseUrl());
        message("{\"type\":\"2\",\"msg\":\"医生资格审核未通过：资料不全\",\"review_status\":\"2\",\"fail_reson\":\"资料不全\"}");
        Notification n = notifications().getNotification(2);
        assertEquals("医生资格审核未通过：资料不全", shadowOf(n).getContentText());
        // The stored user reaches the rejected status "2" only after a later refresh, so the test
        // waits for it rather than checking at once.
        host.waitFor(() -> "2".equals(AccountManager.getAccountManager().getUser().sh_status));
        open(n);
        host.waitForActivity(JoinDoctorStep1Activity.class);
        host.waitForText("资料不全");
    }

    @Test
    public void aWalletMessageRefreshesTheUserAndOpensNothing() {
        UiHost.login("13800000001", "123456");
        NoticeJobTest.cashForDoctor1(backend.baseUrl());
        message("{\"type\":\"3\",\"msg\":\"" + CASH + "\"}");
        Notification n = notifications().getNotification(3);
        assertEquals(CASH, shadowOf(n).getContentText());
        // Wallet messages carry no content intent, so tapping the notification opens nothing.
        assertNull(n.contentIntent);
        // The stored money value 44600 appears as 446 on the wallet screen, a factor of 100.
        host.waitFor(() -> "44600".equals(AccountManager.getAccountManager().getUser().money));
        host.start(MineWalletActivity.class);
        assertTrue(host.texts().contains("446"));
    }

    @Test
    public void badPayloadsPostNothingAndNoAliasIsBoundWhileLoggedOut() {
        // While logged out, registration binds nothing, so the alias stays null.
        JPushInterface.setAlias(app, null, null);
        deliver(JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.EXTRA_REGISTRATION_ID, "reg-1");
        assertNull(JPushInterface.getAlias());

        // Plain text, the unknown type 9 and a payload with no type each post no notification.
        message("订单消息");
        message("{\"type\":\"9\",\"msg\":\"未知\"}");
        message("{\"msg\":\"无类型\"}");
        assertEquals(0, notifications().size());
    }
}
