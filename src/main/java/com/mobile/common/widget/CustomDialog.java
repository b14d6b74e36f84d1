/*
 * Shows any layout in a Dialog with no title and a transparent background. Callers wire clicks by
 * view id, or reach the inflated root through getContentView.
 */
package com.mobile.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

/**
 * 自定义布局弹窗
 */
public class CustomDialog {
    private final Dialog dialog;
    private final View contentView;

    public CustomDialog(Context context, @LayoutRes int layoutRes) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The view is inflated with a null parent, so the layout_width and layout_height of the
        // layout's root are dropped, and the dialog window sizes the view instead.
        contentView = LayoutInflater.from(context).inflate(layoutRes, null);
        dialog.setContentView(contentView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public CustomDialog setViewClickListener(@IdRes int id, View.OnClickListener listener) {
        // findViewById returns null for an id that is not in this layout, and setting the listener
        // then throws NullPointerException.
        contentView.findViewById(id).setOnClickListener(listener);
        return this;
    }

    public View getContentView() {
        return contentView;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
