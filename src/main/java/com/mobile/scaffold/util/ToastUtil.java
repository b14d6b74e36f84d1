/*
 * Shows short toasts through the Application context and silently skips blank messages. showSafe
 * posts the work to a Handler on the main looper, so the toast is created there.
 */
package com.mobile.scaffold.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Toast工具
 */
public class ToastUtil {
    public static void show(@StringRes int resId) {
        show(AppManager.getApp().getString(resId));
    }

    public static void show(String msg) {
        if (StringUtil.isNotEmpty(msg)) {
            Toast.makeText(AppManager.getApp(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * May be called from any thread.
     */
    public static void showSafe(final String msg) {
        new Handler(Looper.getMainLooper()).post(() -> show(msg));
    }
}
