/*
 * Carries one notice as public string fields, read by the notice list screen.
 */
package com.norravia.push.bean;

import java.io.Serializable;

public class NoticeBean implements Serializable{
    public String is_read;
    public String check_type;
    public String type;
    public String image;
    public String create_time;
    public String notice;
    public String order_num;

    public String notice_id;
}
