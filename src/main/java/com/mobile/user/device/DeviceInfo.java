/*
 * Gathers the SDK level and several Build fields into a map. The "version" and "build" values are
 * each a JSON string, not a nested map, so serializing the whole map puts escaped JSON inside
 * JSON.
 */
package com.mobile.user.device;

import android.os.Build;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {
    /**
     * Returns the map typed as Object; callers get a HashMap with exactly two entries.
     */
    public static Object collectInfo() {
        Map<String, Object> info = new HashMap<>();
        // version
        info.put("version", getVersionInfo());
        // build
        info.put("build", getBuildInfo());
        return info;
    }

    private static String getBuildInfo() {
        Map<String, String> info = new HashMap<>();
        info.put("BOARD", Build.BOARD);
        info.put("BRAND", Build.BRAND);
        info.put("MANUFACTURER", Build.MANUFACTURER);
        info.put("PRODUCT", Build.PRODUCT);
        info.put("DEVICE", Build.DEVICE);
        info.put("MODEL", Build.MODEL);
        return JSON.toJSONString(info);
    }

    private static String getVersionInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("SDK_INT", Build.VERSION.SDK_INT);
        return JSON.toJSONString(info);
    }
}
