package com.mobile.punch.bean

/**
 * A queued track point; error is the fix's accuracy in metres.
 */
class UploadLocation {
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var error: Float = 0f
    var collectTime: String? = null
    var address: String? = null
}
