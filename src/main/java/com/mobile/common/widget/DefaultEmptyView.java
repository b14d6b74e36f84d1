/*
 * Placeholder view for empty content. It inflates default_empty_layout into itself and exposes the
 * image, the text and the inner root's background through setters. All constructors chain into the
 * three-argument one, so initView runs once per instance, and every setter writes straight to the
 * child views looked up there.
 */
package com.mobile.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mobile.common.R;

public class DefaultEmptyView extends FrameLayout {
    private ImageView imageView;
    private TextView textView;
    private View rootLayout;

    public DefaultEmptyView(@NonNull Context context) {
        this(context, null);
    }

    public DefaultEmptyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultEmptyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        // With this view given as parent, the layout is attached as its child rather than returned
        // separately.
        LayoutInflater.from(getContext()).inflate(R.layout.default_empty_layout, this);
        rootLayout = findViewById(R.id.root_layout);
        imageView = findViewById(R.id.img_empty);
        textView = findViewById(R.id.tv_empty);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Colours the inflated root_layout, not this FrameLayout itself.
     */
    public void setBgColor(int color) {
        rootLayout.setBackgroundColor(color);
    }

    public void setTextContentColor(int color) {
        textView.setTextColor(color);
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
