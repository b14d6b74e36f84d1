/*
 * Extends CompressPhotoView with callbacks for photo upload, code sending, registration and
 * capture.
 */
package com.mobile.user.view

import com.mobile.common.view.CompressPhotoView

interface RegisterView : CompressPhotoView {
    fun uploadPhotoOk(uploadKey: String)
    fun uploadFail()
    fun sendCodeOk()
    fun registerOk()
    fun takePhotoOk(photoPath: String)
}
