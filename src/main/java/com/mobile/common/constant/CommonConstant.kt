package com.mobile.common.constant

/**
 * These are storage key names; renaming one leaves values saved under the old key unread.
 */
object CommonConstant {
    // 上次打卡点记录
    const val MMKV_PUNCH_SITE = "mmkv_punch_site"

    // 上传token
    const val MMKV_UPLOAD_TOKEN = "mmkv_upload_token"

    // log token
    const val MMKV_LOG_TOKEN = "mmkv_log_token"

    // 用户token
    const val USER_TOKEN = "user_token"

    // user info
    const val MMKV_USER_INFO = "mmkv_user_info"

    // 是否正在打卡
    const val PUNCHING = "punching"             // 在mmkv中的名字

    // 是否同意用户协议
    const val AGREE_USE = "agree_use"

    // 版本更新被忽略的版本号
    const val VERSION_IGNORED = "version_ignored"
}
