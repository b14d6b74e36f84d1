/*
 * Wraps a location client that the constructor sets up once for high-accuracy fixes with address
 * text, and exposes setting the listener, starting and stopping. The companion's reverseGeocode
 * looks up an address over HTTP and posts it on EventBus as a location_updated notice.
 * LocationUtil uses the repeating mode, and calls reverseGeocode when a fix comes without an
 * address.
 */
package com.mobile.punch.geocode

import android.content.Context
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.mobile.base.bean.NotifyBean
import com.mobile.punch.bean.UploadLocation
import com.mobile.punch.constant.PunchConstant
import com.mobile.scaffold.net.ApiParams
import com.mobile.scaffold.net.api.OtherApiEngine
import io.reactivex.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus

/**
 * 定位：默认单次定位，onceLocation 为 false 时每 30 秒一次
 */
class LocationHelper(context: Context, onceLocation: Boolean = true) {
    /**
     * The client is built from the application context, so it does not keep a reference to the
     * screen that created it.
     */
    private val client = AMapLocationClient(context.applicationContext)

    init {
        val option = AMapLocationClientOption()
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        option.setOnceLocation(onceLocation)
        // 30 * 1000L is 30000 ms, and the L keeps the product a Long. The interval only matters
        // when onceLocation is false.
        option.setInterval(30 * 1000L)
        // Asks for address text with each fix. LocationUtil reads that address from the result.
        option.setNeedAddress(true)
        client.setLocationOption(option)
    }

    fun setLocationListener(listener: AMapLocationListener) {
        client.setLocationListener(listener)
    }

    fun startLocation() {
        client.startLocation()
    }

    fun stopLocation() {
        client.stopLocation()
    }

    companion object {
        private const val REGEO_URL = "https://restapi.example/v3/geocode/regeo"
        // 地图 Web 服务 key
        private const val REGEO_KEY = ""

        /**
         * 逆地理编码，得到地址后通知 location_updated；没有当前工地时不通知
         */
        fun reverseGeocode(longitude: Double, latitude: Double) {
            // Longitude comes first in the location parameter, so a point at longitude 116.4 and
            // latitude 39.9 is sent as "116.4,39.9".
            val params = ApiParams().with("key", REGEO_KEY)
                .with("location", "$longitude,$latitude")
                .with("output", "json")
            // observeOn moves only the result handling to the main thread, so both callbacks and
            // the EventBus post run there. A failed request is only printed, and no notice is
            // posted.
            OtherApiEngine.getInstance().get(AddressApi::class.java)
                .getAddress(REGEO_URL, params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    val address = result.regeocode?.formatted_address
                    // The current site is read when the answer arrives, not when the request was
                    // made. A site cleared in the meantime drops the result.
                    if (PunchConstant.currentSiteBean != null && !address.isNullOrEmpty()) {
                        val location = UploadLocation()
                        location.longitude = longitude
                        location.latitude = latitude
                        location.address = address
                        // Unlike the points from LocationUtil, this one has no accuracy and no
                        // collect time, and it is not added to the upload queue.
                        EventBus.getDefault().post(NotifyBean("location_updated", location))
                    }
                }, { it.printStackTrace() })
        }
    }
}
