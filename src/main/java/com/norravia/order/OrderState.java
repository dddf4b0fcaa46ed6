package com.norravia.order;

/**
 * These codes match the status values listed in OrderDetail.status, which holds them as strings.
 */
public interface OrderState {
    /*--------订单状态--------*/
    int Order_Cancel = 2;  //取消的
    int Order_Need_Confirm = 6;  //待确认
    int Order_Need_Comment = 7;  //待评论
    int Order_Finished = 8;  //已评论的
}
