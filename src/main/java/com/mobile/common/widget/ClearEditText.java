/*
 * EditText whose right compound drawable works as a clear button. The icon shows only while the
 * field has focus and text, and an ACTION_UP inside the icon's box empties the field. Focus and
 * text listeners registered on the view itself keep the icon in sync through setClearIconVisible.
 * For right-aligned gravity it also moves the cursor to the end on the first press after gaining
 * focus.
 */
package com.mobile.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.mobile.common.R;

public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener,
    TextWatcher {

    /**
     * Mirrors the last focus state from onFocusChange; onTextChanged reads it.
     */
    public boolean hasFoucs;
    private Drawable clearDrawable;
    /**
     * True only when gravity is exactly RIGHT or CENTER_VERTICAL|RIGHT, as checked in init.
     */
    private boolean needFirstFousEnd = false;
    private boolean isFirstOnClick = true;
    /**
     * While true, onSelectionChanged moves a collapsed cursor back to the end.
     */
    private boolean isShowEnd = false;


    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 获取EditText的DrawableRight,假如没有设置我们就使用默认的图片,获取图片的顺序是左上右下（0,1,2,3,）
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.mipmap.icon_clear);
        }
        // setCompoundDrawables uses the drawable's existing bounds, so they are set to the
        // intrinsic size here; with empty bounds the icon would draw nothing.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // 默认设置隐藏图标
        setClearIconVisible(false);
        // 设置焦点改变的监听
        setOnFocusChangeListener(this);
        // 设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
        setCompoundDrawablePadding(10);
        if (getGravity() == (Gravity.CENTER_VERTICAL | Gravity.RIGHT) || getGravity() == Gravity.RIGHT) {
            needFirstFousEnd = true;
        }
    }

    @Override public void afterTextChanged(Editable s) {

    }

    @Override protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        if (needFirstFousEnd) {
            // The first press after focus jumps to the end and starts pinning. The next
            // press-state change, such as the release, clears isShowEnd.
            if (isFirstOnClick && isPressed()) {
                //光标移到末尾
                setSelection(getText().length());
                isFirstOnClick = false;
                isShowEnd = true;
            } else {
                isShowEnd = false;
            }
        }
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        hasFoucs = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
            // Re-arms the first-press jump for the next time the field gains focus.
            if (needFirstFousEnd) {
                isFirstOnClick = true;
                isShowEnd = false;
            }
        }
    }

    @Override protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        //右对齐时，首次点击后把光标强制保持在内容的最后
        if (needFirstFousEnd) {
            // Only a collapsed cursor is pinned; a range selection is left alone.
            if (isShowEnd && selStart == selEnd) {
                setSelection(getText().length());
            }
        }
    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFoucs) {
            setClearIconVisible(s.length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件
     * 当抬起的位置 在  EditText的宽度 - 图标到控件右边的间距 - 图标的宽度  和
     * EditText的宽度 - 图标到控件右边的间距之间，且竖直方向在图标范围内，我们就算点击了图标
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // Example: width 600, paddingRight 20, and a 48 px icon plus the 10 px drawable
                // padding give totalPaddingRight 78, so x must lie strictly between 522 and 580.
                boolean touchable = (int) event.getX() > (getWidth() - getTotalPaddingRight()) && ((int) event.getX() < (
                    getWidth() - getPaddingRight()));
                int x = (int) event.getX();
                int y = (int) event.getY();
                int bheight = getCompoundDrawables()[2].getBounds().height();
                int height = getHeight();
                // The vertical band is centred: height 120 with a 48 px icon gives distance 36, so
                // y must be from 37 to 83.
                int distance = (height - bheight) / 2;

                boolean touchable2 = y > distance && y < (distance + bheight);

                if (touchable && touchable2) {
                    this.setText("");
                }
            }
        }
        // The event still goes to super, so the normal touch handling of the text field runs after
        // a clear as well.
        return super.onTouchEvent(event);
    }

    /**
     * 隐藏或者显示清除图标
     */
    protected void setClearIconVisible(boolean visible) {
        // Passing null removes the right drawable, which also turns off the tap check in
        // onTouchEvent; the other three drawables are kept.
        Drawable right = visible ? clearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }
}
