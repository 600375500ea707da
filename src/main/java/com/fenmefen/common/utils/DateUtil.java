/*
 * Formats dates as text; a null date becomes an empty string.
 */
package com.fenmefen.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtil {

	/**
	 * format方法使用的格式
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * 按pattern格式化日期，date为null时返回""
	 */
	public static String date2Str(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// A new formatter is made on every call, so no SimpleDateFormat, which is not thread-safe,
		// is shared between threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 格式化为"yyyy-MM-dd"，date为null时返回""
	 */
	public static String format(Date date) {
		return date2Str(date, DATE_FORMAT);
	}
}
