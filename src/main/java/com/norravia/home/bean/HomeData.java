/*
 * Gson response for the home endpoint: BaseResponse fields plus a data payload with two banner
 * lists (banner and banner_middle) and a recommended doctor list.
 */
package com.norravia.home.bean;

import com.norravia.haopifu.BaseResponse;
import com.norravia.zixun.bean.Doctor;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeData extends BaseResponse implements Serializable{
    public Home data;

    public class Home implements Serializable{
        public ArrayList<Banner> banner;
        public ArrayList<Banner> banner_middle;
        public ArrayList<Doctor> doctor_recommend;

    }
}
