/*
 * Placeholder view for an error state. It inflates default_error_layout into itself, keeps the
 * image and text children found by id, and lets callers change the text (as a String or resource
 * id) or the image resource. Constructors chain into the three-argument one, which calls initView
 * once.
 */
package com.mobile.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mobile.common.R;

public class DefaultErrorView extends FrameLayout {
    private ImageView imageView;
    private TextView textView;

    public DefaultErrorView(@NonNull Context context) {
        this(context, null);
    }

    public DefaultErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultErrorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.default_error_layout, this);

        // Looked up after inflating, so they refer to children of this view; the setters below
        // rely on them.
        imageView = findViewById(R.id.image);
        textView = findViewById(R.id.text);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextResId(int textResId) {
        textView.setText(textResId);
    }

    public void setImageResId(int imageResId) {
        imageView.setImageResource(imageResId);
    }
}
