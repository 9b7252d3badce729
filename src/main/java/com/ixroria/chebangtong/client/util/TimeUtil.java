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

	public static String dateToStrLong2(long time) {
		return format("MM-dd HH:mm", time);
	}

	public static String dateToStrLong3(long time) {
		return format("yyyy-MM-dd", time);
	}

	public static String dateToStrLong4(long time) {
		return format("MM月dd日 HH:mm", time);
	}

	public static String dateToStrLong5(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}
}
