/*
 * Parses the raw result once, in the constructor, by running getValue for each of the three keys.
 * toString writes them back in the same key={value} form, with null for a missing part.
 */
package com.fenmefen.yhtp.bean;

import android.text.TextUtils;

/**
 * 支付宝支付结果
 * Parses the result text of the Alipay SDK, "resultStatus={9000};result={...};memo={...}" (in any
 * order). resultStatus "9000" means paid, "8000" still being confirmed, "6001" cancelled by the
 * user; anything else failed.
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			// All three fields are then null, so callers must expect a null status.
			return;
		}
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
		memo = getValue(rawResult, "memo");
	}

	/**
	 * The text between "key={" and the "}" that ends its part (followed by ";" or the end).
	 */
	private static String getValue(String content, String key) {
		String prefix = key + "={";
		int start = -1;
		int from = 0;
		while (from < content.length()) {
			int index = content.indexOf(prefix, from);
			if (index < 0) {
				return null;
			}
			// A key is accepted only at the start or right after ';', so a longer key ending in
			// the same letters is not taken for it; otherwise the search resumes one character
			// further on.
			if (index == 0 || content.charAt(index - 1) == ';') {
				start = index + prefix.length();
				break;
			}
			from = index + 1;
		}
		if (start < 0) {
			return null;
		}
		// Example: for "resultStatus={9000};result={a}" and key "result", the prefix is found at
		// 20 and start is 28. No "};" follows, so the last '}', at 29, ends the value and "a" is
		// returned.
		int end = content.indexOf("};", start);
		if (end < 0) {
			end = content.lastIndexOf('}');
		}
		if (end < start) {
			return null;
		}
		return content.substring(start, end);
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
