/*
 * Response shape for a follow request: the base response fields plus one record holding type and
 * msg.
 */
package com.norravia.doctor.bean;

import com.norravia.haopifu.BaseResponse;

import java.io.Serializable;

public class FollowResult extends BaseResponse implements Serializable{

    public Follow data;

    public class Follow implements Serializable
    {
        public String type;
        public String msg;
    }
}
