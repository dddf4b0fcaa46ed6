/*
 * Opens each screen of the app once from the main screen, through that screen's static launch
 * method and with the extras it takes. For each screen, opens checks that the top activity is
 * exactly the expected class and that it either has a layout or is finishing. It then lets
 * stub-backend replies land for 100 ms and finishes everything above the main screen, so every
 * launch starts from the same stack. A seeded user is logged in before MainActivity starts, so
 * screens open with an account present.
 */
package com.norravia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.norravia.charge.ui.ChargeActivity;
import com.norravia.charge.ui.ChargeResultActivity;
import com.norravia.doctor.ui.DoctorHomePageActivity;
import com.norravia.home.MainActivity;
import com.norravia.image.ui.ImagePreviewActivity;
import com.norravia.image.ui.ShowImagesActivity;
import com.norravia.join.ui.JoinDoctorStep1Activity;
import com.norravia.join.ui.JoinDoctorStep2Activity;
import com.norravia.join.ui.JoinDoctorStep3Activity;
import com.norravia.join.ui.JoinDoctorSuccessActivity;
import com.norravia.login.ui.CodePwdActivity;
import com.norravia.login.ui.FindPwdActivity;
import com.norravia.login.ui.LoginActivity;
import com.norravia.login.ui.UpdatePwdActivity;
import com.norravia.mine.ui.*;
import com.norravia.note.ui.NoteBookActivity;
import com.norravia.note.ui.NoteEditActivity;
import com.norravia.note.ui.NoteListActivity;
import com.norravia.order.ui.*;
import com.norravia.push.ui.PushNoticeActivity;
import com.norravia.search.ui.SearchActivity;
import com.norravia.welcome.WelcomeActivity;
import com.norravia.zixun.ui.DoctorListActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

/**
 * AppTest gives each test a fresh backend and host and logs out afterwards, so state changed here
 * does not reach other tests.
 */
public class AllScreensTest extends AppTest {

    /** Opens the screen through its own launch method from the main screen, then goes back. */
    private void opens(Class<? extends Activity> cls, Consumer<Activity> launch) {
        // The activity on top before the launch; the loop at the end pops back to exactly this
        // one.
        Activity main = host.current();
        launch.accept(main);
        // settle runs the looper and pushes the activity the launch call asked for; without it,
        // current() would still return the main screen.
        host.settle();
        Activity shown = host.current();
        // The match is on the exact class, so a screen that immediately starts a different one
        // fails here.
        assertEquals(cls, shown.getClass());
        ViewGroup content = shown.findViewById(android.R.id.content);
        // A screen that is already finishing passes even with an empty content view.
        assertTrue(cls.getSimpleName() + " shows no layout", content.getChildCount() > 0 || shown.isFinishing());
        // The delay lets the screen's own requests come back and be handled while it is still on
        // top.
        host.linger(100);
        // Finishes the top screen one at a time and settles after each one, so results and resumes
        // pass down the stack, and any screens a launch opened are unwound too.
        while (host.current() != main) {
            host.current().finish();
            host.settle();
        }
    }

    @Test
    public void everyScreenOpensWithItsLaunchExtras() {
        // Logs in through the app's real login call against this test's backend, before the main
        // screen starts.
        UiHost.login("13900000001", "123456");
        host.start(MainActivity.class);
        // One bundle shared by both later join steps.
        Bundle join = new Bundle();
        join.putString("name", "小林");
        join.putString("sex", "1");
        join.putString("price", "100");

        opens(WelcomeActivity.class, WelcomeActivity::launch);
        opens(ChargeActivity.class, a -> ChargeActivity.launch(a, "202506120830000005", "10", ChargeActivity.FROM_WALLET));
        opens(ChargeResultActivity.class, ChargeResultActivity::launch);
        opens(DoctorHomePageActivity.class, a -> DoctorHomePageActivity.launch(a, doctor()));
        // The image URL is built from this test's backend address, so loading it reaches the stub
        // server.
        opens(ShowImagesActivity.class, a -> ShowImagesActivity.launch(a, new ArrayList<>(Arrays.asList(backend.baseUrl() + "/files/note1.png")), 0));
        opens(ImagePreviewActivity.class, a -> ImagePreviewActivity.launch(a, 1));
        opens(JoinDoctorStep1Activity.class, JoinDoctorStep1Activity::launch);
        opens(JoinDoctorStep2Activity.class, a -> JoinDoctorStep2Activity.launch(a, join, "3"));
        opens(JoinDoctorStep3Activity.class, a -> JoinDoctorStep3Activity.launch(a, join, "3"));
        opens(JoinDoctorSuccessActivity.class, JoinDoctorSuccessActivity::launch);
        opens(LoginActivity.class, LoginActivity::launch);
        opens(FindPwdActivity.class, a -> FindPwdActivity.launch(a, "13900000001"));
        opens(CodePwdActivity.class, a -> CodePwdActivity.launch(a, "13900000001"));
        opens(UpdatePwdActivity.class, a -> UpdatePwdActivity.launch(a, "13900000001", "123456"));
        opens(MineInfoActivity.class, MineInfoActivity::launch);
        opens(MineNickNameActivity.class, MineNickNameActivity::launch);
        opens(MinePhoneCodeActivity.class, MinePhoneCodeActivity::launch);
        opens(MinePhoneUpdateActivity.class, a -> MinePhoneUpdateActivity.launch(a, "13900000009"));
        opens(MinePhonePwdActivity.class, MinePhonePwdActivity::launch);
        opens(MineWalletActivity.class, MineWalletActivity::launch);
        opens(DepositStep1Activity.class, DepositStep1Activity::launch);
        opens(DepositStep2Activity.class, a -> DepositStep2Activity.launch(a, "xl@example.com", "小林"));
        opens(DepositStep3Activity.class, a -> DepositStep3Activity.launch(a, "xl@example.com", "小林", "10"));
        opens(DepositResultActivity.class, DepositResultActivity::launch);
        opens(MineFollowActivity.class, MineFollowActivity::launch);
        opens(SettingActivity.class, SettingActivity::launch);
        opens(MineSuggestionActivity.class, MineSuggestionActivity::launch);
        opens(WebViewActivity.class, a -> WebViewActivity.launch(a, backend.baseUrl() + "/files/banner1.png"));
        opens(NoteBookActivity.class, NoteBookActivity::launch);
        opens(NoteListActivity.class, a -> NoteListActivity.launch(a, "201", "1", "202503100930000001", "张明远"));
        opens(NoteEditActivity.class, a -> NoteEditActivity.launch(a, "202506120830000005"));
        opens(OrderDetailActivity.class, a -> OrderDetailActivity.launch(a, "202506120830000005", "1"));
        opens(OrderCreateActivity.class, a -> OrderCreateActivity.launch(a, doctor()));
        opens(OrderCreateSuccessActivity.class, a -> OrderCreateSuccessActivity.launch(a, doctor(), "202506120830000005", "15"));
        opens(OrderBuyTimeActivity.class, a -> OrderBuyTimeActivity.launchNoTime(a, doctor(), 15, "202506120830000005"));
        // Empty text and an empty list open the extra-edit screen with nothing filled in.
        opens(OrderExtraEditActivity.class, a -> OrderExtraEditActivity.launch(a, 1, "", new ArrayList<>()));
        opens(OrderNoticeActivity.class, OrderNoticeActivity::launch);
        opens(PushNoticeActivity.class, PushNoticeActivity::launch);
        opens(SearchActivity.class, SearchActivity::launch);
        opens(DoctorListActivity.class, DoctorListActivity::launch);
    }
}
