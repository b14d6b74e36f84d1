/*
 * Text view that runs a once-per-second countdown after startGet. It disables itself, greys its
 * text and shows the remaining seconds, then restores the send-code label, enabled state and
 * colour when the count ends. Two handlers split the work: CountDownHandler decrements leftTime
 * and reschedules itself, while handler updates the label (what 0) or resets (what 1). leftTime is
 * the state they share, and detach and attach drop and restart the pending tick.
 */
package com.mobile.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.mobile.common.R;

public class CheckCodeTextView extends AppCompatTextView {

    /**
     * Message code for countdown ticks; it is only compared with msg.what in CountDownHandler.
     */
    private static final int COUNT_DOWN_TIME = 137;
    /**
     * Seconds still to count, zero when idle; onAttachedToWindow restarts ticking only while it is
     * above zero.
     */
    private int leftTime = 0;
    private Context mContext;
    private CountDownHandler mCountDownHandler;
    /**
     * Starting seconds, copied into leftTime by startGet. With 60 the label shows 60, then 59 down
     * to 1, and resets on the sixtieth tick.
     */
    private int time = 60;

    public CheckCodeTextView(Context context) {
        this(context, null);
    }

    public CheckCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mCountDownHandler = new CountDownHandler();
        setText(getResources().getString(R.string.send_code_str));
    }

    class CountDownHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == COUNT_DOWN_TIME) {
                leftTime--;
                if (leftTime <= 0) {
                    // The count reached zero, so the reset runs on handler and no further tick is
                    // scheduled, which ends the chain.
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    if (handler != null) {
                        handler.sendEmptyMessage(0);
                    }

                    if (mCountDownHandler != null) {
                        mCountDownHandler.sendEmptyMessageDelayed(COUNT_DOWN_TIME, 1000);
                    }
                }
            }
        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    CheckCodeTextView.this.setText(getResources().getString(R.string.left_vertify_time_str, leftTime));
                    break;
                case 1:
                    resetSendCode();
                    break;

            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops pending ticks so no callback touches a detached view. onAttachedToWindow resumes a
        // running countdown.
        if (mCountDownHandler != null) {
            mCountDownHandler.removeCallbacksAndMessages(null);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (leftTime > 0 && mCountDownHandler != null) {
            mCountDownHandler.sendEmptyMessageDelayed(COUNT_DOWN_TIME, 1000);
        }
    }

    public void resetSendCode() {
        setText(getResources().getString(R.string.send_code_str));
        setEnabled(true);
        setTextColor(mContext.getResources().getColor(R.color.color_c1));

    }

    public void startGet() {
        setEnabled(false);
        setTextColor(mContext.getResources().getColor(R.color.color_g2));
        leftTime = time;
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
        if (mCountDownHandler != null) {
            mCountDownHandler.sendEmptyMessageDelayed(COUNT_DOWN_TIME, 1000);
        }
    }
}
