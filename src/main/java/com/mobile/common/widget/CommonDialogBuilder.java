/*
 * Chainable builder around a platform Dialog inflated from common_dialog_layout. Beyond text and
 * listeners, it can show or hide the title, the cancel button and the button row, set the content
 * gravity and disable the confirm button. The views are found once in the constructor, and every
 * setter acts at once on the live dialog, so setters work after show as well as before it.
 * setCancelClickListener replaces the dismissing cancel listener instead of adding to it.
 */
package com.mobile.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.mobile.common.R;

/**
 * 通用弹窗；点击确定不会自动关闭，取消按钮没有自己的监听时关闭弹窗
 */
public class CommonDialogBuilder {
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView confirmView;
    private final TextView cancelView;
    private final View buttonLine;

    public CommonDialogBuilder(Context context) {
        dialog = new Dialog(context);
        // As with any Dialog, the feature request has to come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.common_dialog_layout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        titleView = dialog.findViewById(R.id.tv_title);
        contentView = dialog.findViewById(R.id.tv_content);
        confirmView = dialog.findViewById(R.id.btn_confirm);
        cancelView = dialog.findViewById(R.id.btn_cancel);
        buttonLine = dialog.findViewById(R.id.button_line);
        // This default cancel action is the only listener set at construction. The confirm button
        // does nothing until setConfirmClickListener is called.
        cancelView.setOnClickListener(v -> dialog.dismiss());
    }

    public CommonDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public CommonDialogBuilder setCancelable(boolean cancelable) {
        // With false, neither the back key nor outside touches close the dialog. Call order
        // matters: calling setCanceledOnTouchOutside(true) afterwards turns cancelable back on,
        // because Dialog does that internally.
        dialog.setCancelable(cancelable);
        return this;
    }

    public CommonDialogBuilder setContentGravity(int gravity) {
        // Takes Gravity constants, such as Gravity.CENTER or Gravity.START, and applies them to
        // the content text only.
        contentView.setGravity(gravity);
        return this;
    }

    public CommonDialogBuilder setCancelVisible(boolean visible) {
        // GONE is used instead of INVISIBLE, so the hidden button gives up its space in the
        // layout.
        cancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonDialogBuilder setTitleResource(@StringRes int resId) {
        titleView.setText(resId);
        return this;
    }

    public CommonDialogBuilder setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public CommonDialogBuilder setTitleVisible(boolean visible) {
        // Setting the title text never changes its visibility. Only this method does.
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Hiding the button line leaves the dialog without buttons.
     */
    public CommonDialogBuilder setButtonLineVisible(boolean visible) {
        buttonLine.setVisibility(visible ? View.VISIBLE : View.GONE);
        confirmView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonDialogBuilder setContentText(@StringRes int resId) {
        contentView.setText(resId);
        return this;
    }

    public CommonDialogBuilder setContentText(String text) {
        contentView.setText(text);
        return this;
    }

    public CommonDialogBuilder setConfirmText(@StringRes int resId) {
        confirmView.setText(resId);
        return this;
    }

    public CommonDialogBuilder setCancelText(@StringRes int resId) {
        cancelView.setText(resId);
        return this;
    }

    public CommonDialogBuilder setConfirmClickListener(View.OnClickListener listener) {
        // This replaces any earlier listener. Confirm never dismisses the dialog on its own, so
        // the listener must call dismiss when the dialog is done.
        confirmView.setOnClickListener(listener);
        return this;
    }

    public CommonDialogBuilder setCancelClickListener(View.OnClickListener listener) {
        // This replaces the dismissing listener from the constructor, so the new listener must
        // call dismiss itself if the dialog should close.
        cancelView.setOnClickListener(listener);
        return this;
    }

    public CommonDialogBuilder setConfirmClickable(boolean clickable) {
        // A disabled button ignores taps but keeps its listener, so enabling it again restores the
        // same action.
        confirmView.setEnabled(clickable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
