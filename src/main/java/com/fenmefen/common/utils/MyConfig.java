/*
 * Keeps the config resource in two static maps, one for plain settings and one for request paths.
 * init fills them and the getters read them; getUrlByName joins the hostname setting with a path.
 * init must run before any lookup, or every lookup finds an empty map.
 */
package com.fenmefen.common.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.fenmefen.yhtp.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 读取R.xml.config中的配置：
 * <item name="hostname" value="..."/> 为配置项，<url name="..." value="/dpc/..."/> 为各请求的路径
 */
public class MyConfig {

	private static final String TAG = "MyConfig";

	private static final String TAG_ITEM = "item";
	private static final String TAG_URL = "url";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_VALUE = "value";

	private static final String HOSTNAME = "hostname";

	private static Map<String, String> configs = new HashMap<String, String>();
	private static Map<String, String> urls = new HashMap<String, String>();

	/**
	 * 读入配置文件，应用启动时以application context调用一次
	 */
	public static void init(Context context) {
		// Reading into fresh maps and swapping them in at the end means readers never see a map
		// that is still being filled.
		Map<String, String> newConfigs = new HashMap<String, String>();
		Map<String, String> newUrls = new HashMap<String, String>();
		XmlResourceParser parser = context.getResources().getXml(R.xml.config);
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getAttributeValue(null, ATTR_NAME);
					String value = parser.getAttributeValue(null, ATTR_VALUE);
					if (TAG_ITEM.equals(parser.getName()) && name != null) {
						// A repeated name keeps the later value, and an entry without a value
						// stores null.
						newConfigs.put(name, value);
					} else if (TAG_URL.equals(parser.getName()) && name != null) {
						newUrls.put(name, value);
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Entries read before the error are still kept, because the swap below runs anyway.
			Log.e(TAG, "read config failed", e);
		} finally {
			parser.close();
		}
		configs = newConfigs;
		urls = newUrls;
	}

	/**
	 * 取配置项的值，没有该项时返回null
	 */
	public static String getConfig(String key) {
		return configs.get(key);
	}

	/**
	 * 取请求的完整地址：hostname加上该名称的路径；名称不在配置中时返回null
	 */
	public static String getUrlByName(String name) {
		String url = urls.get(name);
		if (url == null) {
			Log.e(TAG, "no url named " + name + " in config");
			return null;
		}
		return getConfig(HOSTNAME) + url;
	}
}
