/*
 * Holds one doctor's record as public String fields, so numeric-looking values such as price,
 * score or counts stay text and callers must parse them; Serializable allows Java serialization of
 * whole instances.
 */
package com.norravia.zixun.bean;

import java.io.Serializable;

public class Doctor implements Serializable {

    public String keshi;
    public String nic_thumb;
    public String name;
    public String zhiwu;
    public String doctor_tel;
    public String price;
    public String shan_chang;
    public String hospital_name;
    public String is_consult;
    public String score;
    public String follow_numbers;
    public String u_id;
    public String d_id;
    public String ping_num;
    public String is_follow;
    public String response_times;
    public String note_num;
    public String introduce;
    public String share_url;

}
