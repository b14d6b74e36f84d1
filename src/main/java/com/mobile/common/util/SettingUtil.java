package com.mobile.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.mobile.common.BaseApplication;

/**
 * 定位权限设置
 */
public class SettingUtil {

    /**
     * True once the permission setting the app needs is in place: location allowed all the time
     * (background location), so the home screen asks for it while this is false.
     */
    public static boolean isPermissionSettingDone() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(BaseApplication.context,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isXiaomi() {
        return RomUtil.isXiaomi();
    }

    public static void openPermissionSetting(Activity activity) {
        RomUtil.openAutoStartSettings(activity);
    }
}
