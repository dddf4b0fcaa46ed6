/*
 * Describes one order as String fields plus two OrderRole parts, one for the user side and one for
 * the doctor side.
 */
package com.norravia.zixun.bean;

import java.io.Serializable;

public class Order implements Serializable{

    public String order_num;
    public String check_type;
    public String status;
    public String status_name;
    public String create_time;
    public String tips;
    /**
     * Both roles start as empty objects, so reading their fields does not hit a null role unless
     * something assigns null.
     */
    public OrderRole user_info = new OrderRole();
    public OrderRole doctor_info = new OrderRole();
    public String if_call;

}
