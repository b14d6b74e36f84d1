/*
 * Serializable site with an id, a name and an address, so it can be passed through an intent or a
 * bundle.
 */
package com.mobile.common.bean

import java.io.Serializable

class SiteBean : Serializable {
    var siteId: Long = 0
    var name: String? = null
    var address: String? = null
}
