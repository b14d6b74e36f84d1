package com.mobile.common.event

/**
 * Event names are plain string keys matched by value, so no two constants may share one.
 */
object CommonEvent {
    // 扫描信息成功
    const val  NOTIFY_SCAN_INFO_OK = "notify_scan_info_ok"
    // 注册结果成功
    const val NOTIFY_REGISTER_OK = "notify_register_ok"
    // 协议同意确认
    const val AGREE_OK = "agree_ok"
    // 位置更新
    const val LOCATION_UPDATED = "location_updated"
    // RegisterInfo changed
    const val REGISTER_INFO_CHANGED = "register_info_changed"
    // punch record is verified
    const val PUNCH_RECORD_VERIFIED = "punch_record_verified"
    // exit special punch
    const val EXIT_SPECIAL_PUNCH = "exit_special_punch"
}
