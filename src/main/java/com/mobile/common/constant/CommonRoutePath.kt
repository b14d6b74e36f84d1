/*
 * Route path strings for the punch home, mine home and worker track pages.
 */
package com.mobile.common.constant

object CommonRoutePath {
    const val PUNCH_HOME_PAGE = "/punch/home/page"

    const val MINE_HOME_PAGE = "/mine/home/page"

    const val WORKER_TRACK_PAGE = "/worker/track/page"
}
