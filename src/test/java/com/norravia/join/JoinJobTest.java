/*
 * Tests the join-doctor flow. It covers the three steps and their field checks in order, the
 * review states shown on step 1, the picker wheels and the certificate upload. Static helpers play
 * the device's gallery (`pickPicture`) and other parties posting to the backend (`post`), so
 * review decisions can be made between UI steps. `post` is public so other tests can reuse it.
 */
package com.norravia.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norravia.AppTest;
import com.norravia.UiHost;
import com.norravia.haopifu.R;
import com.norravia.home.MainActivity;
import com.norravia.image.ui.ImagePreviewActivity;
import com.norravia.join.ui.JoinDoctorStep1Activity;
import com.norravia.join.ui.JoinDoctorStep2Activity;
import com.norravia.join.ui.JoinDoctorStep3Activity;
import com.norravia.join.ui.JoinDoctorSuccessActivity;
import com.norravia.login.AccountManager;
import com.norravia.login.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class JoinJobTest extends AppTest {

    /**
     * The intro the join screens submit; it is at least 50 characters long, which the 50-400
     * character check later relies on.
     */
    static final String INTRO = "从事皮肤科临床工作十五年，擅长脱发、斑秃、脂溢性皮炎等毛发疾病的诊断与治疗，曾在多家三甲医院进修，发表相关论文十余篇。";
    /**
     * The banner step 1 shows while an application is under review.
     */
    static final String REVIEWING = "医生资格审核中，若有疑问请咨询400-000-0000";

    /** Taps the certificate, then 从相册选择, and answers the gallery with a picture file, as the device's picker would. */
    static void pickPicture(UiHost host) throws Exception {
        // Opening the certificate goes through the preview screen, whose gallery button starts the
        // picker answered below.
        host.click(R.id.iv_js2_paper);
        host.waitForActivity(ImagePreviewActivity.class);
        // The picture is copied into the app's cache dir so the returned file Uri points at a real
        // PNG.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        Files.copy(Paths.get("stubs/backend/files/cert.png"), picture.toPath());
        host.click(R.id.select_photo);
        // `RESULT_OK` with the file Uri is what the gallery would return; step 2 must come back on
        // top afterwards.
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        host.waitForActivity(JoinDoctorStep2Activity.class);
    }

    /** Turns a picker's wheel down by some rows, as a flick would. */
    void roll(int wheel, int rows) throws Exception {
        // `NumberPicker`'s private `changeValueByOne(true)` steps the wheel one row at a time
        // without animation; settling lets dependent wheels update.
        Method down = NumberPicker.class.getDeclaredMethod("changeValueByOne", boolean.class);
        down.setAccessible(true);
        for (int i = 0; i < rows; i++) down.invoke(host.find(wheel), true);
        host.settle();
    }

    /** The label a wheel shows at its value. */
    String label(int wheel) {
        NumberPicker picker = host.find(wheel);
        // Displayed labels are indexed from the wheel's minimum, so value minus minimum gives the
        // shown text.
        return picker.getDisplayedValues()[picker.getValue() - picker.getMinValue()];
    }

    /** Posts to the stand-in backend as another party would (a reviewer, an earlier submit), expecting success. */
    public static String post(String url, File file, String... fields) {
        // Fields come as name-value pairs, so `fields` must have an even length.
        RequestBody body;
        if (file == null) {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < fields.length; i += 2) form.add(fields[i], fields[i + 1]);
            body = form.build();
        } else {
            // With a file the body is multipart and the file goes as the PNG part `live_pic`.
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (int i = 0; i < fields.length; i += 2) multi.addFormDataPart(fields[i], fields[i + 1]);
            body = multi.addFormDataPart("live_pic", file.getName(), RequestBody.create(MediaType.parse("image/png"), file)).build();
        }
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            String reply = r.body().string();
            // The raw reply is the assertion message, so a refusal shows the server's answer.
            assertTrue(reply, reply.contains("\"status\":\"1\""));
            return reply;
        } catch (java.io.IOException e) {
            // I/O failures become assertion errors, so callers need no checked exception.
            throw new AssertionError(e);
        }
    }

    /** The application form of u_id as the join screens send it. */
    static String[] form(String uid, String hospital) {
        // Field pairs in the order `post` consumes them, with `sex` 2 and `tel_price` 250.
        return new String[]{"u_id", uid, "name", "林青", "sex", "2", "birthday", "1985-01-01", "province", "北京市",
                "city", "东城区", "hospital_name", hospital, "introduce", INTRO, "tel_price", "250", "shan_chang", "脱发",
                "keshi", "皮肤科", "zhiwu", "住院医师"};
    }

    /** How many of the step bar's four lines are coloured: 0 at step 1, 2 at step 2, 4 at step 3. */
    int bar() {
        // Counts the step-bar lines whose `ColorDrawable` colour equals `colorPrimary`; the cast
        // fails if a line has another kind of background.
        int n = 0;
        for (int id : new int[]{R.id.v_ljs_1, R.id.v_ljs_2, R.id.v_ljs_3, R.id.v_ljs_4}) {
            if (((ColorDrawable) host.find(id).getBackground()).getColor() == host.current().getResources().getColor(R.color.colorPrimary)) n++;
        }
        return n;
    }

    @Test
    public void aPatientAppliesInThreeStepsFromTheHomeTile() throws Exception {
        host.start(MainActivity.class);
        host.click(R.id.ll_home_join);
        host.waitForActivity(LoginActivity.class);
        host.type(R.id.etv_login_phone, "13900000002");
        host.type(R.id.etv_login_pwd, "123456");
        host.click(R.id.tv_act_login);
        host.waitForActivity(MainActivity.class);
        host.click(R.id.ll_home_join);
        host.waitForActivity(JoinDoctorStep1Activity.class);
        host.type(R.id.etv_js1_name, "林青");
        host.click(R.id.rb_js1_female);
        host.click(R.id.tv_js1_birthday);
        // The year wheel starts at 1985, so five rows down give 1990-01-01.
        roll(R.id.special_date_year, 5);
        host.click(R.id.yes);
        host.click(R.id.tv_js1_position);
        assertEquals(Arrays.asList("北京市", "东城区"), Arrays.asList(label(R.id.home_province), label(R.id.home_city)));
        // Two province rows and three city rows move the default selection to the expected pair.
        roll(R.id.home_province, 2);
        roll(R.id.home_city, 3);
        assertEquals(Arrays.asList("河北省", "邯郸市"), Arrays.asList(label(R.id.home_province), label(R.id.home_city)));
        host.click(R.id.yes);
        host.type(R.id.etv_js1_hospital, "市第二医院");
        host.type(R.id.etv_js1_keshi, "皮肤科");
        host.click(R.id.etv_js1_zhiwu);
        // Three rows down the title wheel reach the title asserted below.
        roll(R.id.picker_zhiwu, 3);
        host.click(R.id.yes);
        assertTrue(host.texts().containsAll(Arrays.asList("1990-01-01", "河北省-邯郸市", "主任医师")));
        host.click(R.id.tv_js1_next);

        host.waitForActivity(JoinDoctorStep2Activity.class);
        assertEquals(2, bar());
        host.type(R.id.etv_js2_shanchang, "脱发");
        host.type(R.id.etv_js2_introduce, INTRO);
        pickPicture(host);
        host.click(R.id.tv_js2_next);

        host.waitForActivity(JoinDoctorStep3Activity.class);
        assertEquals(4, bar());
        // The price is entered in yuan and stored times 100, so 2.5 becomes 250 and shows back as
        // 2.50.
        host.type(R.id.etv_js3_price, "2.5");
        host.click(R.id.tv_js3_submit);
        host.waitForActivity(JoinDoctorSuccessActivity.class);
        assertTrue(host.texts().contains("您的信息已提交审核，我们会尽快处理，若有疑问，请致电：400-000-0000"));

        // 查看审核进度: step 1 again, under review, filled from the draft.
        host.waitFor(() -> "0".equals(AccountManager.getAccountManager().getUser().sh_status));
        host.clickText("查看审核进度");
        host.waitForActivity(JoinDoctorStep1Activity.class);
        assertTrue(host.texts().containsAll(Arrays.asList(REVIEWING, "林青", "1990-01-01", "河北省-邯郸市", "市第二医院", "主任医师")));
        assertTrue(((android.widget.RadioButton) host.find(R.id.rb_js1_female)).isChecked());
        host.click(R.id.tv_js1_next);
        host.click(R.id.tv_js2_next);
        assertEquals("2.50", ((TextView) host.find(R.id.etv_js3_price)).getText().toString());
    }

    @Test
    public void theReviewRejectsThenPassesAndTheRejectedUserResubmits() throws Exception {
        File cert = new File("stubs/backend/files/cert.png");
        // An application for user 202 is submitted and rejected with a reason before the app
        // starts, so step 1 opens showing the reason and the earlier form.
        post(backend.baseUrl() + "/joinDoctor", cert, form("202", "市第二医院"));
        post(backend.baseUrl() + "/admin_review", null, "u_id", "202", "result", "2", "fail_reason", "医院名称有误");

        UiHost.login("13900000002", "123456");
        host.start(MainActivity.class);
        host.click(R.id.ll_home_join);
        host.waitForActivity(JoinDoctorStep1Activity.class);
        assertTrue(host.texts().containsAll(Arrays.asList("医院名称有误", "林青", "市第二医院")));
        host.type(R.id.etv_js1_hospital, "市第三医院");
        host.click(R.id.tv_js1_next);
        assertTrue(host.texts().containsAll(Arrays.asList("医院名称有误", "脱发", INTRO)));
        host.click(R.id.tv_js2_next);
        host.click(R.id.tv_js3_submit);
        host.waitForActivity(JoinDoctorSuccessActivity.class);
        // The success screen refreshes the user: let that reply (still reviewing) land before the decision.
        host.waitFor(() -> "0".equals(AccountManager.getAccountManager().getUser().sh_status));

        // Approval lands while the success screen is open; the user refresh after returning to
        // main must then see `sh_status` 1.
        post(backend.baseUrl() + "/admin_review", null, "u_id", "202", "result", "1");
        host.clickText("稍后再看");
        host.waitForActivity(MainActivity.class);
        host.waitFor(() -> "1".equals(AccountManager.getAccountManager().getUser().sh_status));
        host.clickText("首页");
        host.click(R.id.ll_home_join);
        host.waitForActivity(JoinDoctorStep1Activity.class);
        assertTrue(host.texts().containsAll(Arrays.asList("医生资格已经审核通过，准备好发友的来电咨询吧", "市第三医院")));
        // Now a doctor: back on 我的, the call switch shows.
        host.current().onBackPressed();
        host.settle();
        host.clickText("我的");
        host.waitForText("关闭电话咨询");
    }

    @Test
    public void stepOneShowsEachReviewState() {
        UiHost.login("13900000001", "123456");
        host.start(JoinDoctorStep1Activity.class);
        // A user who never applied sees an empty step 1 with no bar lines coloured.
        assertEquals(0, bar());
        assertEquals(Arrays.asList("基本信息", "基本信息", "附加信息", "价格设置", "姓名", "性别", "男", "女", "生日", "常住地", "医院", "科室", "职务", "下一步"), host.texts());

        UiHost.login("13800000001", "123456");
        host.start(JoinDoctorStep1Activity.class);
        // An approved doctor sees all four lines coloured and the approved banner with the stored
        // data.
        assertEquals(4, bar());
        assertTrue(host.texts().containsAll(Arrays.asList("医生资格已经审核通过，准备好发友的来电咨询吧",
                "张明远", "1972-03-15", "北京-北京", "市第一人民医院", "皮肤科", "主任医师")));

        // Updating the doctor's data puts the application back under review with the new form.
        post(backend.baseUrl() + "/update_doctor", null, form("101", "市第一人民医院"));
        UiHost.login("13800000001", "123456");
        host.start(JoinDoctorStep1Activity.class);
        assertEquals(4, bar());
        assertTrue(host.texts().containsAll(Arrays.asList(REVIEWING, "林青", "北京市-东城区")));

        // A rejection sets the bar back to 0 and fills step 1 from the submitted form, including
        // the female choice from `sex` 2.
        post(backend.baseUrl() + "/admin_review", null, "u_id", "101", "result", "2", "fail_reason", "资料不全");
        UiHost.login("13800000001", "123456");
        host.start(JoinDoctorStep1Activity.class);
        assertEquals(0, bar());
        assertTrue(host.texts().containsAll(Arrays.asList("资料不全", "林青")));
        assertTrue(((android.widget.RadioButton) host.find(R.id.rb_js1_female)).isChecked());
    }

    @Test
    public void eachStepChecksItsFieldsInOrder() {
        UiHost.login("13900000001", "123456");
        host.start(JoinDoctorStep1Activity.class);
        String[] steps = {"请填写真实姓名", "请选择生日", "请选择常住地", "请选择医院", "请选择科室", "请选择职务"};
        Runnable[] fills = {() -> host.type(R.id.etv_js1_name, " 林青 "), () -> pick(R.id.tv_js1_birthday),
                () -> pick(R.id.tv_js1_position), () -> host.type(R.id.etv_js1_hospital, "市第二医院"),
                () -> host.type(R.id.etv_js1_keshi, "皮肤科"), () -> pick(R.id.etv_js1_zhiwu)};
        // A one-character name padded with spaces is refused first, while the padded two-character
        // name filled in afterwards passes.
        host.type(R.id.etv_js1_name, " 林 ");
        // Each tap must be refused with the toast of the first field still missing; filling that
        // field moves the check on to the next one.
        for (int i = 0; i < steps.length; i++) {
            host.click(R.id.tv_js1_next);
            host.waitForToast(steps[i]);
            assertTrue(host.current() instanceof JoinDoctorStep1Activity);
            fills[i].run();
        }
        host.click(R.id.tv_js1_next);
        host.waitForActivity(JoinDoctorStep2Activity.class);

        host.click(R.id.tv_js2_next);
        host.waitForToast("请填写擅长");
        host.type(R.id.etv_js2_shanchang, "脱发");
        // Forty-nine characters padded with spaces are refused, while exactly 50 pass, moving on
        // to the certificate check.
        host.type(R.id.etv_js2_introduce, " " + INTRO.substring(0, 49) + " ");
        host.click(R.id.tv_js2_next);
        host.waitForToast("请填写50-400字个人简介");
        host.type(R.id.etv_js2_introduce, INTRO.substring(0, 50));
        host.click(R.id.tv_js2_next);
        host.waitForToast("请提交医生资格证");
        assertTrue(host.current() instanceof JoinDoctorStep2Activity);
    }

    @Test
    public void theBirthdayWheelsReachTheLastDayOfThisYear() throws Exception {
        UiHost.login("13900000001", "123456");
        host.start(JoinDoctorStep1Activity.class);
        host.click(R.id.tv_js1_birthday);
        // Rolling the year by the current year minus 1985 reaches this year. The wheels with ids
        // `hour` and `minute` step the month and day here: 1 + 11 = 12 and 1 + 30 = 31.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        roll(R.id.special_date_year, year - 1985);
        roll(R.id.special_date_hour, 11);
        roll(R.id.special_date_minute, 30);
        host.click(R.id.yes);
        assertTrue(host.texts().contains(year + "-12-31"));
    }

    /**
     * Opens a field's picker and accepts its default value.
     */
    private void pick(int field) {
        host.click(field);
        host.click(R.id.yes);
    }

    @Test
    public void stepThreeSendsANewCertificateOnlyWhenOneWasPicked() throws Exception {
        UiHost.login("13800000001", "123456");
        host.start(JoinDoctorStep1Activity.class);
        host.click(R.id.tv_js1_next);
        host.click(R.id.tv_js2_next);
        // An emptied price is refused; 3.5 is then sent as 350.
        host.type(R.id.etv_js3_price, "");
        host.click(R.id.tv_js3_submit);
        host.waitForToast("请填写咨询价格");
        host.type(R.id.etv_js3_price, "3.5");
        host.click(R.id.tv_js3_submit);
        host.waitForActivity(JoinDoctorSuccessActivity.class);
        host.waitFor(() -> "0".equals(AccountManager.getAccountManager().getUser().sh_status));
        // With no new picture chosen, the stored certificate stays the earlier `cert.png`.
        assertEquals(backend.baseUrl() + "/files/cert.png", AccountManager.getAccountManager().getUser().live_pic);
        assertEquals("350", AccountManager.getAccountManager().getUser().price);

        host.clickText("查看审核进度");
        host.click(R.id.tv_js1_next);
        pickPicture(host);
        host.click(R.id.tv_js2_next);
        host.click(R.id.tv_js3_submit);
        host.waitForActivity(JoinDoctorSuccessActivity.class);
        // After a new picture is picked and submitted, the stored certificate is a fresh upload
        // whose name starts with `up_`.
        host.waitFor(() -> AccountManager.getAccountManager().getUser().live_pic.startsWith(backend.baseUrl() + "/files/up_"));
    }
}
