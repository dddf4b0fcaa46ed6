/*
 * Response body for the note book list: the status fields from BaseResponse plus a list of books,
 * each carrying ids, creation time and doctor display data as strings.
 */
package com.norravia.note.bean;

import com.norravia.haopifu.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class NoteBook extends BaseResponse implements Serializable {
    public ArrayList<Book> data;

    public class Book implements Serializable {
        public String book_id;
        public String order_num;
        public String d_id;
        public String type;
        public String u_id;
        public String create_time;
        public String doctor_nic_thumb;
        public String doctor_name;
        public String zhiwu;
    }
}
