/*
 * Turns repeating fixes from a LocationHelper into track points. Each accepted point is added to
 * the shared PunchConstant.needDataSource queue. The whole queue is then saved as JSON in MMKV
 * under a key for the current work site. Finally an address notice is sent, either directly or
 * after reverse geocoding. No fixes are taken in while there is no current site or while its punch
 * has not started.
 */
package com.mobile.punch.util

import android.content.Context
import com.alibaba.fastjson.JSON
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.mobile.base.bean.NotifyBean
import com.mobile.common.BaseApplication
import com.mobile.common.util.DateUtil
import com.mobile.punch.bean.UploadLocation
import com.mobile.punch.constant.PunchConstant
import com.mobile.punch.geocode.LocationHelper
import org.greenrobot.eventbus.EventBus

/**
 * 上班期间持续定位：每个定位点加入待上传集合，按工地存入 MMKV，并通知地址更新
 */
class LocationUtil(context: Context) {
    /**
     * false selects repeating fixes every 30 seconds instead of a single fix.
     */
    private val locationHelper = LocationHelper(context, false)

    init {
        // The listener is set in init, so it is in place before any startLocation call.
        locationHelper.setLocationListener(AMapLocationListener { onLocation(it) })
    }

    fun startLocation() {
        locationHelper.startLocation()
    }

    fun stopLocation() {
        locationHelper.stopLocation()
    }

    private fun onLocation(aMapLocation: AMapLocation) {
        val site = PunchConstant.currentSiteBean
        // A nonzero errorCode marks a failed fix. Failed fixes, and fixes taken with no current
        // site or before its punch starts, are discarded without any notice.
        if (aMapLocation.errorCode != 0 || site == null || !site.startPunch) return
        val location = UploadLocation()
        location.latitude = aMapLocation.latitude
        location.longitude = aMapLocation.longitude
        location.error = aMapLocation.accuracy
        // The time stored is when the app received the fix, not the fix's own timestamp, and
        // DateUtil formats it.
        location.collectTime = DateUtil.formatDateTime(System.currentTimeMillis())
        location.address = aMapLocation.address
        PunchConstant.needDataSource.add(location)
        // The whole queue is rewritten after each fix, so the stored JSON matches the queue in
        // memory at that moment. For site 12, the key is MMKV_LOCATION_INFO followed by 12.
        BaseApplication.instance.mmkvInstance.encode(
            PunchConstant.MMKV_LOCATION_INFO + site.workSiteId,
            JSON.toJSONString(PunchConstant.needDataSource)
        )
        // Only a point without an address starts a network lookup. That path posts a separate
        // UploadLocation, not this queued one.
        if (location.address.isNullOrEmpty()) {
            LocationHelper.reverseGeocode(location.longitude, location.latitude)
        } else {
            EventBus.getDefault().post(NotifyBean("location_updated", location))
        }
    }
}
