/*
 * Stand-in for the log helper com.umeng.socialize.utils.Log of the social sharing SDK, which
 * cannot be had. It forwards to android.util.Log.
 */
package com.umeng.socialize.utils;

public class Log {

	private Log() {
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}
}
