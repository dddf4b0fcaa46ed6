/*
 * Robolectric tests for app start: the splash screen's three-second delay, the three-page guide
 * shown on first start, and the main screen's tab bar with its swipeable pager. The first test
 * depends on the order of starts, because the guide appears the first time and a second UiHost
 * then goes from splash straight to the main screen. Tab text colours show which tab is selected.
 */
package com.norravia.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import com.norravia.AppTest;
import com.norravia.UiHost;
import com.norravia.cache.EasyCacheManager;
import com.norravia.haopifu.R;
import com.norravia.home.HomeCacheProxy;
import com.norravia.home.MainActivity;
import com.norravia.view.JazzyViewPager;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void firstStartShowsTheGuideThenLaterStartsGoStraightToTheMainScreen() {
        host.start(SplashActivity.class);
        // At 2900 ms the splash is still showing; the next 100 ms reaches 3000 ms, and the app
        // moves on.
        host.advance(2900);
        assertTrue(host.current() instanceof SplashActivity);
        host.advance(100);
        WelcomeActivity welcome = host.waitForActivity(WelcomeActivity.class);
        // The guide prefetches the home data into the cache.
        host.waitFor(() -> EasyCacheManager.getInstance().create(HomeCacheProxy.class).loadCachedHome() != null);

        ViewPager pager = host.find(R.id.vp_welcome);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumping without animation to the last page, index 2, shows the end button.
        pager.setCurrentItem(2, false);
        host.settle();
        host.click(R.id.iv_wel_end);
        host.waitForActivity(MainActivity.class);
        assertTrue(welcome.isFinishing());
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("首页", "问诊", "我的")));

        // A second host starts the splash again in the same test, after the guide has been
        // completed.
        UiHost later = new UiHost();
        later.start(SplashActivity.class);
        later.advance(3000);
        assertNotNull(later.waitForActivity(MainActivity.class));
    }

    @Test
    public void leavingTheSplashBeforeItsThreeSecondsOpensNothing() {
        host.start(SplashActivity.class);
        // Backing out before the delay ends must cancel the pending move, so after 3000 ms no
        // activity is current.
        host.current().onBackPressed();
        host.settle();
        host.advance(3000);
        assertNull(host.current());
    }

    private int tabColour(String name) {
        // Searches the three tab items for the one whose label matches and returns its text
        // colour.
        for (int i = 0; i < 3; i++) {
            TextView tab = ((android.view.ViewGroup) host.find(R.id.jng_nav)).getChildAt(i).findViewById(R.id.tv_nav_item_name);
            if (tab.getText().toString().equals(name)) return tab.getCurrentTextColor();
        }
        throw new AssertionError(name);
    }

    @Test
    public void tappingATabOrSwipingSwitchesThePage() {
        host.start(MainActivity.class);
        JazzyViewPager pager = host.find(R.id.jvp_nav);
        host.clickText("我的");
        assertEquals(2, pager.getCurrentItem());
        // 0xFF46A3DB is the selected tab's colour and 0xFF333333 an unselected one's, as the later
        // checks show.
        assertEquals(0xFF46A3DB, tabColour("我的"));
        host.clickText("首页");
        assertEquals(0, pager.getCurrentItem());

        // A finger drags the home page to the left.
        long t = SystemClock.uptimeMillis();
        // The drag starts at x 300 and moves 29 px left every 10 ms for 10 steps to reach x 10,
        // then releases at 110 ms; that 290 px leftward drag moves to page 1.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 29, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 10, 200, 0));
        // This waits for the pager's scroll to finish before the current item is read.
        com.norravia.home.HomeJobTest.scrollEnds(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0xFF46A3DB, tabColour("问诊"));
        assertEquals(0xFF333333, tabColour("首页"));
    }
}
