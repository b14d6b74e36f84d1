/*
 * Builds the user agent as app label/version (Android release; model), turning every character
 * outside printable ASCII into '?'.
 */
package com.mobile.scaffold.util;

import android.os.Build;

public class AgentUtil {
    public static String getUserAgent() {
        String agent = AppManager.getAppName() + "/" + AppManager.getCurrentVersionName()
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        return agent.replaceAll("[^\\x20-\\x7e]", "?");
    }
}
