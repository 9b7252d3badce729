/*
 * Turns epoch milliseconds into text in fixed patterns, using the default time zone and locale.
 * Each call makes its own SimpleDateFormat, so calls share no formatter state.
 */
package com.ixroria.chebangtong.client.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 毫秒时间转文字
 */
public class TimeUtil {

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	public static String toString(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	public static String dateToShortStr(long time) {
		return format("MM-dd HH:mm", time);
	}

	public static String dateToDayStr(long time) {
		return format("yyyy-MM-dd", time);
	}

	public static String dateToChineseShortStr(long time) {
		return format("MM月dd日 HH:mm", time);
	}

	public static String dateToMinuteStr(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}
}
