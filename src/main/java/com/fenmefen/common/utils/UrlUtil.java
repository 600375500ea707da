/*
 * Percent-encodes text so it can be used as a single url parameter value.
 */
package com.fenmefen.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 拼接url参数时用的工具
 */
public class UrlUtil {

	/**
	 * 把字符串中在url里有特殊含义的字符(&、=、?、#、%、空格等)及中文替换为%XX形式(UTF-8)，
	 * 使其可以作为一个参数值放进url；null返回""
	 */
	public static String stringReplace(String str) {
		if (str == null) {
			return "";
		}
		try {
			// URLEncoder writes a space as '+', not %20, and leaves letters, digits and . - * _
			// unchanged.
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
