/*
 * Maps each character to a lowercase initial. ASCII is lowercased; other characters are encoded in
 * GB2312, and the two-byte code is looked up against the boundary table, falling back to the
 * character itself. convert handles only the first character and getSelling every one; the class
 * keeps no state.
 */
package com.fenmefen.common.utils;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母，用于联系人、城市按A-Z排序和分组。
 * 一级汉字(GB2312编码B0A1-D7F9)按拼音排列，以每个声母首字的编码为界即可得到首字母；
 * 二级汉字及其他字符原样返回。
 */
public class CharacterParser {

	/**
	 * GB2312 code of the first level-1 character of each initial letter (啊芭擦搭蛾发噶哈击喀垃妈拿哦
	 * 啪期然撒塌挖昔压匝); the last entry is the end of level 1. There are no level-1 characters
	 * starting with i, u or v.
	 */
	private static final int[] BOUNDARIES = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE,
			0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8,
			0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA,
			0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };

	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g',
			'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w',
			'x', 'y', 'z' };

	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	public CharacterParser() {
	}

	/**
	 * 字符串第一个字的拼音首字母(小写)；英文字母转为小写，其他字符原样返回，空串返回""
	 */
	public String convert(String chs) {
		if (chs == null || chs.length() == 0) {
			return "";
		}
		return String.valueOf(convertChar(chs.charAt(0)));
	}

	/**
	 * 字符串每个字的拼音首字母(小写)依次连成的字符串，例如"广州"为"gz"；null返回""
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			sb.append(convertChar(chs.charAt(i)));
		}
		return sb.toString();
	}

	private char convertChar(char c) {
		if (c < 0x80) {
			return Character.toLowerCase(c);
		}
		int code = gbCode(c);
		// This range check ensures the search below always finds a boundary. Codes outside level
		// 1, including the -1 from gbCode, return the character unchanged.
		if (code < BOUNDARIES[0] || code >= BOUNDARIES[BOUNDARIES.length - 1]) {
			return c;
		}
		// Searching from the top returns the last boundary not above the code. For example, 0xB0C5
		// fails every entry from index 22 down to 2 and matches index 1, giving 'b'.
		for (int i = LETTERS.length - 1; i >= 0; i--) {
			if (code >= BOUNDARIES[i]) {
				return LETTERS[i];
			}
		}
		return c;
	}

	/**
	 * The two-byte GB2312 code of the character, or -1 when GB2312 has no such character.
	 */
	private static int gbCode(char c) {
		try {
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			if (bytes.length != 2) {
				return -1;
			}
			// Masking undoes sign extension of the bytes, so 0xB0 0xA1 gives 0xB0A1 rather than a
			// negative number.
			return ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
		} catch (UnsupportedEncodingException e) {
			return -1;
		}
	}
}
