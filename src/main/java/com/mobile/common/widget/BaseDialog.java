/*
 * Wraps a platform Dialog built from base_dialog_layout. Chainable setters fill in the title, the
 * content, the button texts and the button listeners, and show, dismiss and isShowing pass through
 * to the dialog. The views are looked up once in the constructor and kept in final fields, so
 * every setter writes straight to the live views. The title starts hidden, and only a setTitle
 * call shows it.
 */
package com.mobile.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.mobile.common.R;

/**
 * 基础弹窗：标题、内容、确定和取消；点击按钮不会自动关闭
 */
public class BaseDialog {
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView confirmView;
    private final TextView cancelView;

    public BaseDialog(Context context) {
        dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView, or the platform throws an
        // exception.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.base_dialog_layout);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame behind it.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        titleView = dialog.findViewById(R.id.tv_title);
        contentView = dialog.findViewById(R.id.tv_content);
        confirmView = dialog.findViewById(R.id.btn_confirm);
        cancelView = dialog.findViewById(R.id.btn_cancel);
        // The title is hidden by default, so a dialog without a title takes no space for one.
        titleView.setVisibility(View.GONE);
    }

    public BaseDialog setTitle(String title) {
        titleView.setText(title);
        // Any title, even an empty one, makes the header visible.
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public BaseDialog setContentText(@StringRes int resId) {
        contentView.setText(resId);
        return this;
    }

    /**
     * With links true, the links in the text can be tapped.
     */
    public BaseDialog setContentSpanned(CharSequence text, boolean links) {
        contentView.setText(text);
        if (links) {
            // LinkMovementMethod routes taps to the ClickableSpans in the text. Without it the
            // spans are displayed but do nothing. Passing false leaves in place any movement
            // method set by an earlier call.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return this;
    }

    public BaseDialog setConfirmText(@StringRes int resId) {
        confirmView.setText(resId);
        return this;
    }

    public BaseDialog setConfirmText(String text) {
        confirmView.setText(text);
        return this;
    }

    public BaseDialog setCancelText(@StringRes int resId) {
        cancelView.setText(resId);
        return this;
    }

    public BaseDialog setCancelText(String text) {
        cancelView.setText(text);
        return this;
    }

    public BaseDialog setConfirmClickListener(View.OnClickListener listener) {
        // This replaces any earlier listener. There is none by default, so until this is called
        // the confirm button does nothing.
        confirmView.setOnClickListener(listener);
        return this;
    }

    public BaseDialog setCancelClickListener(View.OnClickListener listener) {
        // As with confirm, cancel has no listener until one is set here, so the caller's listener
        // must call dismiss if the dialog should close.
        cancelView.setOnClickListener(listener);
        return this;
    }

    public BaseDialog setCanceledOnTouchOutside(boolean cancel) {
        // This only covers touches outside the window. The back key follows the dialog's
        // cancelable setting, which stays at its default here.
        dialog.setCanceledOnTouchOutside(cancel);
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
