/*
 * Retrofit service in which search posts a form-encoded name field to /search and hint posts with
 * no body to /search_click, each emitting a SearchDefaultResult through an RxJava Observable.
 */
package com.norravia.search;

import com.norravia.search.bean.SearchDefaultResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface SearchHttpProxy {

    /**
     * 搜索
     */
    @FormUrlEncoded
    @POST("/search")
    Observable<SearchDefaultResult> search(@Field("name") String name);

    /**
     * 搜索底部提示
     */
    @POST("/search_click")
    Observable<SearchDefaultResult> hint();

}
