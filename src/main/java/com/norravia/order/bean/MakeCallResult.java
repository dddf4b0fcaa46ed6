/*
 * Response to the makeCall request, carrying the callback type and its result in a nested data
 * object.
 */
package com.norravia.order.bean;

import com.norravia.haopifu.BaseResponse;

import java.io.Serializable;

public class MakeCallResult extends BaseResponse implements Serializable{
    public CallResult data;

    public class CallResult implements Serializable{
        public String type;           //1 手机回拨  2 视频回拨

        public String call_time;      //回拨结果
    }
}
