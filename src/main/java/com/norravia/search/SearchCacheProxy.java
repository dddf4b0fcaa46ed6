/*
 * Declares the search-history cache operations, all on the key "history": store a list of names,
 * remove it, and load it back as an ArrayList of String, with behaviour supplied by the cache
 * annotations.
 */
package com.norravia.search;

import com.norravia.cache.Cache;
import com.norravia.cache.Key;
import com.norravia.cache.LoadCache;
import com.norravia.cache.RemoveKey;

import java.util.ArrayList;

public interface SearchCacheProxy {

    @Cache
    void cacheDoctor(@Key("history") ArrayList<String> doctors);

    @RemoveKey(key = "history")
    void clearHistory();

    @LoadCache(classType = String.class, collectionType = ArrayList.class, key = "history")
    ArrayList<String> loadCachedHistory();

}
