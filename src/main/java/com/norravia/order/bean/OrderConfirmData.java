/*
 * Payload of the orderConfirm response: confirmation type, one-minute flag and message.
 */
package com.norravia.order.bean;

import java.io.Serializable;

public class OrderConfirmData implements Serializable{
    public String type;       //1-9/10分钟

    public String if_over_one_minute;  //1-已满一分钟，0-未满一分钟

    public String msg;        //提示语
}
