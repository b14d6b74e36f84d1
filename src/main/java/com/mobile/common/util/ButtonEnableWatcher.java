/*
 * Keeps a submit button enabled only while every watched TextView has text. The constructor
 * registers itself on each view and sets the starting state. afterTextChanged rechecks all views
 * after each edit. When an InputCompleteListener is set, it is told the state. The button is still
 * disabled whenever a view is empty, but when all views are filled it is left to the listener and
 * not re-enabled here.
 */
package com.mobile.common.util;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

public class ButtonEnableWatcher implements TextWatcher {
    private TextView[] watchedViews;
    private TextView submitButton;
    private InputCompleteListener listener;

    public ButtonEnableWatcher(TextView submitButton, TextView... views) {
        this.watchedViews = views;
        this.submitButton = submitButton;

        // Registration comes before the state check, so later edits to any view are tracked even
        // if the constructor returns early.
        for (int i = 0; i < watchedViews.length; i++) {
            watchedViews[i].addTextChangedListener(this);
        }
        // The button starts enabled and is disabled at the first empty view. With no views passed,
        // it stays enabled. No listener is called here, because none can be set yet.
        if (this.submitButton != null) {
            this.submitButton.setEnabled(true);
        }
        for (int i = 0; i < watchedViews.length; i++) {
            if (TextUtils.isEmpty(watchedViews[i].getText())) {
                if (this.submitButton != null) {
                    this.submitButton.setEnabled(false);
                }
                return;
            }
        }

    }

    public void setListener(InputCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // One empty view is enough to report false. Views after it are not checked.
        for (int i = 0; i < watchedViews.length; i++) {
            if (TextUtils.isEmpty(watchedViews[i].getText())) {
                if (submitButton != null) {
                    submitButton.setEnabled(false);
                }
                if (this.listener != null) {
                    listener.onInputStateChanged(false);
                }
                return;
            }
        }

        // With a listener, true goes only to the listener and the button state is left as it was.
        if (this.listener != null) {
            listener.onInputStateChanged(true);
        } else {
            if (submitButton != null) {
                submitButton.setEnabled(true);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * available is true only when every watched view holds text.
     */
    public interface InputCompleteListener {
        void onInputStateChanged(boolean available);
    }

}
