/*
 * Declares paired store and load methods keyed by name: "doctor_join" holds a DoctorBundle and
 * "hometown" holds a HomeTown. AddressCache gets an instance through EasyCacheManager.create.
 */
package com.norravia.join;

import com.norravia.cache.Cache;
import com.norravia.cache.Key;
import com.norravia.cache.LoadCache;
import com.norravia.join.bean.DoctorBundle;
import com.norravia.join.bean.HomeTown;

public interface JoinCacheProxy {
    @Cache
    void cacheDoctorJoin(@Key("doctor_join") DoctorBundle bundle);

    @LoadCache(classType = DoctorBundle.class, key = "doctor_join")
    DoctorBundle loadDoctorJoin();

    @Cache
    void cacheHomeTown(@Key("hometown") HomeTown homeTown);

    @LoadCache(classType = HomeTown.class, key = "hometown")
    HomeTown loadHomeTownCache();
}
