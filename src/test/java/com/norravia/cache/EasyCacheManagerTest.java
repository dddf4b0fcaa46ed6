/*
 * Checks the annotation-driven cache proxies from EasyCacheManager against the SharedPreferences
 * they write to. A value saved through a proxy loads back as a new object decoded from JSON, and
 * both removing it and saving null read back as null. A cached collection loads as a list that can
 * be changed, and two proxies of one interface see the same stored data. A stored string that is
 * not valid JSON loads as null rather than throwing.
 */
package com.norravia.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.norravia.haopifu.AppProxy;
import com.norravia.home.HomeCacheProxy;
import com.norravia.home.bean.HomeData;
import com.norravia.login.LoginCacheProxy;
import com.norravia.login.bean.User;
import com.norravia.search.SearchCacheProxy;
import com.norravia.util.JSONUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Robolectric supplies the application whose SharedPreferences the proxies use.
 */
@RunWith(RobolectricTestRunner.class)
public class EasyCacheManagerTest {

    @Test
    public void savesLoadsAndRemovesUnderTheNamedStore() {
        LoginCacheProxy cache = EasyCacheManager.getInstance().create(LoginCacheProxy.class);
        assertNull(cache.loadCachedUser());

        User user = new User();
        user.u_id = "7";
        user.user_token = "tok";
        cache.cacheUser(user);
        User loaded = cache.loadCachedUser();
        // The loaded object is not the saved instance, which shows the load decodes the stored
        // JSON.
        assertNotSame(user, loaded);
        assertEquals("7", loaded.u_id);
        assertEquals("tok", loaded.user_token);
        // @EasyCache(name = "userinfo") picks the store.
        assertEquals(JSONUtil.gson.toJson(user), AppProxy.getAppProxy()
                .getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("user", null));

        cache.deleteUser();
        assertNull(cache.loadCachedUser());
        cache.cacheUser(user);
        // Saving null over a real value must clear it, not leave the earlier user behind.
        cache.cacheUser(null);
        assertNull(cache.loadCachedUser());
    }

    @Test
    public void loadsACollectionAsAMutableList() {
        SearchCacheProxy cache = EasyCacheManager.getInstance().create(SearchCacheProxy.class);
        cache.cacheDoctor(new ArrayList<>(Arrays.asList("张医生", "李医生")));

        ArrayList<String> history = cache.loadCachedHistory();
        // Adding to the loaded list only passes if the load returns a mutable list.
        history.add("王医生");
        assertEquals(Arrays.asList("张医生", "李医生", "王医生"), history);
        cache.clearHistory();
        assertNull(cache.loadCachedHistory());
    }

    @Test
    public void proxiesShareTheDefaultStoreAndAnUnreadableValueIsMissing() {
        HomeData.Home home = JSONUtil.gson.fromJson("{\"banner\":[],\"doctor_recommend\":[]}", HomeData.Home.class);
        EasyCacheManager.getInstance().create(HomeCacheProxy.class).cacheHome(home);

        // A second proxy made separately reads what the first one wrote, so the store is shared
        // rather than held per proxy.
        HomeCacheProxy other = EasyCacheManager.getInstance().create(HomeCacheProxy.class);
        assertEquals(0, other.loadCachedHome().doctor_recommend.size());

        // commit writes synchronously, so the unparseable value is in place before the next load.
        AppProxy.getAppProxy().getSharedPreferences("easycache", Context.MODE_PRIVATE)
                .edit().putString("homedata", "[not json").commit();
        assertNull(other.loadCachedHome());
    }
}
