/*
 * Score and text of a comment embedded in order details.
 */
package com.norravia.order.bean;

import java.io.Serializable;

public class OrderComment implements Serializable {
    public String score;        //评分

    public String content;      //评论内容
}
