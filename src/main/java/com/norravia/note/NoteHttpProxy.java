/*
 * Declares the note server endpoints as a Retrofit interface that returns RxJava Observables. A
 * proxy built from it, as NoteBookActivity does with createHttpProxy, sends form-encoded POSTs for
 * the book list and the note lists. It sends a multipart POST to write a note with images.
 */
package com.norravia.note;

import com.norravia.note.bean.NoteBook;
import com.norravia.note.bean.NoteList;
import com.norravia.note.bean.NoteWriteResult;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface NoteHttpProxy {
    @FormUrlEncoded
    @POST("/note_book_list")
    Observable<NoteBook> loadBooks(@Field("u_id") String uID);

    @FormUrlEncoded
    @POST("/note_list")
    Observable<NoteList> loadNotes(@Field("u_id") String uID, @Field("book_id") String bookID, @Field("page") String page);

    /**
     * Selects notes by order number instead of by book id, which is how loadNotes selects them.
     */
    @FormUrlEncoded
    @POST("/doctor_note_list")
    Observable<NoteList> loadDoctorNotes(@Field("u_id") String uID, @Field("order_num") String orderNum, @Field("page") String page);

    /**
     * Every text field must be wrapped as a RequestBody by the caller, and the images varargs may
     * be empty; image_num is sent as given and is not derived from the number of images.
     */
    @Multipart
    @POST("/order_note")
    Observable<NoteWriteResult> writeNote(@Part("u_id") RequestBody uID, @Part("order_num") RequestBody orderNum,
                                    @Part("note_content") RequestBody noteContent, @Part("image_num") RequestBody imageNum,
                                    @Part MultipartBody.Part... images);
}
