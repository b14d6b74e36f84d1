/*
 * Shows toasts with a custom layout. Each entry point turns a string resource or text into a
 * message and calls showToast. showToast skips empty text, inflates scaffold_toast_layout, writes
 * the text into content_view and shows it at the bottom of the screen, raised by 200 dp.
 */
package com.mobile.common.util;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.mobile.scaffold.R;
import com.mobile.scaffold.util.AppManager;
import com.mobile.scaffold.util.StringUtil;
import com.mobile.scaffold.util.UIUtil;

public class ToastUtil2 {

    public static void showShortResToast(@StringRes int resId) {
        String string = AppManager.getApp().getResources().getString(resId);
        showToast(string, Toast.LENGTH_LONG);
    }

    public static void showResToast(@StringRes int resId, int duration) {
        String string = AppManager.getApp().getResources().getString(resId);
        showToast(string, duration);
    }

    public static void showShortToast(String msg) {
        showToast(msg, Toast.LENGTH_LONG);
    }

    public static void showToast(CharSequence msg, int duration) {
        // Returns without showing anything when StringUtil.isNotEmpty rejects the text.
        if (!StringUtil.isNotEmpty(msg)) {
            return;
        }
        // The Toast is built on the application context from AppManager, so no Activity is needed.
        Toast toast = new Toast(AppManager.getApp());
        toast.setGravity(Gravity.BOTTOM, 0, UIUtil.dp2px(200.0F));

        // A null parent is passed because the Toast supplies its own window.
        View view = LayoutInflater.from(AppManager.getApp()).inflate(R.layout.scaffold_toast_layout, null);
        TextView tv = view.findViewById(R.id.content_view);
        tv.setText(msg);
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }
}
