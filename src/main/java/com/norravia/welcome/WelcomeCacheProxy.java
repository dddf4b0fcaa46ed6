/*
 * Loads and stores the welcome marker string under the cache key "welcome".
 */
package com.norravia.welcome;

import com.norravia.cache.Cache;
import com.norravia.cache.Key;
import com.norravia.cache.LoadCache;

public interface WelcomeCacheProxy {

	@LoadCache(classType = String.class, key = "welcome")
	String loadWelcome();

	@Cache
	void cacheWelcome(@Key("welcome") String v);
}
