/*
 * Holds the doctor list carried in a search reply's data field.
 */
package com.norravia.search.bean;

import com.norravia.zixun.bean.Doctor;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchData implements Serializable{
    public ArrayList<Doctor> doctor_list;
}
