/*
 * Declares storing and reloading the order list through cache annotations, both under the key
 * "orderlist", with the load typed as an ArrayList of Order.
 */
package com.norravia.order;

import com.norravia.cache.Cache;
import com.norravia.cache.Key;
import com.norravia.cache.LoadCache;
import com.norravia.zixun.bean.Order;

import java.util.ArrayList;

/**
 * 订单缓存接口代理
 *
 */
public interface OrderCacheProxy {
    @Cache
    void cacheOrderList(@Key("orderlist") ArrayList<Order> orderList);

    @LoadCache(classType = Order.class,collectionType = ArrayList.class, key = "orderlist")
    ArrayList<Order> loadCachedOrderList();
}
