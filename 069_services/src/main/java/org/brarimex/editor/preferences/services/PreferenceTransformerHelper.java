/*
 * Static readers that pull typed values out of a Gson JsonObject by key. When a field is missing,
 * null or unparsable, they log at error level and return the caller's default instead of throwing.
 */
package org.brarimex.editor.preferences.services;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.brarimex.editor.commons.utils.JSONUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceTransformerHelper {

	private PreferenceTransformerHelper() {
		throw new IllegalStateException("Utility class");
	}

	private static final String MISSING_FIELD = "Missing field "; //$NON-NLS-1$
	private static final Logger LOG = LoggerFactory.getLogger(PreferenceTransformerHelper.class);

	/**
	 * Boolean.parseBoolean gives true only for "true" in any case. Any other present value, such
	 * as "yes", gives false rather than the default.
	 */
	public static boolean getBoolean(JsonObject json, String key, boolean defaultValue) {
		boolean result = defaultValue;
		if (json.has(key)) {
			String value = json.get(key).getAsString();
			result = Boolean.parseBoolean(value);
		} else {
			LOG.error(MISSING_FIELD + "{}", key); //$NON-NLS-1$
		}
		return result;
	}

	public static double getDouble(JsonObject json, String key, double defaultValue) {
		double result = defaultValue;
		if (json.has(key)) {
			String value = json.get(key).getAsString();
			try {
				result = Double.parseDouble(value);
			} catch (NumberFormatException e) {
				LOG.error("Bad value for field {}", key); //$NON-NLS-1$
			}
		} else {
			LOG.error(MISSING_FIELD + "{}", key); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * A present value like "12" gives 12. A value like "12.5" or "abc" fails parseInt, is logged,
	 * and leaves the default.
	 */
	public static int getInt(JsonObject json, String key, int defaultValue) {
		int result = defaultValue;
		if (json.has(key)) {
			String value = json.get(key).getAsString();
			try {
				result = Integer.parseInt(value);
			} catch (NumberFormatException e) {
				LOG.error("Bad value for field {}", key); //$NON-NLS-1$
			}
		} else {
			LOG.error(MISSING_FIELD + "{}", key); //$NON-NLS-1$
		}
		return result;
	}

	public static String getString(JsonObject json, String key, String defaultValue) {
		String result = defaultValue;
		if (json.has(key)) {
			JsonElement jsonElement = json.get(key);
			// A JSON null keeps the default. Primitives are read as text, and objects or arrays
			// are passed to JSONUtils.putAll to produce the string.
			if (!jsonElement.isJsonNull()) {
				if (jsonElement.isJsonPrimitive()) {
					result = jsonElement.getAsString();
				} else {
					result = JSONUtils.putAll(jsonElement);
				}
			} else {
				LOG.error("null field {}", key); //$NON-NLS-1$
			}
		} else {
			LOG.error(MISSING_FIELD + "{}", key); //$NON-NLS-1$
		}
		return result;
	}
}
