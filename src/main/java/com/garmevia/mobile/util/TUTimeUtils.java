/*
 * Formats and parses wall-clock times as strings, using a set of static SimpleDateFormat patterns
 * that every method shares. Methods take the current time, a Date, or a string in the full
 * yyyy-MM-dd HH:mm:ss pattern. String input is first parsed with the full pattern and then
 * reformatted into a shorter one. When parsing fails, they print the stack trace and return an
 * empty string, null, -1 or 0 rather than throwing.
 */
package com.garmevia.mobile.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TUTimeUtils {

	/**
	 * The full pattern, which every string-parsing method here uses to read its input, so input
	 * strings must match yyyy-MM-dd HH:mm:ss.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat dateAndTimeFormat = new SimpleDateFormat(
			"MM-dd-HH-mm-ss");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	private static SimpleDateFormat timeFormat = new SimpleDateFormat(
			"HH:mm:ss");
	private static SimpleDateFormat dateShortFormat = new SimpleDateFormat(
			"MM-dd");
	private static SimpleDateFormat timeShortFormat = new SimpleDateFormat(
			"HH:mm");
	
	/**
	 * Compact pattern of eight date digits, an underscore and six time digits, used by getLogName
	 * to turn the current time into a name.
	 */
	private static SimpleDateFormat logFormat = new SimpleDateFormat(
			"yyyyMMdd_HHmmss");
	
	public static String getLogName() {
		return logFormat.format(new Date());
	}

	/**
	 * 获取现在时间
	 * 
	 * @return 返回时间类型 yyyy-MM-dd HH:mm:ss
	 */
	public static String nowToString() {
		return format.format(new Date());
	}

	/**
	 * 格式化指定时间
	 * 
	 * @return 返回时间类型 yyyy-MM-dd HH:mm:ss，date 为 null 时返回空串
	 */
	public static String nowToString(Date date) {
		return date == null ? "" : format.format(date);
	}

	/**
	 * If the text does not match the full pattern, result keeps its initial null, because the
	 * ParseException is caught.
	 */
	public static Date stringToDate(String timeString) {
		Date result = null;
		try {
			result = format.parse(timeString);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取现在时间
	 * 
	 * @return 返回短时间格式 yyyy-MM-dd
	 */
	public static String nowToDateString() {
		return dateFormat.format(new Date());
	}

	/**
	 * 获取现在时间
	 * 
	 * @return 返回短时间格式 MM-dd-HH-mm-ss
	 */
	public static String nowToDateTimeString() {
		return dateAndTimeFormat.format(new Date());
	}

	/**
	 * 格式化指定时间
	 * 
	 * @return 返回短时间格式 yyyy-MM-dd
	 */
	public static String nowToDateString(Date date) {
		return dateFormat.format(date);
	}

	/**
	 * 将 yyyy-MM-dd HH:mm:ss 格式的时间转换
	 * 
	 * @return 返回短时间格式 yyyy-MM-dd
	 */
	public static String nowToDateString(String date) {
		String datetime = "";
		if (date != null) {
			try {
				// Parses with the full pattern and keeps only the date part; on a parse failure
				// datetime stays empty.
				datetime = dateFormat.format(format.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return datetime;
	}

	/**
	 * 获取现在时间
	 * 
	 * @return 返回短时间格式 HH:mm:ss
	 */
	public static String nowToTimeString() {
		return timeFormat.format(new Date());
	}

	/**
	 * 格式化指定时间
	 * 
	 * @return 返回短时间格式 HH:mm:ss，date 为 null 时返回空串
	 */
	public static String nowToTimeString(Date date) {
		return date == null ? "" : timeFormat.format(date);
	}

	/**
	 * 将 yyyy-MM-dd HH:mm:ss 格式的时间转换
	 * 
	 * @return 返回短时间格式 HH:mm:ss
	 */
	public static String nowToTimeString(String date) {
		String datetime = "";
		if (date != null) {
			try {
				datetime = timeFormat.format(format.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return datetime;
	}

	/**
	 * 将 yyyy-MM-dd HH:mm:ss 格式的时间转换
	 * 
	 * @return 返回短时间格式 HH:mm
	 */
	public static String nowToShortTimeString(String date) {
		String datetime = "";
		if (date != null) {
			try {
				datetime = timeShortFormat.format(format.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return datetime;
	}

	/**
	 * 将 yyyy-MM-dd HH:mm:ss 格式的时间转换
	 * 
	 * @return 返回短时间格式 MM-dd
	 */
	public static String nowToShortDateString(String date) {
		String datetime = "";
		if (date != null) {
			try {
				datetime = dateShortFormat.format(format.parse(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return datetime;
	}

	/**
	 * 获取时间字符串的月份（从0开始），解析失败返回 -1
	 * 
	 */
	public static int getMonth(String timeString) {
		// Calendar.MONTH counts from 0, so a string whose month field is 03 gives 2; -1 survives
		// only when parsing throws.
		Date date = null;
		int result = -1;
		try {

			date = format.parse(timeString);
			Calendar clc = Calendar.getInstance();
			clc.setTime(date);
			clc.get(Calendar.MONTH);
			result = clc.get(Calendar.MONTH);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * 时间字符串转毫秒数，解析失败返回 0
	 * 
	 */
	public static long timeStrToLong(String timeStr) {
		// Milliseconds since the epoch, read in the default time zone because format uses it; 0 is
		// kept when parsing fails.
		Date date = null;
		long time = 0L;
		try {

			date = format.parse(timeStr);
			time = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time;

	}

	/**
	 * 当前月份（从0开始）
	 * 
	 */
	public static int getMonth() {
		return getMonth(new Date());

	}

	/**
	 * 获取指定时间的月份（从0开始），date 为 null 时返回 -1
	 * 
	 */
	public static int getMonth(Date date) {
		int result = -1;
		if (date != null) {
			Calendar clc = Calendar.getInstance();
			clc.setTime(date);
			clc.get(Calendar.MONTH);
			result = clc.get(Calendar.MONTH);
		}
		return result;

	}

	public static String secondsToString(final long time) {

		// The value is narrowed to int first. Example: 3725 gives ss = 5, mm = 62, hh = 1, then mm
		// = 2, so the result is "01:02:05". Hours do not wrap at 24, so 90000 gives "25:00:00".
		int allsecond = (int) time;// 转换时间 本质上是秒数

		int ss = allsecond % 60;// 秒
		int mm = allsecond / 60;
		int hh = mm / 60;// 时
		mm = mm % 60;// 分

		String hour = add_0(hh);// 时
		String minute = add_0(mm);
		String second = add_0(ss);
		return (hour + ":" + minute + ":" + second);
	}

	/**
	 * Pads values below 10 with one leading zero. Larger values, such as 100 hours, are printed
	 * unchanged.
	 */
	private static String add_0(int value) {
		// 当数小于10时，补0
		if (value < 10)
			return "0" + value;
		else
			return value + "";
	}
}
