/*
 * Response to the orderDetail request, with all fields of one order in a nested data object. Every
 * value is a String, including status and price, so callers comparing status with the int
 * constants in OrderState must parse it first. Some fields are sent only for certain statuses, as
 * their own comments note, and stay null otherwise.
 */
package com.norravia.order.bean;

import com.norravia.haopifu.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetailResult extends BaseResponse implements Serializable {
    public OrderDetail data;

    public class OrderDetail implements Serializable{
        public String nav_name;

        public String zhiwu;

        public ArrayList<String> describe_imgs;

        public String type;

        public String describe;

        public String order_num;        //订单号

        public String create_time;      //创建时间

        public String user_tel;

        public String user_nic_name;

        public String price;

        /**
         * Values 2, 6, 7 and 8 match Order_Cancel, Order_Need_Confirm, Order_Need_Comment and
         * Order_Finished in OrderState.
         */
        public String status;           //状态
                                        /**
                                         * 1    待支付
                                         2   已取消
                                         3   支付失败
                                         4   正在通话中
                                         5   待接单
                                         6   待确认
                                         7   待评价
                                         8   评价过已完结
                                         */

        public String status_name;      //状态旁边文字提示

        public String u_id;

        public String d_uid;

        public String nic_thumb;

        public String nic_name;

        public String name;

        public String if_call;

        public String doctor_tel;       //当status=2时返回

        public String cancel_reason;    //当status=6时返回

        public String tips;             //2,5时返回

        public OrderComment comment;    //7时返回
    }
}
