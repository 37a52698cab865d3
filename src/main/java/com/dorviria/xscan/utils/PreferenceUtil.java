/*
 * Typed get and put wrappers over one preferences file named by APP_NAME, opened from the app
 * context on every call. Each put goes through a new editor with apply, which updates memory at
 * once and writes to disk asynchronously. Dates are stored as epoch milliseconds, with -1 standing
 * for null.
 */
package com.dorviria.xscan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorviria.xscan.app.MAppContext;

import java.util.Date;

public class PreferenceUtil {

	private static final String APP_NAME = "mn_app_config";

	static SharedPreferences getDefault() {
		// MODE_MULTI_PROCESS asks Android to reload the file when another process has changed it.
		return MAppContext.getContext().getSharedPreferences(APP_NAME, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
	}

	static SharedPreferences.Editor getEditor() {
		SharedPreferences preferences = getDefault();
		return preferences.edit();
	}

	public static void put(String key, boolean value) {
		getEditor().putBoolean(key, value).apply();
	}

	public static void put(String key, int value) {
		getEditor().putInt(key, value).apply();
	}

	public static void put(String key, float value) {
		getEditor().putFloat(key, value).apply();
	}

	public static void put(String key, long value) {
		getEditor().putLong(key, value).apply();
	}

	public static void put(String key, String value) {
		getEditor().putString(key, value).apply();
	}

	public static void put(String key, Date date) {
		long time = -1;
		if (date != null) {
			time = date.getTime();
		}
		put(key, time);
	}


	public static Boolean get(String key, boolean defValue) {
		return getDefault().getBoolean(key, defValue);
	}

	public static Integer get(String key, int defValue) {
		return getDefault().getInt(key, defValue);
	}

	public static Float get(String key, float defValue) {
		return getDefault().getFloat(key, defValue);
	}

	public static Long get(String key, long defValue) {
		return getDefault().getLong(key, defValue);
	}

	public static String get(String key, String defValue) {
		return getDefault().getString(key, defValue);
	}

	/**
	 * A missing key returns the default date's time, or -1 when the default is null, so the result
	 * is a Date 1 ms before the epoch rather than null.
	 */
	public static Date get(String key, Date date) {
		long def = -1;
		if (date != null) {
			def = date.getTime();
		}
		return new Date(get(key, def));
	}

	public interface Keys {
        String KEY_GPU_BENMARK_LEVEL = "key_gpu_benmark_level";
		String KEY_FEATURE_ID = "key_feature_id";
		String KEY_FIRST_CLUSTER_FINISH = "key_first_cluster_finish";
	}

}
