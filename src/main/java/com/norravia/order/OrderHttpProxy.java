/*
 * Declares the order endpoints as Retrofit POST calls, each returning an RxJava Observable that
 * emits the parsed response. Most calls send form-encoded string fields, and order creation also
 * has a multipart form for attaching images. Every call after creation identifies the order by an
 * order_num field, the same value that the creation response carries.
 */
package com.norravia.order;

import com.norravia.haopifu.BaseResponse;
import com.norravia.order.bean.MakeCallResult;
import com.norravia.order.bean.OrderConfirmResult;
import com.norravia.order.bean.OrderCreateResult;
import com.norravia.order.bean.OrderDetailResult;
import com.norravia.order.bean.OrderTimeResult;
import com.norravia.zixun.bean.OrderList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * 订单http接口代理
 *
 */

public interface OrderHttpProxy {

    /**
     * Same endpoint as createOrder, but form-encoded, with no describe field and no image parts.
     */
    @FormUrlEncoded
    @POST("/orderCreate")
    Observable<OrderCreateResult> createOrderWithoutImages(@Field("d_id") String doctor_id, @Field("u_id") String user_id, @Field("minute") String minute_count, @Field("image_num") String image_count);

    /**
     * Each text field is a RequestBody part and images are varargs parts, so calling with no
     * images sends only the text parts.
     */
    @Multipart
    @POST("/orderCreate")
    Observable<OrderCreateResult> createOrder(@Part("d_id") RequestBody doctor_id, @Part("u_id") RequestBody user_id, @Part("describe") RequestBody describe, @Part("minute") RequestBody minute_count, @Part("image_num") RequestBody image_count, @Part MultipartBody.Part... images);

    @FormUrlEncoded
    @POST("/order_cancel")
    Observable<BaseResponse> cancel(@Field("order_num") String order_num);

    @FormUrlEncoded
    @POST("/order_comment")
    Observable<BaseResponse> comment(@Field("order_num") String order_num,@Field("comment") String comment,@Field("score") String score);

    @FormUrlEncoded
    @POST("/order_one_minute")
    Observable<OrderTimeResult> orderTime(@Field("order_num") String order_num);

    @FormUrlEncoded
    @POST("/order_sure")
    Observable<OrderConfirmResult> orderConfirm(@Field("order_num") String order_num);

    @FormUrlEncoded
    @POST("/order_list")
    Observable<OrderList> getOrderList(@Field("u_id")String u_id, @Field("type")String type, @Field("page")String page);

    @FormUrlEncoded
    @POST("/orderInfo")
    Observable<OrderDetailResult> orderDetail(@Field("order_num") String order_num, @Field("check_type") String type);

    @FormUrlEncoded
    @POST("/callBack")
    Observable<MakeCallResult> makeCall(@Field("order_num") String order_num, @Field("from") String from, @Field("to") String to);

    /**
     * Unlike the other fields here, minute is an int, and Retrofit writes it into the form as its
     * string value.
     */
    @FormUrlEncoded
    @POST("/buy_order_time")
    Observable<BaseResponse> buyOrderTime(@Field("order_num") String order_num,@Field("minute") int minute);
}
