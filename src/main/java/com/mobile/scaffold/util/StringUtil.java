/*
 * True only for non-null text that still has content after trimming.
 */
package com.mobile.scaffold.util;

import android.text.TextUtils;

public class StringUtil {
    public static boolean isNotEmpty(CharSequence str) {
        return !TextUtils.isEmpty(str) && !TextUtils.isEmpty(str.toString().trim());
    }
}
