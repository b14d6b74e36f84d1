/*
 * Retrofit service for the punch module's version check, work-site info and worker track. Each
 * call is a POST to a url the caller chooses, with a RequestBody the caller has prepared.
 */
package com.mobile.punch.api

import com.mobile.common.bean.ListBean
import com.mobile.common.bean.WorkSiteBean
import com.mobile.punch.bean.BaseLatLng
import com.mobile.punch.bean.VersionBean
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface PunchApi {

    @POST
    fun fetchAppVersion(@Url url: String, @Body body: RequestBody): Observable<VersionBean>

    @POST
    fun fetchWorkSiteInfo(@Url url: String, @Body body: RequestBody): Observable<WorkSiteBean>

    /**
     * The track arrives wrapped in a ListBean, so the points are read from its list, which may be
     * null.
     */
    @POST
    fun fetchWorkerTrack(@Url url: String, @Body body: RequestBody): Observable<ListBean<BaseLatLng>>
}
