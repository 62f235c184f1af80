/*
 * Maps the strings "segments" and "words" to constants in two ways: decode scans every constant
 * ignoring case and returns null when nothing matches, while isValid and parse use the exact-case
 * map, and parse throws on unknown input.
 */
package org.brarimex.editor.tm.services;

import java.util.HashMap;
import java.util.Map;

public enum AnalyzeByOption {
	SEGMENTS("segments"),
	WORDS("words");

	private static final Map<String, AnalyzeByOption> map = new HashMap<>();

	public static AnalyzeByOption decode(String value) {
	    AnalyzeByOption result = null;
	    for (AnalyzeByOption option : AnalyzeByOption.values()) {
	        if (option.getValue().equalsIgnoreCase(value)) {
	            result = option;
	            break;
	        }
	    }
	    return result;
	}

	public static boolean isValid(String value) {
	    return map.containsKey(value);
	}

	public static AnalyzeByOption parse(String value) {
	    AnalyzeByOption result = map.get(value);
	    if (result == null) {
	        throw new IllegalArgumentException("AnalyzeByOption is null for value: " + value);
	    }
	    return result;
	}

	static {
        // Runs after the constants and map exist, so lookups see both values; "Words" fails here
        // yet decode accepts it.
        for (AnalyzeByOption v : AnalyzeByOption.values()) {
            map.put(v.getValue(), v);
        }
    }

	private final String _value;

	private AnalyzeByOption(String value) {
		this._value = value;
	}

	public String getValue() {
		return _value;
	}
}
