/*
 * Stand-in for the JSON helper of the trinea Android common library (cn.trinea.android.common),
 * which cannot be had. Written from what the callers in this app use: only parseKeyAndValueToMap.
 */
package cn.trinea.android.common.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	private JSONUtils() {
	}

	/**
	 * Reads the top-level keys of a JSON object into a map. Each value is kept as text: strings as
	 * they are, numbers and booleans as their JSON text, nested objects and arrays as their JSON
	 * text, and a JSON null as the text "null". Returns null when the text is null, empty or not a
	 * JSON object.
	 */
	public static Map<String, String> parseKeyAndValueToMap(String source) {
		if (source == null || source.trim().length() == 0) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(source);
			Map<String, String> keyAndValueMap = new HashMap<String, String>();
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				keyAndValueMap.put(key, String.valueOf(jsonObject.get(key)));
			}
			return keyAndValueMap;
		} catch (JSONException e) {
			return null;
		}
	}
}
