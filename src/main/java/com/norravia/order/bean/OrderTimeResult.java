/*
 * Response to the orderTime request, where data reports the time, whether a full minute has
 * passed, and the price used and returned.
 */
package com.norravia.order.bean;

import com.norravia.haopifu.BaseResponse;

import java.io.Serializable;

public class OrderTimeResult extends BaseResponse implements Serializable{
    public OrderTime data;

    public class OrderTime implements Serializable{
        public String time;

        public String if_over_one_minute;   //1-已满一分钟,0-未满一分钟

        public String price_used;           //使用价格

        public String price_back;           //剩余回拨
    }
}
