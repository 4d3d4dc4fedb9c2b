/* Stand-in for the maker's preference loader: reads typed keys from SharedPreferences. */
package com.elravia.common;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class PreferenceHelper {

	/**
	 * Reads each key of types (key to Integer, String, Boolean, Float or Long class) with the getter
	 * of its type; returns the values of the keys present.
	 */
	public static Map<String, Object> load(Map types, SharedPreferences prefs) {
		Map<String, Object> values = new HashMap<String, Object>();
		for (Object k : types.keySet()) {
			String key = (String) k;
			Object type = types.get(k);
			if (!prefs.contains(key))
				continue;
			if (type == Integer.class)
				values.put(key, prefs.getInt(key, 0));
			else if (type == String.class)
				values.put(key, prefs.getString(key, null));
			else if (type == Boolean.class)
				values.put(key, prefs.getBoolean(key, false));
			else if (type == Float.class)
				values.put(key, prefs.getFloat(key, 0f));
			else if (type == Long.class)
				values.put(key, prefs.getLong(key, 0L));
		}
		return values;
	}
}
