package com.norravia.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.norravia.AppTest;
import com.norravia.UiHost;
import com.norravia.cache.EasyCacheManager;
import com.norravia.haopifu.R;
import com.norravia.home.HomeCacheProxy;
import com.norravia.home.MainActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void firstStartShowsTheGuideThenLaterStartsGoStraightToTheMainScreen() {
        host.start(SplashActivity.class);
        host.advance(2900);
        assertTrue(host.current() instanceof SplashActivity);
        host.advance(100);
        WelcomeActivity welcome = host.waitForActivity(WelcomeActivity.class);
        // The guide prefetches the home data into the cache.
        host.waitFor(() -> EasyCacheManager.getInstance().create(HomeCacheProxy.class).loadCachedHome() != null);

        ViewPager pager = host.find(R.id.vp_welcome);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        host.settle();
        host.click(R.id.iv_wel_end);
        host.waitForActivity(MainActivity.class);
        assertTrue(welcome.isFinishing());
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("首页", "问诊", "我的")));

        UiHost later = new UiHost();
        later.start(SplashActivity.class);
        later.advance(3000);
        assertNotNull(later.waitForActivity(MainActivity.class));
    }
}
