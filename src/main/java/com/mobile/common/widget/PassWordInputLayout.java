/*
 * Row container that wraps one input child and appends a toggle icon after it. Once inflation from
 * XML finishes, it stretches the child to fill the width and builds the icon in code. The icon's
 * click swaps an EditText between hidden and visible password input types and changes the icon to
 * match. A layout created in code never reaches onFinishInflate, so it gets no icon.
 */
package com.mobile.common.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.mobile.common.R;
import com.mobile.scaffold.util.UIUtil;

public class PassWordInputLayout extends LinearLayout {
    private View inputView;

    public PassWordInputLayout(Context context) {
        super(context);
    }

    public PassWordInputLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PassWordInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int childCount = getChildCount();
        // The icon is added later, so this check counts only the children declared in XML.
        if (childCount > 1) {
            throw new RuntimeException(PassWordInputLayout.class.getSimpleName() + "必须有且只有一个子控件");
        }
        inputView = getChildAt(0);
        LayoutParams layoutParams = (LayoutParams) inputView.getLayoutParams();
        // Weight 1 lets the input take the width left over after the icon. The cast relies on
        // LinearLayout params, which XML children of this view receive.
        layoutParams.weight = 1.0f;
        final ImageView imageView = new ImageView(getContext());
        LayoutParams imageLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        imageLayoutParams.leftMargin = UIUtil.dp2px(20.0f);
        imageView.setLayoutParams(imageLayoutParams);
        imageView.setImageResource(R.mipmap.icon_pwd_invisable);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputView instanceof EditText) {
                    EditText editText = (EditText) inputView;
                    int inputType = editText.getInputType();
                    // Only these two exact input types toggle; any other type, such as a numeric
                    // password, makes the click do nothing.
                    if (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                        imageView.setImageResource(R.mipmap.icon_pwd_invisable);
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    } else if (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        imageView.setImageResource(R.mipmap.icon_pwd_visable);
                    }
                }
            }
        });
        addView(imageView);
    }
}
