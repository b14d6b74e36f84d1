/*
 * Formats Joda DateTime values and epoch-millisecond longs into fixed pattern strings, and gives
 * the hours:minutes span between two instants. Most long-based helpers go through format, which
 * returns "" for 0, so an unset timestamp shows blank. Patterns use Joda syntax, and new
 * DateTime(long) renders in the default time zone.
 */
package com.mobile.common.util;

import org.joda.time.DateTime;

public class DateUtil {

	public final static String TIME_FORMAT = "HH:mm";
	public final static String MINUTE_FORMAT = "yyyy-MM-dd HH:mm";
	public final static String DATE_FORMAT = "yyyy-MM-dd";
	public final static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public final static String YEAR_MONTH_FORMAT = "yyyy.MM";
	public final static String MONTH_DAY_FORMAT = "MM.dd";
	public final static String CHINESE_DATE_FORMAT = "yyyy年MM月dd日";

	/**
	 * 计算并格式化时间差
	 */
	public static String timeDifference(DateTime from, DateTime end) {
		// A null on either side gives "".
		if (from == null | end == null) {
			return "";
		}
		// Argument order does not matter, because the sign is dropped. Integer division truncates,
		// so 59 s gives "00:00".
		long difference = (from.getMillis() - end.getMillis()) / 1000;
		if (difference < 0) {
			difference = -difference;
		}
		long hours = difference / 3600;
		long minutes = (difference - hours * 3600) / 60;

		// Adding 100 and dropping the first digit pads to two places. For example, 3725 s is 1 h 2
		// min, giving "101" and "102", so "01:02". 100 hours or more are shown whole. Seconds are
		// dropped.
		return (hours < 100 ? Long.toString(hours + 100).substring(1) : Long.toString(hours)) + ":"
				+ Long.toString(minutes + 100).substring(1);
	}

	/**
	 * 格式化日期和时间
	 */
	public static String formatDateTime(long time) {
		return format(time, DATE_TIME_FORMAT);
	}

	/**
	 * 格式化时间
	 */
	public static String formatTime(DateTime time) {
		// Unlike the long overloads, a null DateTime also gives "".
		return time == null ? "" : format(time.getMillis(), TIME_FORMAT);
	}

	/**
	 * 格式化月日
	 */
	public static String formatMonthDay(long time) {
		return format(time, MONTH_DAY_FORMAT);
	}

	public static String format(long time, String formatStr) {
		String result = "";
		// Only exactly 0 counts as unset. Negative times before the epoch still format.
		if (time != 0) {
			DateTime dateTime = new DateTime(time);
			result = dateTime.toString(formatStr);
		}
		return result;
	}

	/**
	 * 格式化年月
	 */
	public static String formatYearMonth(long time) {
		return format(time, YEAR_MONTH_FORMAT);
	}

	/**
	 * 格式化日期
	 */
	public static String formatDate(long time) {
		return format(time, DATE_FORMAT);
	}
	
	/**
	 * 格式化日期
	 */
	public static String formatDate(DateTime time) {
		// The instant is passed as millis, so a DateTime at the epoch also formats as "".
		return format(time.getMillis(), DATE_FORMAT);
	}

	/**
	 * 格式化日期分钟
	 */
	public static String formatDateMinute(long time) {
		return format(time, MINUTE_FORMAT);
	}
}
