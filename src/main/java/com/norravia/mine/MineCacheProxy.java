/*
 * Saves and restores one Alipay account; both methods share the cache key "alipay".
 */
package com.norravia.mine;

import com.norravia.cache.Cache;
import com.norravia.cache.Key;
import com.norravia.cache.LoadCache;
import com.norravia.mine.bean.AlipayAccount;

public interface MineCacheProxy {
    @Cache
    void cacheAlipay(@Key("alipay") AlipayAccount account);

    @LoadCache(key = "alipay",classType = AlipayAccount.class)
    AlipayAccount loadCachedAccount();
}
