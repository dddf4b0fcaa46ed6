/*
 * Declares Retrofit form-POST endpoints for notices: listing a user's notices, updating one notice
 * by id, updating a user's pending-order notices, and deleting notices by an id string. Each
 * returns an RxJava Observable that sends the request when subscribed.
 */
package com.norravia.push;

import com.norravia.haopifu.BaseResponse;
import com.norravia.push.bean.NoticeResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface PushHttpProxy {
    @FormUrlEncoded
    @POST("/user_notice")
    Observable<NoticeResult> noticeList(@Field("u_id") String u_id);

    @FormUrlEncoded
    @POST("/set_notice")
    Observable<BaseResponse> updateNotice(@Field("notice_id") String notice_id);

    @FormUrlEncoded
    @POST("/setPendingNotice")
    Observable<BaseResponse> updateOrderNotice(@Field("u_id") String u_id);

    @FormUrlEncoded
    @POST("/deleteNotice")
    Observable<BaseResponse> deleteNotice(@Field("notice_ids") String notice_ids);
}
