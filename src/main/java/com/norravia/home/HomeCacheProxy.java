/*
 * Annotation-driven pair that saves a HomeData.Home under the key "homedata" and loads it back by
 * the same key and class type, so the two key strings must stay identical.
 */
package com.norravia.home;

import com.norravia.cache.Cache;
import com.norravia.cache.Key;
import com.norravia.cache.LoadCache;
import com.norravia.home.bean.HomeData;

public interface HomeCacheProxy {
    @Cache
    void cacheHome(@Key("homedata")HomeData.Home home);

    @LoadCache(classType = HomeData.Home.class,key = "homedata")
    HomeData.Home loadCachedHome();

}
