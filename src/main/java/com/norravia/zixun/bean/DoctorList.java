/*
 * Adds to BaseResponse a data list of Doctor records, which stays null until assigned.
 */
package com.norravia.zixun.bean;

import com.norravia.haopifu.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class DoctorList extends BaseResponse implements Serializable{

    public ArrayList<Doctor> data;

}
