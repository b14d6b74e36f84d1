/*
 * Detects the phone's brand from Build.BRAND or Build.MANUFACTURER, and opens this app's system
 * details settings page.
 */
package com.mobile.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 手机品牌
 */
public class RomUtil {

    public static boolean isXiaomi() {
        // A device matches if either of the two names here matches.
        return isBrand("xiaomi") || isBrand("redmi");
    }

    public static boolean isOppo() {
        return isBrand("oppo");
    }

    public static boolean isVivo() {
        return isBrand("vivo");
    }

    public static boolean isHuawei() {
        return isBrand("huawei") || isBrand("honor");
    }

    private static boolean isBrand(String brand) {
        // A device counts as the brand if either field equals the name, ignoring case. A null
        // field simply fails to match, since equalsIgnoreCase returns false for null.
        return brand.equalsIgnoreCase(Build.BRAND) || brand.equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Opens the app's own settings page, where the ROMs keep auto-start and background running.
     */
    public static void openAutoStartSettings(Activity activity) {
        // Uri.fromParts builds the package uri that the details screen needs in order to know
        // which app to show.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
