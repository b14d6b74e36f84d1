/*
 * Response carrying one headUrl string, empty until deserialization fills it.
 */
package com.mobile.user.bean

class SaveRegisterInfoBean {
    var headUrl: String = ""
}
