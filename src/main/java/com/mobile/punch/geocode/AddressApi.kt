/*
 * Retrofit GET request to a per-call URL, query parameters from an ApiParams map, emitted as an
 * RxJava Observable of AMapRegeocodeResult.
 */
package com.mobile.punch.geocode

import com.mobile.common.bean.AMapRegeocodeResult
import com.mobile.scaffold.net.ApiParams
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * 地址转换
 */
interface AddressApi {

    @GET
    fun getAddress(@Url url: String, @QueryMap params: ApiParams): Observable<AMapRegeocodeResult>
}
