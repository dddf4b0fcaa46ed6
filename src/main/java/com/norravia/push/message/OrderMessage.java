/*
 * Message subtype that adds an order number and a check type.
 */
package com.norravia.push.message;

import java.io.Serializable;

public class OrderMessage extends Message implements Serializable{

    public String orderNum;
    public String checkType;
}
