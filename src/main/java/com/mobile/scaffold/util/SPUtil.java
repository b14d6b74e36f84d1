/*
 * Static wrappers over one private preferences file, fetched through the Application from
 * AppManager on each call. Writes use apply, so they update memory at once and reach disk
 * asynchronously.
 */
package com.mobile.scaffold.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具
 */
public class SPUtil {
    private static SharedPreferences sp() {
        return AppManager.getApp().getSharedPreferences("scaffold_sp", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // An absent key reads as an empty string, never null, so callers check for emptiness
        // rather than null, as DeviceUtil does.
        return sp().getString(key, "");
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public static boolean hasKey(String key) {
        return sp().contains(key);
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }

    public static void clear() {
        // Wipes every key in this file, including the device_id fallback that DeviceUtil stores,
        // so a new one is generated next time.
        sp().edit().clear().apply();
    }
}
