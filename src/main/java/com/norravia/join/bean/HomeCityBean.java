/*
 * One city row: its id, its province's id and its name.
 */
package com.norravia.join.bean;

import java.io.Serializable;

public class HomeCityBean implements Serializable {
    public long id;
    public long province_id;
    public String name;
}
