/*
 * Version check result from fetchAppVersion. Fields the response lacks keep their defaults: an
 * empty url, 0 for code and false for force.
 */
package com.mobile.punch.bean

class VersionBean {
    var url: String = ""
    var code: Int = 0
    var force: Boolean = false
}
