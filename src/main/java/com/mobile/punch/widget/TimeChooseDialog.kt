/*
 * Builds a bottom-anchored dialog around a calendar that limits picks to days from 1 January 2010
 * through today. Picking a day stores its epoch milliseconds. Confirm passes that value to the
 * select listener. Cancel clears the pick and calls the cancel listener. Callers create the
 * dialog, chain setOnSelectListener and setOnCancelListener, and then call show.
 */
package com.mobile.punch.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.haibin.calendarview.CalendarView
import com.haibin.calendarview.Calendar
import com.mobile.punch.R

class TimeChooseDialog(private val context: Context) {

    private val dialog: Dialog
    private val width = WindowManager.LayoutParams.MATCH_PARENT
    private val height = WindowManager.LayoutParams.WRAP_CONTENT

    private lateinit var cancelView: TextView
    private lateinit var confirmView: TextView
    private lateinit var calendarView: CalendarView
    private lateinit var yearMonthView: TextView
    /**
     * A value of 0 means no day is picked. handleConfirm refuses to act while it is 0, and
     * handleCancel resets it to 0.
     */
    private var selectDayInfo = 0L

    // 点击返回监听
    private var cancelListener: (() -> Unit)? = null

    // 时间监听
    private var selectListener: ((Long) -> Unit)? = null

    // 1.创建对话框
    init {
        dialog = Dialog(context, R.style.bottom_dialog)
        val contentView = LayoutInflater.from(context).inflate(R.layout.time_choose_dialog_layout, null)
        initView(contentView)
        setListener()
        val window = dialog.window
        window?.setGravity(Gravity.BOTTOM)
        dialog.setCancelable(false)
        // Closing the dialog by touching outside skips handleCancel. The cancel listener is not
        // called, and the stored pick stays in place for the next show.
        dialog.setCanceledOnTouchOutside(true)
        dialog.setContentView(contentView)
    }

    private fun initView(contentView: View) {
        cancelView = contentView.findViewById(R.id.tv_cancel)
        confirmView = contentView.findViewById(R.id.tv_confirm)
        calendarView = contentView.findViewById(R.id.calendarView)
        yearMonthView = contentView.findViewById(R.id.tv_year_month)
        val year = calendarView.curYear
        val month = calendarView.curMonth
        val day = calendarView.curDay
        // The upper bound is today, so future days fall outside the range. Taps on them reach
        // onCalendarOutOfRange, which ignores them.
        calendarView.setRange(2010, 1, 1, year, month, day)
        calendarView.setSelectRange(2, 30)
        calendarView.setOnMonthChangeListener { newYear, newMonth -> updateYearMonth(newYear, newMonth) }
        // The scroll is posted to the view's queue with a 200 ms delay, so it runs after the
        // constructor has returned.
        calendarView.postDelayed(this::scrollToToday, 200)
    }

    private fun setListener() {
        cancelView.setOnClickListener(this::handleCancel)
        confirmView.setOnClickListener(this::handleConfirm)
        calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: Calendar) {
            }

            override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
                // Each selection overwrites the last, whether it came from a tap or not.
                selectDayInfo = calendar.timeInMillis
            }
        })
    }

    /**
     * 关闭
     */
    fun dismiss() {
        dialog.dismiss()
    }

    fun isShow(): Boolean {
        return dialog.isShowing
    }

    /**
     * Returns this so calls can be chained. The listener is only read when a click happens, so it
     * can be set before or after show.
     */
    fun setOnCancelListener(listener: () -> Unit): TimeChooseDialog {
        this.cancelListener = listener
        return this
    }

    fun setOnSelectListener(listener: (Long) -> Unit): TimeChooseDialog {
        this.selectListener = listener
        return this
    }

    /**
     * 显示BottomDialog
     */
    fun show() {
        // Width and height are written to the window attributes on every show, so the dialog fills
        // the screen width and wraps its height.
        dialog.show()
        val dialogWindow = dialog.window
        val lp = dialogWindow?.attributes // 获取对话框当前的参数值
        lp?.width = width
        lp?.height = height
        dialogWindow?.attributes = lp
        dialogWindow?.setWindowAnimations(R.style.DialogBottomAnim)
    }

    /**
     * 更新显示的年份和月份
     */
    private fun updateYearMonth(year: Int, month: Int) {
        yearMonthView.text = context.getString(R.string.year_and_month_format, year, month)
    }

    private fun scrollToToday() {
        val year = calendarView.curYear
        val month = calendarView.curMonth
        val day = calendarView.curDay
        calendarView.scrollToCalendar(year, month, day)
    }

    /**
     * 取消选择并关闭
     */
    private fun handleCancel(view: View) {
        // Clears both the visible selection and the stored value, so a reused dialog cannot
        // confirm a stale day.
        calendarView.clearSingleSelect()
        selectDayInfo = 0L
        dismiss()
        cancelListener?.invoke()
    }

    private fun handleConfirm(view: View) {
        // With no day picked, the tap does nothing and the dialog stays open. Otherwise the
        // listener runs first and the dialog closes after it.
        if (selectDayInfo > 0) {
            selectListener?.invoke(selectDayInfo)
            dismiss()
        }
    }
}
