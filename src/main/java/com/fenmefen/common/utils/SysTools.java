/*
 * Small lookups of app and device facts. Most of them wrap a system call so that a missing
 * service, permission or value comes back as an empty string rather than an exception.
 */
package com.fenmefen.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

/**
 * 系统及设备信息
 */
public class SysTools {

	private static final String TAG = "SysTools";

	/**
	 * 当前应用的版本名(versionName)，取不到时返回""
	 */
	public static String getVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// versionName is optional in the manifest, so a null value is turned into an empty
			// string.
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getVersion", e);
			return "";
		}
	}

	/**
	 * 系统版本号，例如"4.4.2"
	 */
	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * The HTTP user agent of the system, or one built from the device model and system version
	 * when the system gives none.
	 */
	public static String getUserAgent(Context context) {
		String agent = System.getProperty("http.agent");
		if (agent == null || agent.length() == 0) {
			// The fallback has the form "Android 4.4.2; " followed by the device model.
			agent = "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
		}
		return agent;
	}

	/**
	 * 设备的IMEI；没有电话功能或没有权限时返回""
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The null check covers devices where the telephony service is missing.
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			// Newer systems refuse the id to ordinary apps with a SecurityException.
			Log.w(TAG, "getIMEI: " + e);
			return "";
		}
	}

	/**
	 * SIM卡的IMSI；没有SIM卡或没有权限时返回""
	 */
	public static String getIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Without a SIM card getSubscriberId gives null, which becomes "".
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			Log.w(TAG, "getIMSI: " + e);
			return "";
		}
	}

	/**
	 * 判断服务是否正在运行，className为服务类的完整类名
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service the system will report, so the limit
		// cuts none off.
		List<ActivityManager.RunningServiceInfo> services = am
				.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			// The match is on the exact full class name, so a simple name never matches; services
			// without a component are skipped.
			if (info.service != null && className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
