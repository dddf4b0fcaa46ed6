/*
 * Holds a doctor application's fields as strings and converts them to and from an Android Bundle.
 * doctorToBundle writes each of the twelve fields under a key equal to its field name, and
 * bundleToDoctor reads the same keys back, so a round trip restores every field. Being
 * Serializable also lets it be stored through JoinCacheProxy.
 */
package com.norravia.join.bean;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Description: 申请医生认证所用实体
 */

public class DoctorBundle implements Serializable {
    public String name;
    public String sex;
    public String birthday;
    public String province;
    public String city;
    public String hospital;
    public String introduce;
    public String price;
    public String shanchang;
    public String keshi;
    public String zhiwu;
    public String paper;

    /**
     * A null argument throws NullPointerException on the first field access; null field values are
     * stored as null entries.
     */
    public static Bundle doctorToBundle(DoctorBundle doctorBundle) {
        Bundle bundle = new Bundle();
        bundle.putString("name", doctorBundle.name);
        bundle.putString("sex", doctorBundle.sex);
        bundle.putString("birthday", doctorBundle.birthday);
        bundle.putString("province", doctorBundle.province);
        bundle.putString("city", doctorBundle.city);
        bundle.putString("hospital", doctorBundle.hospital);
        bundle.putString("introduce", doctorBundle.introduce);
        bundle.putString("price", doctorBundle.price);
        bundle.putString("shanchang", doctorBundle.shanchang);
        bundle.putString("keshi", doctorBundle.keshi);
        bundle.putString("zhiwu", doctorBundle.zhiwu);
        bundle.putString("paper", doctorBundle.paper);

        return bundle;
    }

    /**
     * A key missing from the Bundle leaves that field null. A new field must be added to both
     * methods under the same key, or it is lost in the round trip.
     */
    public static DoctorBundle bundleToDoctor(Bundle bundle) {
        DoctorBundle doctorBundle = new DoctorBundle();
        doctorBundle.name = bundle.getString("name");
        doctorBundle.sex = bundle.getString("sex");
        doctorBundle.birthday = bundle.getString("birthday");
        doctorBundle.province = bundle.getString("province");
        doctorBundle.city = bundle.getString("city");
        doctorBundle.hospital = bundle.getString("hospital");
        doctorBundle.introduce = bundle.getString("introduce");
        doctorBundle.price = bundle.getString("price");
        doctorBundle.shanchang = bundle.getString("shanchang");
        doctorBundle.keshi = bundle.getString("keshi");
        doctorBundle.zhiwu = bundle.getString("zhiwu");
        doctorBundle.paper = bundle.getString("paper");

        return doctorBundle;
    }
}
