/*
 * Registers a shared error handler, a header interceptor, a request timeout and an IPv4-first DNS
 * resolver on the AppManager singleton. The timeout is read from the net_timeout_time integer
 * resource.
 */
package com.mobile.base.net

import android.content.Context
import com.mobile.base.R
import com.mobile.scaffold.util.AppManager

object AppScaffold {
    fun setAppScaffoldApi(context: Context) {
        AppManager.getInstance().setSubscribeError(ErrorHandler())
        AppManager.getInstance().setPlatformInterceptor(HeaderInterceptor())
        val requestTimeOut = context.resources.getInteger(R.integer.net_timeout_time)
        AppManager.getInstance().setRequestTimeOut(requestTimeOut)
        AppManager.getInstance()
                .setPlatformDns(Ipv4FirstDns())
    }
}
