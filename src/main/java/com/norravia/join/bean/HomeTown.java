/*
 * Root of the province list that AddressCache builds and caches as a whole.
 */
package com.norravia.join.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HomeTown implements Serializable {
    public ArrayList<HomeProvinceBean> homeProvinces;
}
