/*
 * Retrofit declarations for the profile area's server calls, each returning an RxJava Observable
 * that callers subscribe to. Every path starts with "/", so Retrofit resolves it from the root of
 * the base URL's host. Most calls send form-encoded fields.
 */
package com.norravia.mine;

import com.norravia.haopifu.BaseResponse;
import com.norravia.mine.bean.UpdateBean;
import com.norravia.zixun.bean.DoctorList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface MineHttpProxy {
    @POST("/follow_list")
    @FormUrlEncoded
    Observable<DoctorList> getFollowList(@Field("u_id") String uid,
                                         @Field("page") String pageNum);


    @POST("/updatePassWord")
    @FormUrlEncoded
    Observable<BaseResponse> updatePwd(@Field("u_id") String uid,
                                       @Field("old_password") String oldPwd,
                                       @Field("new_password") String newPwd);

    @POST("/updateDoctorNicName")
    @FormUrlEncoded
    Observable<BaseResponse> updateNicName(@Field("u_id") String uid,
                                           @Field("nic_name") String nicName);

    /**
     * Multipart upload: the photo goes as a prebuilt file part, and the user id goes as a separate
     * text part named "u_id".
     */
    @Multipart
    @POST("/upUserThumb")
    Observable<BaseResponse> updatePhoto(@Part MultipartBody.Part photo, @Part("u_id")
            RequestBody uid);

    /**
     * Asks the server to text a code to the number; the "type" field is passed through as given.
     */
    @POST("/sendTelMsValCode")
    @FormUrlEncoded
    Observable<BaseResponse> updatePhoneSendMsg(@Field("tel") String tel,
                                                @Field("type") String type);

    /**
     * Sends the new number together with the texted code so the server can check it.
     */
    @POST("/changeTel")
    @FormUrlEncoded
    Observable<BaseResponse> updatePhone(@Field("u_id") String uid,
                                         @Field("tel") String tel,
                                         @Field("code") String code);

    @POST("/openCloseConsul")
    @FormUrlEncoded
    Observable<BaseResponse> changeCons(@Field("d_id") String did,
                                        @Field("session_id") String sessionId);

    @POST("/userView")
    @FormUrlEncoded
    Observable<BaseResponse> suggestion(@Field("view_content") String content,
                                        @Field("user_phone") String tel);

    /**
     * All five values, the amount included, go as strings.
     */
    @POST("/cash")
    @FormUrlEncoded
    Observable<BaseResponse> deposit(@Field("u_id") String uid,
                                     @Field("alipay") String account,
                                     @Field("alipay_name") String name,
                                     @Field("money") String money,
                                     @Field("password") String pwd);

    /**
     * The reply is parsed into UpdateBean, whose data holds the update flag and the download URL.
     */
    @POST("/android_version")
    @FormUrlEncoded
    Observable<UpdateBean> updateApp(@Field("versionCode") String verCode,
                                     @Field("versionName") String verName);
}
