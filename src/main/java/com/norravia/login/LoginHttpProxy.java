/*
 * These are Retrofit declarations for the account endpoints. Each one sends a form-encoded POST
 * and returns an Observable, so no request is made until the caller subscribes. Every path starts
 * with "/", so Retrofit resolves it from the host root, not from any path in the base URL.
 */
package com.norravia.login;

import com.norravia.haopifu.BaseResponse;
import com.norravia.login.bean.LoginResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface LoginHttpProxy {

    @FormUrlEncoded
    @POST("/login")
    Observable<LoginResult> login(@Field("username") String username, @Field("password") String password);

    /**
     * AccountManager.logout subscribes to this call but ignores both its response and any errors.
     */
    @FormUrlEncoded
    @POST("/logout")
    Observable<BaseResponse> logout(@Field("u_id") String u_id, @Field("user_token") String user_token);

    /**
     * AccountManager.update reads status and user from this result and only accepts status "1".
     */
    @FormUrlEncoded
    @POST("/user_info")
    Observable<LoginResult> updateUser(@Field("u_id") String u_id, @Field("user_token") String user_token);


    @FormUrlEncoded
    @POST("/sendTelMsValCode")
    Observable<BaseResponse> getCode(@Field("type") String type, @Field("tel") String tel);

    /**
     * This call sends the phone number as "mobile", while getCode sends it as "tel".
     */
    @FormUrlEncoded
    @POST("/sendForPwd")
    Observable<BaseResponse> getForgetCode(@Field("type") String type, @Field("mobile") String mobile);


    @FormUrlEncoded
    @POST("/checkCode")
    Observable<BaseResponse> checkCode(@Field("mobile") String mobile, @Field("code") String code);

    @FormUrlEncoded
    @POST("/register")
    Observable<LoginResult> register(@Field("username") String username, @Field("password") String password,
                                     @Field("nickname") String nickname, @Field("code") String code);

    @FormUrlEncoded
    @POST("/updatepwd")
    Observable<BaseResponse> updatePwd(@Field("mobile") String mobile, @Field("newpassword") String newPassword, @Field("code") String code);
}
