/*
 * Adds to BaseResponse a data list of Order records, which stays null until assigned.
 */
package com.norravia.zixun.bean;

import com.norravia.haopifu.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderList extends BaseResponse implements Serializable{

    public ArrayList<Order> data;

}
