/*
 * Site state from fetchWorkSiteInfo. LocationUtil records track points only while startPunch is
 * true. The nullable fields stay null when the response lacks them.
 */
package com.mobile.common.bean

class WorkSiteBean {
    var workSiteId: Long = 0
    var punchRecordId: Int? = null
    var startPunch: Boolean = false
    var warn: Boolean? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var name: String? = null
    var address: String? = null
    var punchAddress: String? = null
}
