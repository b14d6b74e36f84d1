/*
 * Result of the photo token request. uploadToken stays null if the response lacks it.
 */
package com.mobile.common.bean

class PhotoTokenBean {
    var uploadToken: String? = null
}
