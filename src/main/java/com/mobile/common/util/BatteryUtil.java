/*
 * Checks whether the app is exempt from battery optimization, and opens the system request that
 * asks the user to exempt it.
 */
package com.mobile.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * 电池优化
 */
public class BatteryUtil {

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        // Before API 23 (M) there is no battery optimization, so the app counts as already exempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    @SuppressLint("BatteryLife")
    public static void openBatterySetting(Activity activity) {
        // The package: uri points at this app's own entry, so the system asks about this one
        // package instead of listing all apps.
        activity.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
