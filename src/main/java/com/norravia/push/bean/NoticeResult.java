/*
 * Adds a list of notices to the inherited response status and message.
 */
package com.norravia.push.bean;

import com.norravia.haopifu.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeResult extends BaseResponse implements Serializable {
    public ArrayList<NoticeBean> data;
}
