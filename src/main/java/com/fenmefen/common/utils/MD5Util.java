/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16 digest bytes as 32 lowercase hex
 * characters.
 */
package com.fenmefen.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密
 */
public class MD5Util {

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 返回字符串(UTF-8)的MD5值，32位小写十六进制；传入null时返回null
	 */
	public static String MD5(String s) {
		if (s == null) {
			return null;
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] md = digest.digest(s.getBytes("UTF-8"));
			char[] str = new char[md.length * 2];
			int k = 0;
			for (byte b : md) {
				// Each byte gives two characters, high nibble first. The mask drops the sign bits,
				// so the byte 0xA5 gives 'a' then '5'.
				str[k++] = HEX_DIGITS[(b >>> 4) & 0x0f];
				str[k++] = HEX_DIGITS[b & 0x0f];
			}
			return new String(str);
		} catch (NoSuchAlgorithmException e) {
			// This is not expected to happen, since every Java platform must support both MD5 and
			// UTF-8.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
