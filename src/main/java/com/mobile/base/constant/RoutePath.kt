/*
 * Holds the ARouter path string for the login home page.
 */
package com.mobile.base.constant

object RoutePath {
    const val LOGIN_HOME_PAGE = "/login/home/page"     //登录主页面
}
