/*
 * Robolectric tests for the doctor's notice list and the unread count on the home tab's bell.
 * Static helpers post forms straight to the test backend to create the three kinds of notice: an
 * order, a withdrawal and a rejected doctor profile. PushJobTest reuses these helpers along with
 * the ORDER and CASH texts. Each test first creates notices, then logs in as the doctor, opens the
 * main screen, waits for the bell count and opens the list. Rows are found by their text, and
 * their text colour shows whether they have been read.
 */
package com.norravia.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norravia.AppTest;
import com.norravia.UiHost;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;
import com.norravia.join.ui.JoinDoctorStep1Activity;
import com.norravia.order.ui.OrderDetailActivity;
import com.norravia.push.ui.PushNoticeActivity;

import org.junit.Test;

import java.io.IOException;
import java.util.Arrays;
import java.util.stream.Collectors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class NoticeJobTest extends AppTest {

    /**
     * These are the exact notice texts the backend produces for orderForDoctor1 and
     * cashForDoctor1; rows are matched by equality with them.
     */
    static final String ORDER = "小林购买了您15分钟电话咨询";
    static final String CASH = "提现申请已提交，金额10.00元";

    /** Posts a form to the backend as another party would (another user's app, or a reviewer). */
    static JsonObject post(String baseUrl, String path, String... fields) {
        // fields holds name and value pairs in turn, so fields[i] is a name and fields[i + 1] is
        // its value; for example ("u_id", "101") adds u_id=101.
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        try {
            // The call runs synchronously on the test thread, so the backend has handled the form
            // before this method returns.
            String body = new OkHttpClient().newCall(new Request.Builder().url(baseUrl + path).post(form.build()).build())
                    .execute().body().string();
            JsonObject r = JsonParser.parseString(body).getAsJsonObject();
            // Any reply whose status is not "1" fails the test, with the raw body as the failure
            // message.
            assertEquals(body, "1", r.get("status").getAsString());
            return r;
        } catch (IOException e) {
            // Network errors become assertion failures, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** Patient 小林 buys 15 minutes of doctor 1: a type 1 notice for the doctor. */
    static String orderForDoctor1(String baseUrl) {
        // The new order's number is read from data.order_num in the reply.
        return post(baseUrl, "/orderCreate", "d_id", "1", "u_id", "201", "minute", "15", "image_num", "0")
                .getAsJsonObject("data").get("order_num").getAsString();
    }

    /** Doctor 1 withdraws 10 yuan: a type 3 notice. */
    static void cashForDoctor1(String baseUrl) {
        post(baseUrl, "/cash", "u_id", "101", "alipay", "zmy@example.com", "alipay_name", "张明远", "money", "10",
                "password", "123456");
    }

    /** Doctor 1 resubmits the profile and the review office turns it down: a type 2 notice. */
    static void rejectDoctor1(String baseUrl) {
        // The two posts run in order, the profile update first and then the decision, which has
        // result 2 and a reason; that reason later appears in the notice and on the join form.
        post(baseUrl, "/update_doctor", "u_id", "101", "name", "张明远", "sex", "1", "birthday", "1975-03-01",
                "province", "北京", "city", "北京", "hospital_name", "市第一人民医院", "keshi", "皮肤科", "zhiwu", "主任医师",
                "shan_chang", "湿疹", "tel_price", "300",
                "introduce", "从事皮肤科临床工作二十余年，擅长湿疹、痤疮、银屑病等常见皮肤病的诊治，注重个体化治疗与随访，耐心解答患者的疑问。");
        post(baseUrl, "/admin_review", "u_id", "101", "result", "2", "fail_reason", "资料不全");
    }

    /** Taps a tab of the main screen's bottom bar. */
    private void tab(int index) {
        // Settling before and after the click lets pending layout and posted work finish, so the
        // tab bar exists when it is clicked and the page has switched when this returns.
        host.settle();
        ((ViewGroup) host.find(R.id.jng_nav)).getChildAt(index).performClick();
        host.settle();
    }

    /** Waits for the home tab's bell to show this count. */
    private void bell(String count) {
        tab(0);
        // The bell must be shown and must hold this exact count; a hidden bell with a stale count
        // does not satisfy the wait.
        host.waitFor(() -> host.find(R.id.tv_home_news).isShown()
                && count.equals(((TextView) host.find(R.id.tv_home_news)).getText().toString()));
    }

    /** Taps the bell. */
    private ListView openNotices() {
        host.click(R.id.rl_home_news);
        host.waitForActivity(PushNoticeActivity.class);
        ListView list = host.find(R.id.lv_push_notice);
        // The list loads asynchronously, and waiting for a first child keeps row lookups from
        // running on an empty list.
        host.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    private View row(ListView list, String text) {
        // Only the rows currently laid out are searched, so the notice must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.tv_lip_content)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no notice " + text + " in " + host.texts());
    }

    private void tap(ListView list, String text) {
        View row = row(list, text);
        // The real adapter position and item id are passed, as a real tap would pass them, so the
        // click listener sees correct values whichever it reads.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.settle();
    }

    private int color(ListView list, String text) {
        return ((TextView) row(list, text).findViewById(R.id.tv_lip_content)).getCurrentTextColor();
    }

    private int color(int id) {
        // Resolves a colour resource for comparison with a row's text colour; in these tests
        // colorText3 marks unread rows and colorText6 marks read ones.
        return host.current().getResources().getColor(id);
    }

    @Test
    public void doctorOpensANoticeDeletesAnotherAndTheBellFollows() {
        String orderNum = orderForDoctor1(backend.baseUrl());
        cashForDoctor1(backend.baseUrl());
        UiHost.login("13800000001", "123456");
        host.start(MainActivity.class);
        // Two notices were created, so the bell shows 2.
        bell("2");
        ListView list = openNotices();
        // Newest first, both unread.
        assertEquals(Arrays.asList(CASH, ORDER), host.texts().stream().filter(t -> t.equals(CASH) || t.equals(ORDER))
                .collect(Collectors.toList()));
        assertEquals(color(R.color.colorText3), color(list, CASH));
        assertEquals(color(R.color.colorText3), color(list, ORDER));

        tap(list, ORDER);
        host.waitForActivity(OrderDetailActivity.class);
        host.waitForText("订单编号:" + orderNum);
        assertTrue(host.texts().contains("小林"));
        // Back on the list, reloaded from the backend: the opened notice is read.
        Adapter before = list.getAdapter();
        host.current().finish();
        // Finishing the detail returns to the list, which reloads with a new adapter; waiting for
        // that swap makes sure the colour comes from the reloaded data.
        host.waitFor(() -> list.getAdapter() != before && color(list, ORDER) == color(R.color.colorText6));

        // A long press deletes the notice.
        row(list, CASH).performLongClick();
        host.waitFor(() -> !host.texts().contains(CASH));
        host.current().finish();
        // With one notice read and the other deleted, the bell is hidden on the main screen.
        host.waitFor(() -> host.current() instanceof MainActivity && !host.find(R.id.tv_home_news).isShown());
    }

    @Test
    public void twoQuickDeletesRemoveTheTwoPressedNotices() throws InterruptedException {
        orderForDoctor1(backend.baseUrl());
        cashForDoctor1(backend.baseUrl());
        rejectDoctor1(backend.baseUrl());
        UiHost.login("13800000001", "123456");
        host.start(MainActivity.class);
        bell("3");
        ListView list = openNotices();
        host.waitFor(() -> list.getChildCount() == 3);
        // The third row's text is kept so the test can check that it is the one row left after two
        // deletes.
        String third = ((TextView) list.getChildAt(2).findViewById(R.id.tv_lip_content)).getText().toString();
        // The first delete is done at the backend, but its reply lands after the second press.
        list.getChildAt(0).performLongClick();
        // Polling /user_notice every 20 ms until it lists 2 notices shows the first delete reached
        // the backend; the screen still shows three rows, so index 1 below is still the second
        // notice.
        while (post(backend.baseUrl(), "/user_notice", "u_id", "101").getAsJsonArray("data").size() != 2) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        list.getChildAt(1).performLongClick();
        // Both deletes must hit the rows that were pressed, which leaves only the third notice.
        host.waitFor(() -> list.getCount() == 1);
        assertEquals(third, ((TextView) list.getChildAt(0).findViewById(R.id.tv_lip_content)).getText().toString());
    }

    @Test
    public void choosingTheTodoTabMarksOrderNoticesRead() {
        orderForDoctor1(backend.baseUrl());
        cashForDoctor1(backend.baseUrl());
        UiHost.login("13800000001", "123456");
        host.start(MainActivity.class);
        bell("2");
        tab(1);
        // Choosing this tab is what marks the order notices read at the backend.
        host.click(R.id.tv_zx_td);
        // The request lands off screen; wait until the backend has it, as the next screens read it.
        host.waitFor(() -> "1".equals(post(backend.baseUrl(), "/getNoticeNum", "u_id", "101").get("data").getAsString()));
        tab(0);
        ListView list = openNotices();
        // The order notice is now read and the cash notice is still unread, so the bell drops from
        // 2 to 1.
        assertEquals(color(R.color.colorText6), color(list, ORDER));
        assertEquals(color(R.color.colorText3), color(list, CASH));
        host.current().finish();
        bell("1");
    }

    @Test
    public void aReviewNoticeOpensTheJoinFormAndAWalletNoticeOpensNothing() {
        cashForDoctor1(backend.baseUrl());
        rejectDoctor1(backend.baseUrl());
        UiHost.login("13800000001", "123456");
        host.start(MainActivity.class);
        bell("2");
        ListView list = openNotices();
        tap(list, CASH);
        // Tapping the wallet notice only marks it read, and the notice list stays in front.
        host.waitFor(() -> color(list, CASH) == color(R.color.colorText6));
        assertTrue(host.current() instanceof PushNoticeActivity);

        // The rejection text joins a fixed prefix with the reason posted in rejectDoctor1.
        tap(list, "医生资格审核未通过：资料不全");
        host.waitForActivity(JoinDoctorStep1Activity.class);
        host.waitForText("资料不全");
    }
}
