/*
 * Gson-mapped banner entry holding an image path and a link, read from the JSON keys
 * banner_imgpath and url.
 */
package com.norravia.home.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Banner implements Serializable{
    @SerializedName("banner_imgpath")
    public String picUrl;

    @SerializedName("url")
    public String ldUrl;
}
