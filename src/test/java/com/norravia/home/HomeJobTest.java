/*
 * Tests the home screen as shown from server data and from cache. It covers banners with their
 * auto-stepping dots, topics, recommended doctors, the notice badge and each entry tile, logged in
 * and out. The `opens` helper clicks a view, waits for the expected activity, finishes it and
 * waits until the main screen is back. `scrollEnds` is public static so other tests can finish a
 * pager's smooth scroll the same way.
 */
package com.norravia.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norravia.AppTest;
import com.norravia.UiHost;
import com.norravia.cache.EasyCacheManager;
import com.norravia.doctor.ui.DoctorHomePageActivity;
import com.norravia.haopifu.R;
import com.norravia.home.bean.HomeData;
import com.norravia.join.ui.JoinDoctorStep1Activity;
import com.norravia.login.ui.LoginActivity;
import com.norravia.mine.ui.WebViewActivity;
import com.norravia.note.ui.NoteBookActivity;
import com.norravia.push.ui.PushNoticeActivity;
import com.norravia.util.JSONUtil;
import com.norravia.zixun.ui.DoctorListActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HomeJobTest extends AppTest {

    /** Taps the view, checks the screen it opens, and comes back. */
    private Activity opens(Class<? extends Activity> cls, View view) {
        // Remembered so the helper can wait until the main screen is current again before the next
        // tap.
        Activity main = host.current();
        view.performClick();
        Activity shown = host.waitForActivity(cls);
        shown.finish();
        host.waitFor(() -> host.current() == main);
        return shown;
    }

    /** Runs the pager's smooth scroll to its end, as drawing frames would. */
    public static void scrollEnds(View pager) {
        // Sixty frames of 16 ms give the scroller about 960 ms of main-looper time, with
        // `computeScroll` advancing it once per frame.
        for (int i = 0; i < 60; i++) {
            pager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Returns the drawable resource behind the i-th banner dot, so filled and empty dots can be
     * told apart.
     */
    private int dot(int i) {
        ViewGroup dots = host.find(R.id.ll_point);
        return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
    }

    @Test
    public void homeShowsBannersTopicsDoctorsAndOpensEachEntry() throws Exception {
        // Another patient rates doctor 1's consultation: one unread notice for the doctor.
        new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl() + "/order_comment").post(new FormBody.Builder()
                .add("order_num", "202505201015000003").add("comment", "很好").add("score", "8.0").build()).build()).execute().close();
        // The order rating sent above leaves this doctor one unread notice.
        UiHost.login("13800000001", "123456");
        host.start(MainActivity.class);
        host.waitForText("张明远");
        assertTrue(host.texts().containsAll(Arrays.asList("李雪梅", "王建国")));
        // The badge appears only after its count loads, so the test waits before reading it.
        host.waitFor(() -> host.find(R.id.tv_home_news).getVisibility() == View.VISIBLE);
        assertEquals("1", ((TextView) host.find(R.id.tv_home_news)).getText().toString());

        // Two banners, two dots; the pager steps every 5 s and the dot follows.
        ViewGroup banner = host.find(R.id.vp_banner);
        assertEquals(2, ((ViewGroup) host.find(R.id.ll_point)).getChildCount());
        assertEquals(R.drawable.banner_point_fill, dot(0));
        // Five seconds of clock trigger one auto-step; `scrollEnds` completes the animation before
        // the dots are read.
        host.advance(5000);
        scrollEnds(banner);
        assertEquals(R.drawable.banner_point_fill, dot(1));
        assertEquals(R.drawable.banner_point_empty, dot(0));

        // The page whose left edge equals the pager's scroll offset is the one on screen. After
        // one step of two banners that is the second, hence `topic2` below.
        View shownBanner = null;
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) shownBanner = banner.getChildAt(i);
        }
        Activity web = opens(WebViewActivity.class, shownBanner);
        assertEquals(backend.baseUrl() + "/files/topic2.png", web.getIntent().getStringExtra("url"));
        // The first topic tile opens the web view on `topic1`.
        web = opens(WebViewActivity.class, ((ViewGroup) host.find(R.id.ll_home_topic)).getChildAt(0));
        assertEquals(backend.baseUrl() + "/files/topic1.png", web.getIntent().getStringExtra("url"));

        // The second recommended doctor opens a page showing that doctor's name.
        Activity page = opens(DoctorHomePageActivity.class, ((ViewGroup) host.find(R.id.hdv_home)).getChildAt(1));
        assertEquals("李雪梅", ((TextView) page.findViewById(R.id.tv_dh_name)).getText().toString());
        opens(DoctorListActivity.class, host.find(R.id.ll_home_find));
        opens(DoctorListActivity.class, host.find(R.id.tv_home_404));
        opens(NoteBookActivity.class, host.find(R.id.ll_home_note));
        opens(JoinDoctorStep1Activity.class, host.find(R.id.ll_home_join));
        opens(PushNoticeActivity.class, host.find(R.id.rl_home_news));
    }

    @Test
    public void loggedOutTilesAndBellAskForLogin() {
        host.start(MainActivity.class);
        host.waitForText("张明远");
        // Logged out, the notice badge is gone and the note, join and notice entries each open
        // login.
        assertEquals(View.GONE, host.find(R.id.tv_home_news).getVisibility());
        opens(LoginActivity.class, host.find(R.id.ll_home_note));
        opens(LoginActivity.class, host.find(R.id.ll_home_join));
        opens(LoginActivity.class, host.find(R.id.rl_home_news));
    }

    @Test
    public void theBannerDotsFollowTheServersCountOverTheCachedOne() {
        // Three banners are cached but the server sends two, so the dots must follow the server's
        // count.
        EasyCacheManager.getInstance().create(HomeCacheProxy.class).cacheHome(JSONUtil.gson.fromJson("{\"banner\":"
                + "[{\"banner_imgpath\":\"\"},{\"banner_imgpath\":\"\"},{\"banner_imgpath\":\"\"}]}", HomeData.Home.class));
        host.start(MainActivity.class);
        host.waitForText("张明远");
        assertEquals(2, ((ViewGroup) host.find(R.id.ll_point)).getChildCount());
        assertEquals(R.drawable.banner_point_fill, dot(0));
    }

    @Test
    public void cachedHomeShowsWhenTheServerIsDown() {
        HomeData.Home cached = JSONUtil.gson.fromJson("{\"banner\":[],\"banner_middle\":[],\"doctor_recommend\":"
                + "[{\"d_id\":\"9\",\"name\":\"缓存医生\",\"score\":\"9.0\"}]}", HomeData.Home.class);
        EasyCacheManager.getInstance().create(HomeCacheProxy.class).cacheHome(cached);
        // With the backend stopped before the screen starts, only the cache can supply the doctor
        // shown.
        backend.stop();
        host.start(MainActivity.class);
        assertTrue(host.texts().contains("缓存医生"));
    }
}
