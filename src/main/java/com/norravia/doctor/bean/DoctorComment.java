/*
 * Response shape for a doctor's comment list: the inherited base response fields plus a list of
 * comment records, each holding only string fields.
 */
package com.norravia.doctor.bean;

import com.norravia.haopifu.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class DoctorComment extends BaseResponse implements Serializable{

    public ArrayList<Comment> data;

    /**
     * Comment is a non-static inner class, so every instance belongs to an enclosing DoctorComment
     * object.
     */
    public class Comment implements Serializable
    {
        public String c_id;
        public String create_time;
        public String nic_name;
        public String nic_thumb;
        public String score;
        public String zan;
        public String if_zan;
        public String content;
        public String type;
        public String time_str;
    }
}
