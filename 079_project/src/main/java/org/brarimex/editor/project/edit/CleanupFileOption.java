/*
 * Lists the cleanup file-location choices. Each has a string value, a sort position and a
 * localized description read from Messages when the enum is initialised. A static map keyed by
 * value backs isValid and parse. A static copy sorted by position backs sortedValues, giving
 * PROJECT (0), ORIGINAL (1), NONE (3), CUSTOM (4).
 */
package org.brarimex.editor.project.edit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public enum CleanupFileOption {

	// the order field defines the sort order of sortedValues()
	CUSTOM(	"CUSTOM", 	4, 	Messages.getString("CleanupFileOption.5")),
	NONE(	"NONE", 	3, 	Messages.getString("CleanupFileOption.7")),
	ORIGINAL(	"ORIGINAL", 1,	Messages.getString("CleanupFileOption.3")),
	PROJECT(	"PROJECT", 	0,	Messages.getString("CleanupFileOption.1"));

	/**
	 * Filled by the static block below; if two constants shared a value, only the last one put
	 * would be found.
	 */
	private static final Map<String, CleanupFileOption> map = new HashMap<>();

	static {
		for (CleanupFileOption option : values()) {
			map.put(option.getValue(), option);
		}
	}

	private static final CleanupFileOption[] sortedValues;
	static {
		CleanupFileOption[] allOptions = values();
		sortedValues = Arrays.copyOf(allOptions, allOptions.length);
		// The positions are small, so subtracting them cannot overflow; only relative order
		// matters, so the unused 2 has no effect.
		Arrays.sort(sortedValues, (v1, v2) -> v1.getOrderOrdinal() - v2.getOrderOrdinal());
	}

	public static boolean isValid(String value) {
		return map.containsKey(value);
	}

	/**
	 * Looks up by value string rather than by constant name, and throws IllegalArgumentException
	 * for an unknown value or for null.
	 */
	public static CleanupFileOption parse(String optionValue) {
		CleanupFileOption cleanupFileOptions = map.get(optionValue);
		if (cleanupFileOptions == null) {
			throw new IllegalArgumentException(
					"cleanupFileOptions is null for CleanupFileOption value: " + optionValue);
		}
		return cleanupFileOptions;
	}

	/**
	 * Returns the array sorted once in the static block; no sorting happens on each call.
	 */
	public static CleanupFileOption[] sortedValues() {
		return sortedValues;
	}

	private final String _value;
	private final int _orderOrdinal;
	private final String _description;

	private CleanupFileOption(String value, int orderOrdinal, String description) {
		this._value = value;
		this._orderOrdinal = orderOrdinal;
		this._description = description;
	}

	public String getDescription() {
		return _description;
	}

	public String getValue() {
		return _value;
	}

	@Override
	public String toString() {
		return getValue();
	}

	private int getOrderOrdinal() {
		return _orderOrdinal;
	}
}
