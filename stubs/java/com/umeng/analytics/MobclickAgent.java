/*
 * Stand-in for the usage analytics agent com.umeng.analytics.MobclickAgent, which cannot be had.
 * Written from what the app calls: onResume, onPause and updateOnlineConfig. It sends nothing
 * anywhere: it times each screen from onResume to onPause and writes that to the log.
 */
package com.umeng.analytics;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private static final Map<String, Long> sResumeTimes = new HashMap<String, Long>();

	private MobclickAgent() {
	}

	/**
	 * Starts timing the screen.
	 */
	public static synchronized void onResume(Context context) {
		sResumeTimes.put(context.getClass().getName(), System.currentTimeMillis());
	}

	/**
	 * Ends timing the screen and logs how long it was shown.
	 */
	public static synchronized void onPause(Context context) {
		// Umeng's agent records the session for upload to its servers; this stub keeps nothing
		// beyond this log line.
		String page = context.getClass().getName();
		Long resumeTime = sResumeTimes.remove(page);
		if (resumeTime != null) {
			Log.d(TAG, page + " shown for " + (System.currentTimeMillis() - resumeTime) + " ms");
		}
	}

	/**
	 * There is no online configuration to fetch; the call is logged.
	 */
	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig: no online configuration");
	}
}
