/*
 * Response shape for a doctor's note list: the inherited base response fields plus a list of note
 * records, which carry string fields and a list of image strings.
 */
package com.norravia.doctor.bean;

import com.norravia.haopifu.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class DoctorNote extends BaseResponse implements Serializable{

    public ArrayList<Note> data;

    public class Note implements Serializable
    {
        public String note_id;
        public String d_id;
        public String order_num;
        public String book_id;
        public String u_id;
        public String user_name;
        public String nic_thumb;
        public String create_time;
        public String doctor_name;
        public String content;
        /**
         * The only multi-valued field of a note; every other field holds a single string.
         */
        public ArrayList<String> content_image;
        public String more_agree;
        public String is_agree;
        public String str_content;
    }
}
