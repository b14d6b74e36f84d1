/*
 * View contract adding loginOk and sendCodeOk callbacks to BaseView.
 */
package com.mobile.user.view

import com.mobile.scaffold.view.BaseView

interface LoginView : BaseView {
    fun loginOk()
    fun sendCodeOk()
}
