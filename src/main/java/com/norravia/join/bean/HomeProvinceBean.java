/*
 * One province with its id and name, plus the cities whose parent_id equals that id.
 */
package com.norravia.join.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeProvinceBean implements Serializable {
    public long id; // 省的Id
    public String name; // 省的名字
    public ArrayList<HomeCityBean> cities; // 市的列表
}
