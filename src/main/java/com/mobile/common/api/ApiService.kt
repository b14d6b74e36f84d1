/*
 * Retrofit service for the common requests. Every method is a POST, and the caller passes the full
 * address at call time through @Url, so no path is fixed here. Most calls take a prepared
 * RequestBody. Each call returns an RxJava Observable that sends its request only when it is
 * subscribed. The calls that return ResultVoidBean carry no data back.
 */
package com.mobile.common.api

import com.mobile.common.bean.LogConfigBean
import com.mobile.common.bean.PageBean
import com.mobile.common.bean.PhotoTokenBean
import com.mobile.common.bean.PunchBean
import com.mobile.common.bean.PunchRecordBean
import com.mobile.common.bean.UserInfoBean
import com.mobile.common.bean.WarnBean
import com.mobile.scaffold.bean.ResultVoidBean
import com.mobile.scaffold.net.ApiParams
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface ApiService {

    @POST
    fun fetchLogToken(@Url url: String, @Body body: RequestBody): Observable<LogConfigBean>

    @POST
    fun fetchPhotoToken(@Url url: String, @Body body: RequestBody): Observable<PhotoTokenBean>

    /**
     * This call takes ApiParams instead of a RequestBody, and the Retrofit converter turns those
     * params into the request body.
     */
    @POST
    fun fetchUserInfo(@Url url: String, @Body params: ApiParams): Observable<UserInfoBean>

    /**
     * Like fetchUserInfo, this call takes ApiParams, while the other void calls take a RequestBody
     * built by the caller.
     */
    @POST
    fun requestVoidByParams(@Url url: String, @Body params: ApiParams): Observable<ResultVoidBean>

    @POST
    fun requestVoidByBody(@Url url: String, @Body body: RequestBody): Observable<ResultVoidBean>

    @POST
    fun requestVoidResult(@Url url: String, @Body body: RequestBody): Observable<ResultVoidBean>

    @POST
    fun post(@Url url: String, @Body body: RequestBody): Observable<ResultVoidBean>

    @POST
    fun verifyPunchRecord(@Url url: String, @Body body: RequestBody): Observable<ResultVoidBean>

    @POST
    fun punchOperate(@Url url: String, @Body body: RequestBody): Observable<PunchBean>

    @POST
    fun fetchWarnInfo(@Url url: String, @Body body: RequestBody): Observable<WarnBean>

    /**
     * getPunchRecordList and requestPunchRecordPage have the same signature and result type. At
     * this level they differ only in the url the caller passes.
     */
    @POST
    fun getPunchRecordList(@Url url: String, @Body body: RequestBody): Observable<PageBean<PunchRecordBean>>

    @POST
    fun requestPunchRecordPage(@Url url: String, @Body body: RequestBody): Observable<PageBean<PunchRecordBean>>
}
