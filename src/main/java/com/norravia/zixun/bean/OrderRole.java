/*
 * Holds the name, picture, title, hospital, price and phone of one party on an Order, all as
 * Strings.
 */
package com.norravia.zixun.bean;

import java.io.Serializable;

public class OrderRole implements Serializable{

    public String name;
    public String nic_thumb;
    public String zhiwu;
    public String hosptial_name;
    public String price;
    public String tel;

}
