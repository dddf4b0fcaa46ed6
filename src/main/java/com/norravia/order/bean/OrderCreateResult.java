/*
 * Response to both order-creation calls, where data carries the new order's number.
 */
package com.norravia.order.bean;

import com.norravia.haopifu.BaseResponse;

import java.io.Serializable;

public class OrderCreateResult extends BaseResponse implements Serializable {
    public OrderCreate data;
    public class OrderCreate implements Serializable{
        public String order_num;
    }
}
