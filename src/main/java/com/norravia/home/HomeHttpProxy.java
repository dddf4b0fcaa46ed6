/*
 * Retrofit service with two POST endpoints returning RxJava Observables: home data with no
 * parameters, and a notice query whose u_id is sent as a form-encoded field.
 */
package com.norravia.home;

import com.norravia.home.bean.HomeData;
import com.norravia.home.bean.HomeNotice;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface HomeHttpProxy {
    @POST("/index_data")
    Observable<HomeData> home();

    @POST("/getNoticeNum")
    @FormUrlEncoded
    Observable<HomeNotice> notice(@Field("u_id")String u_id);
}
