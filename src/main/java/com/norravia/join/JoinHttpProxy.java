package com.norravia.join;

import com.norravia.haopifu.BaseResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * Description: 申请
 */

public interface JoinHttpProxy {

    /**
     * 申请医生
     */
    @Multipart
    @POST("/joinDoctor")
    Observable<BaseResponse> join(@Part("u_id") RequestBody uid,
                                  @Part("name") RequestBody name,
                                  @Part("sex") RequestBody sex,
                                  @Part("birthday") RequestBody birthday,
                                  @Part("province") RequestBody province,
                                  @Part("city") RequestBody city,
                                  @Part("hospital_name") RequestBody hospitalName,
                                  @Part("introduce") RequestBody introduce,
                                  @Part("tel_price") RequestBody price,
                                  @Part("shan_chang") RequestBody shanchang,
                                  @Part("keshi") RequestBody keshi,
                                  @Part("zhiwu") RequestBody zhiwu,
                                  @Part MultipartBody.Part file);

    /**
     * 修改个人资料
     */
    @Multipart
    @POST("/update_doctor")
    Observable<BaseResponse> update(@Part("u_id") RequestBody uid,
                                               @Part("name") RequestBody name,
                                               @Part("sex") RequestBody sex,
                                               @Part("birthday") RequestBody birthday,
                                               @Part("province") RequestBody province,
                                               @Part("city") RequestBody city,
                                               @Part("hospital_name") RequestBody hospitalname,
                                               @Part("introduce") RequestBody introduce,
                                               @Part("tel_price") RequestBody price,
                                               @Part("shan_chang") RequestBody shanchang,
                                               @Part("keshi") RequestBody keshi,
                                               @Part("zhiwu") RequestBody zhiwu,
                                               @Part MultipartBody.Part file);

    /**
     * 修改个人资料
     */
    @FormUrlEncoded
    @POST("/update_doctor")
    Observable<BaseResponse> updatePart(@Field("u_id") String uid,
                                        @Field("name") String name,
                                        @Field("sex") String sex,
                                        @Field("birthday") String birthday,
                                        @Field("province") String province,
                                        @Field("city") String city,
                                        @Field("hospital_name") String hospitalname,
                                        @Field("introduce") String introduce,
                                        @Field("tel_price") String price,
                                        @Field("shan_chang") String shanchang,
                                        @Field("keshi") String keshi,
                                        @Field("zhiwu") String zhiwu);
}
