/*
 * Response body for a page of notes, each with its ids, text, an optional list of image URLs and a
 * creation time; NoteListAdapter shows the time, the text and the images.
 */
package com.norravia.note.bean;

import com.norravia.haopifu.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class NoteList extends BaseResponse implements Serializable {
    public ArrayList<Note> data;

    public class Note implements Serializable {
        public String note_id;
        public String book_id;
        public String order_num;
        public String d_id;
        public String u_id;
        public String content;
        public ArrayList<String> content_image;
        public String create_time;

        public String doctor_name;
        public String nic_thumb;
    }
}
