package com.garmevia.mobile.util;

import java.util.Date;

public class TimeUtil {

	/**
	 * File size as text: "1.2G", "1.2M", "350K" or "12B".
	 */
	public static String formatSize(long size) {
		if (size >= 1024L * 1024 * 1024) {
			return String.format("%.1fG", size / (1024.0 * 1024 * 1024));
		} else if (size >= 1024L * 1024) {
			return String.format("%.1fM", size / (1024.0 * 1024));
		} else if (size >= 1024) {
			return (size / 1024) + "K";
		}
		return size + "B";
	}

	/**
	 * yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDate(Date date) {
		return TUTimeUtils.nowToString(date);
	}

	/**
	 * A duration given in milliseconds as HH:mm:ss.
	 */
	public static String handleSeconds(long millis) {
		return TUTimeUtils.secondsToString(millis / 1000);
	}

	/**
	 * The last six characters of the key.
	 */
	public static String getTimekeyEnd6(String timeKey) {
		return timeKey.substring(timeKey.length() - 6);
	}
}
