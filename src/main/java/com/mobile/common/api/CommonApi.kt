package com.mobile.common.api

/**
 * All endpoints are full URLs built at compile time from API_BASE_SERVER, so changing the base
 * server changes every endpoint at once. The interface only holds constants in its companion
 * object and declares no methods.
 */
interface CommonApi {
    companion object {
        // server site
        const val API_BASE_SERVER = "https://api.example"
        // send sms code
        const val API_SEND_CODE = "$API_BASE_SERVER/app/user/smsCode/send"                  // send code

        // special punch
        const val API_EXIT_SPECIAL_PUNCH = "$API_BASE_SERVER/app/user/special-punch/exit"   // exit the special punch

        // upload token to upload photos
        const val API_GET_PHOTO_TOKEN = "$API_BASE_SERVER/app/common/token/upload"          // get upload photo token

        // log token to send log
        const val API_GET_LOG_TOKEN = "$API_BASE_SERVER/app/common/token/log"               // get upload log token

        // user info
        const val API_USER_INFO = "$API_BASE_SERVER/app/user/basic"                         // user basic information

        // close account
        const val API_CLOSE_ACCOUNT = "$API_BASE_SERVER/app/user/account/close"             //  close account

        // punch record
        const val API_FETCH_PUNCH_RECORD_LIST = "$API_BASE_SERVER/app/user/punch-record/list"   // fetch punch record list

        // warn info
        const val API_WARN_INFO = "$API_BASE_SERVER/app/user/warn/info"                         // fetch the warn info

        // feedback
        const val API_FEEDBACK = "$API_BASE_SERVER/app/user/feedback/commit"                    // user feedback
    }
}
