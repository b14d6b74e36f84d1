/*
 * Builds the user module's endpoint URLs as compile-time constants by appending fixed paths to one
 * private base server string, so changing that base moves every endpoint declared here at once.
 */
package com.mobile.user.api

interface Api {
    companion object {
        private const val API_BASE_SERVER = "https://server.example"

        const val API_LOGIN = "$API_BASE_SERVER/app/user/login"
        const val API_GET_WORK_TYPE = "$API_BASE_SERVER/app/user/jobs"
        const val API_REGISTER = "$API_BASE_SERVER/app/user/register"
        const val API_SAVE_REGISTER_INFO = "$API_BASE_SERVER/app/user/register/info/save"
        const val API_WORK_SITE_LIST = "$API_BASE_SERVER/app/worksite/list"
        const val API_WORKER_LIST = "$API_BASE_SERVER/app/worksite/worker/list"
        const val API_FETCH_PUNCH_RECORDS = "$API_BASE_SERVER/app/worksite/punch-record/list"
    }
}
