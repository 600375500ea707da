/*
 * Builds the city list in one pass over the pull parser's events. It remembers the current
 * province code and a per-province city counter, so generated codes and parent codes can be filled
 * in as tags arrive. Other tags, including the root, are skipped, and the parser is closed on
 * every path.
 */
package com.fenmefen.common.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.fenmefen.yhtp.City;
import com.fenmefen.yhtp.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 解析R.xml.t_city中的省份、城市，导入城市表：
 * <cities><province name="广东"><city name="广州"/>...</province>...</cities>
 * 省份的级别为"1"，上级编码为"0"；城市的级别为"2"，上级编码为所在省份的编码。
 * 编码可以用code属性给出；没有时按在文件中的顺序生成：第p个省份为两位p加"0000"，
 * 其中第c个城市为省份的两位加两位c加"00"，例如第3个省份"030000"的第2个城市为"030200"。
 * 城市id与编码相同。
 */
public class CityXmlPaser {

	private static final String TAG = "CityXmlPaser";

	private static final String TAG_PROVINCE = "province";
	private static final String TAG_CITY = "city";

	public static final String LEVEL_PROVINCE = "1";
	public static final String LEVEL_CITY = "2";
	public static final String ROOT_CODE = "0";

	/**
	 * 返回省份和城市，省份在其城市之前；读取失败时返回null
	 */
	public static List<City> Paser(Context context) {
		List<City> list = new ArrayList<City>();
		XmlResourceParser parser = context.getResources().getXml(R.xml.t_city);
		try {
			int provinceIndex = 0;
			int cityIndex = 0;
			String provinceCode = null;
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getAttributeValue(null, "name");
					String code = parser.getAttributeValue(null, "code");
					if (TAG_PROVINCE.equals(parser.getName())) {
						provinceIndex++;
						// The counter restarts at each province, so generated city numbers count
						// from 01 within it.
						cityIndex = 0;
						if (code == null) {
							// Past 99 provinces the number widens; for example, 100 gives
							// "1000000", which is seven characters.
							code = String.format(Locale.US, "%02d0000", provinceIndex);
						}
						provinceCode = code;
						list.add(newCity(code, name, LEVEL_PROVINCE, ROOT_CODE));
					} else if (TAG_CITY.equals(parser.getName()) && provinceCode != null) {
						cityIndex++;
						if (code == null) {
							// This takes the province's first two characters even when its code
							// was given explicitly. A code shorter than two characters throws,
							// which ends the whole read with null.
							code = provinceCode.substring(0, 2)
									+ String.format(Locale.US, "%02d00", cityIndex);
						}
						list.add(newCity(code, name, LEVEL_CITY, provinceCode));
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.e(TAG, "read t_city failed", e);
			return null;
		} finally {
			parser.close();
		}
		return list;
	}

	private static City newCity(String code, String name, String level,
			String parentCode) {
		City city = new City();
		city.setCityId(code);
		city.setCityCode(code);
		city.setCityName(name);
		city.setCityLevel(level);
		city.setCityParentCode(parentCode);
		return city;
	}
}
