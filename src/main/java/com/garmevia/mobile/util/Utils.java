package com.garmevia.mobile.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.regex.Pattern;

public class Utils {

	/** 大陆手机号: 1开头的11位数字，第二位3-9 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 获取应用的版本名(versionName)
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isPhoneNum(String phone) {
		return PHONE.matcher(phone).matches();
	}

	public static boolean isNetworkConnected(Context context) {
		return NetworkUtil.isNetAvailable(context);
	}

	/**
	 * part as a whole percent of total, 0 to 100; 0 when total is 0.
	 */
	public static int getOutterPersent(double part, double total) {
		if (total <= 0) {
			return 0;
		}
		return (int) Math.max(0, Math.min(100, part * 100 / total));
	}

	/**
	 * The name after the last '/' of the url; null for a null url.
	 */
	public static String getImgName(String url) {
		if (url == null) {
			return null;
		}
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
