/*
 * Retrofit interface in which every call is a POST. The full URL is passed at call time through
 * @Url, and the body is a prebuilt RequestBody, such as the JSON ones ParamBodyUtil makes. Each
 * call returns a cold Observable of a login token, a register-save result, a work-type list, or
 * paged workers or sites.
 */
package com.mobile.user.api

import com.mobile.common.bean.ListBean
import com.mobile.common.bean.PageBean
import com.mobile.common.bean.SiteBean
import com.mobile.common.bean.WorkTypeBean
import com.mobile.common.bean.WorkerBean
import com.mobile.user.bean.SaveRegisterInfoBean
import com.mobile.user.bean.UserTokenBean
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface JobService {
    @POST
    fun requestUserToken(@Url url: String, @Body body: RequestBody): Observable<UserTokenBean>

    @POST
    fun requestSaveRegisterInfo(@Url url: String, @Body body: RequestBody): Observable<SaveRegisterInfoBean>

    @POST
    fun requestWorkTypes(@Url url: String, @Body body: RequestBody): Observable<ListBean<WorkTypeBean>>

    @POST
    fun workerList(@Url url: String, @Body body: RequestBody): Observable<PageBean<WorkerBean>>

    @POST
    fun queryPage(@Url url: String, @Body body: RequestBody): Observable<PageBean<SiteBean>>
}
