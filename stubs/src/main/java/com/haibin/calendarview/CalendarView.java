package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for haibin CalendarView (single-day selection), wrapping Android's CalendarView.
 * Months count from 1. A tapped day inside the range is selected, one outside it is reported as
 * out of range; scrollToCalendar selects a day in range and reports it with isClick false.
 * The first selection also reports its month, as the shown month is known from then on.
 */
public class CalendarView extends FrameLayout {
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private final android.widget.CalendarView mMonthView;
    private Calendar mMin, mMax, mSelected;
    private int mShownYear, mShownMonth;
    private OnMonthChangeListener mMonthChangeListener;
    private OnCalendarSelectListener mSelectListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMonthView = new android.widget.CalendarView(context);
        addView(mMonthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mMonthView.setOnDateChangeListener((view, year, month, day) -> onTap(day(year, month + 1, day)));
    }

    public int getCurYear() { return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR); }
    public int getCurMonth() { return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1; }
    public int getCurDay() { return java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH); }

    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay) {
        mMin = day(minYear, minMonth, minDay);
        mMax = day(maxYear, maxMonth, maxDay);
        if (mSelected != null && !isInRange(mSelected)) mSelected = null;
    }

    /** Bounds the length of a range selection; with single-day selection it has nothing to bound. */
    public void setSelectRange(int minRange, int maxRange) {}

    public void scrollToCalendar(int year, int month, int day) {
        Calendar calendar = day(year, month, day);
        if (!isInRange(calendar)) return;
        mMonthView.setDate(calendar.getTimeInMillis());
        select(calendar, false);
    }

    public void clearSingleSelect() {
        mSelected = null;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    private void onTap(Calendar calendar) {
        if (isInRange(calendar)) select(calendar, true);
        else if (mSelectListener != null) mSelectListener.onCalendarOutOfRange(calendar);
    }

    private void select(Calendar calendar, boolean isClick) {
        mSelected = calendar;
        if (calendar.getYear() != mShownYear || calendar.getMonth() != mShownMonth) {
            mShownYear = calendar.getYear();
            mShownMonth = calendar.getMonth();
            if (mMonthChangeListener != null) mMonthChangeListener.onMonthChange(mShownYear, mShownMonth);
        }
        if (mSelectListener != null) mSelectListener.onCalendarSelect(calendar, isClick);
    }

    private boolean isInRange(Calendar c) {
        return (mMin == null || c.key() >= mMin.key()) && (mMax == null || c.key() <= mMax.key());
    }

    private static Calendar day(int year, int month, int day) {
        Calendar c = new Calendar();
        c.setYear(year);
        c.setMonth(month);
        c.setDay(day);
        return c;
    }
}
