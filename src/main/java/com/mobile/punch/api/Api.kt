/*
 * Holds the absolute endpoint URLs that the punch presenters pass to their network proxies, each
 * built by appending a path to the shared base server constant.
 */
package com.mobile.punch.api

interface Api {

    companion object{
        const val API_BASE_SERVER :String ="https://server.example"
        const val API_WORK_SITE_INFO : String = "$API_BASE_SERVER/app/worksite/details"
        const val API_PUNCH_OPERATE :String = "$API_BASE_SERVER/app/worksite/punch/upload"
        const val API_FETCH_WORKER_TRACK :String = "$API_BASE_SERVER/app/worksite/worker/traces"

        const val API_VERIFY_PUNCH_RECORD: String = "$API_BASE_SERVER/app/worksite/punch-record/verify"
        const val API_FETCH_VERSION: String = "$API_BASE_SERVER/app/common/android/version/latest"
    }
}
