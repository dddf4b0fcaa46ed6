/*
 * The cache library implements this interface when EasyCacheManager creates it. It keeps one User
 * under the key "user" in the "userinfo" shared-preferences store.
 */
package com.norravia.login;

import com.norravia.cache.Cache;
import com.norravia.cache.EasyCache;
import com.norravia.cache.Key;
import com.norravia.cache.LoadCache;
import com.norravia.cache.RemoveKey;
import com.norravia.cache.Type;
import com.norravia.login.bean.User;

@EasyCache(name = "userinfo", type = Type.SHARED_PREFERENCE)
public interface LoginCacheProxy {
    @Cache
    public void cacheUser(@Key("user") User user);

    @LoadCache(key = "user", classType = User.class)
    public User loadCachedUser();

    @RemoveKey(key = "user")
    public void deleteUser();
}
