/*
 * Response to orderConfirm, wrapping its payload in data.
 */
package com.norravia.order.bean;

import com.norravia.haopifu.BaseResponse;

import java.io.Serializable;

public class OrderConfirmResult extends BaseResponse implements Serializable{
    public OrderConfirmData data;
}
