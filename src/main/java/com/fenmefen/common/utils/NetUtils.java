/*
 * Describes the active network connection as a short label taken from the system's connectivity
 * service.
 */
package com.fenmefen.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtils {

	/**
	 * 当前的网络连接："WIFI"、"MOBILE"或其他网络的类型名；没有连接时返回"NO"
	 */
	@SuppressWarnings("deprecation")
	public static String getNetConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated the same as no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "NO";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "MOBILE";
		}
		// Other connections, such as ethernet, return the name the system gives their type.
		return info.getTypeName();
	}
}
