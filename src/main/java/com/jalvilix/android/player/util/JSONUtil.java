/*
 * Reads strings, nested strings and arrays from a JSONObject without letting exceptions escape. A
 * missing key or any failure gives the default or an empty JSONArray. The Map variants either skip
 * the key or store the default.
 */
package com.jalvilix.android.player.util;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONUtil {
	/**
	 * Set value from video info, if can not find, don't set anything!
	 */
	public static void setValueFromVideoInfoToMap(JSONObject mVideoInfo,
			String keyInJson, String keyInMap, Map<String, String> map) {
		// Any failure, including a null JSONObject or map, is swallowed and the map is left as it
		// was.
		try {
			if (!mVideoInfo.has(keyInJson))
				return;
			String value = mVideoInfo.getString(keyInJson);
			map.put(keyInMap, value);
		} catch (Exception e) {
		}
	}

	public static void setValueFromVideoInfoToMap(JSONObject mVideoInfo,
			String keyInJson, String keyInMap, Map<String, String> map,
			String defValue) {
		try {
			if (!mVideoInfo.has(keyInJson)) {
				map.put(keyInMap, defValue);
				return;
			}
			String value = mVideoInfo.getString(keyInJson);
			map.put(keyInMap, value);
		} catch (Exception e) {
			// Reading errors also store the default, so keyInMap gets a value whether or not
			// keyInJson could be read.
			map.put(keyInMap, defValue);
		}
	}

	public static String getValueFromVideoJsonObject(JSONObject mVideoInfo,
			String key, String defValue) {
		try {
			if (!mVideoInfo.has(key)) {
				return defValue;
			}
			return mVideoInfo.getString(key);
		} catch (Exception e) {
		}
		return defValue;
	}


	public static String getValueFromVideoJsonObject(JSONObject mVideoInfo,
			String mainKey,String subKey, String defValue) {
		try {
			if (!mVideoInfo.has(mainKey)) {
				return defValue;
			}
			// getJSONObject throws when mainKey holds something other than an object, which ends
			// in the catch and yields defValue.
			JSONObject mainObj = mVideoInfo.getJSONObject(mainKey);
			if (!mainObj.has(subKey)) {
				return defValue;
			}
			return mainObj.getString(subKey);
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * Callers get a JSONArray in every path, so they can iterate without a null check.
	 */
	public static JSONArray getArray(JSONObject mVideoInfo, String key) {
		try {
			if (!mVideoInfo.has(key)) {
				return new JSONArray();
			}
			return mVideoInfo.getJSONArray(key);
		} catch (Exception e) {
		}
		return new JSONArray();
	}

}
