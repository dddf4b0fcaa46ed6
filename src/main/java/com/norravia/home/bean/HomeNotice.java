/*
 * Response for the notice endpoint, whose data payload is a single string.
 */
package com.norravia.home.bean;

import com.norravia.haopifu.BaseResponse;

import java.io.Serializable;

public class HomeNotice extends BaseResponse implements Serializable{
    public String data;
}
