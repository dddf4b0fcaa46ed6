package com.norravia.doctor;

import com.norravia.doctor.bean.DoctorComment;
import com.norravia.doctor.bean.DoctorNote;
import com.norravia.doctor.bean.FollowResult;
import com.norravia.zixun.bean.DoctorList;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Retrofit service for doctor endpoints. Each call posts form-encoded fields and emits the parsed
 * reply as an RxJava Observable. Paths start with '/', so Retrofit resolves them from the host
 * root, not below any path in the base URL. The overloads without userId post to the same path but
 * leave u_id out of the form.
 */
public interface DoctorHttpProxy {

    /**
     * 获取医生列表
     *
     * @param type 获取类型
     * @param page page
     * @return DoctorList
     */
    @FormUrlEncoded
    @POST("/doctorList")
    Observable<DoctorList> getDoctorList(@Field("type") String type, @Field("page") String page);

    /**
     * 加载评论列表
     *
     * @param userId userId
     * @param docId  docId
     * @param page   page
     * @return DoctorComment
     */
    @FormUrlEncoded
    @POST("/comment_list")
    Observable<DoctorComment> loadComments(@Field("d_id") String docId, @Field("u_id") String userId, @Field("page") String page);

    /**
     * 加载评论列表
     *
     * @param docId docId
     * @param page  page
     * @return DoctorComment
     */
    @FormUrlEncoded
    @POST("/comment_list")
    Observable<DoctorComment> loadComments(@Field("d_id") String docId, @Field("page") String page);

    /**
     * 加载笔记列表
     *
     * @param userId userId
     * @param docId  docId
     * @param page   page
     * @return DoctorNote
     */
    @FormUrlEncoded
    @POST("/doctor_book_first")
    Observable<DoctorNote> loadNoteBook(@Field("d_id") String docId, @Field("u_id") String userId, @Field("page") String page);

    /**
     * 加载笔记列表
     *
     * @param docId docId
     * @param page  page
     * @return DoctorNote
     */
    @FormUrlEncoded
    @POST("/doctor_book_first")
    Observable<DoctorNote> loadNoteBook(@Field("d_id") String docId, @Field("page") String page);

    /**
     * 关注医生
     *
     * @param docId  doctorId
     * @param userId userId
     * @return FollowResult
     */
    @FormUrlEncoded
    @POST("/follow_doctor")
    Observable<FollowResult> followDoctor(@Field("d_id") String docId, @Field("u_id") String userId);
}
