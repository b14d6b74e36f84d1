package com.mobile.common.util;

import android.app.Activity;
import android.content.Context;

/**
 * Battery settings for the settings screen; the work is BatteryUtil's.
 */
public class PermissionUtil {

    public static boolean isIgnoringBatteryOptimizations(Context context) {
        return BatteryUtil.isIgnoringBatteryOptimizations(context);
    }

    public static void openBatterySettings(Activity activity) {
        BatteryUtil.openBatterySetting(activity);
    }
}
