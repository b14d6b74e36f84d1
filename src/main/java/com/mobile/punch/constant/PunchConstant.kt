/*
 * Process-wide mutable state shared across punch screens: the current work site, a location helper
 * and a list of pending upload points, plus a storage key prefix.
 */
package com.mobile.punch.constant

import com.mobile.common.bean.WorkSiteBean
import com.mobile.punch.bean.UploadLocation
import com.mobile.punch.util.LocationUtil

object PunchConstant {
    /**
     * 当前工作站信息
     */
    var currentSiteBean: WorkSiteBean? = null

    /**
     * Starts as null and is never set here, so callers must null-check before use.
     */
    var syncLocationUtil: LocationUtil? = null
    /**
     * 需要上传的定位点集合。
     */
    var needDataSource : MutableList<UploadLocation> = ArrayList()

    /** ================== MMKV常用 KEY ================== */
    /**
     * 本地存储定位信息所用 key 的前缀。
     */
    const val MMKV_LOCATION_INFO = "mmkv_location_info_"

}
