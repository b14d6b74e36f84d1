/*
 * Returns the system ANDROID_ID when it holds non-blank text. Otherwise it returns a random UUID
 * stored in preferences under device_id, which is created on first need and reused by later calls.
 */
package com.mobile.scaffold.util;

import android.provider.Settings;

import java.util.UUID;

/**
 * 设备标识：ANDROID_ID，没有时生成一个并保存
 */
public class DeviceUtil {
    public static String getDeviceId() {
        String id = Settings.Secure.getString(AppManager.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (StringUtil.isNotEmpty(id)) {
            return id;
        }
        id = SPUtil.getString("device_id");
        if (!StringUtil.isNotEmpty(id)) {
            id = UUID.randomUUID().toString();
            SPUtil.putString("device_id", id);
        }
        return id;
    }
}
