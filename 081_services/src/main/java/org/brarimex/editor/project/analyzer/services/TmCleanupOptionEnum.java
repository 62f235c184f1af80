/*
 * Fixed set of translation-memory cleanup choices, each pairing a stable string key with a
 * description from Messages. A static map from key to constant lets stored strings be checked with
 * isValid and turned back into constants with parse.
 */
package org.brarimex.editor.project.analyzer.services;

import java.util.HashMap;
import java.util.Map;

public enum TmCleanupOptionEnum {
	APPEND("append", Messages.getString("TmCleanupOptionEnum.1")),
	DO_NOT_ADD_TO_TM("doNotAddToTm", Messages.getString("TmCleanupOptionEnum.4")),
	DO_NOT_OVERWRITE("doNotOverwrite", Messages.getString("TmCleanupOptionEnum.0")),
	OVERWRITE_EXISTING_TU("overwriteExistingTu", Messages.getString("TmCleanupOptionEnum.2")),
	OVERWRITE_IF_ATTRIBUTES_ARE_IDENTICAL("overwriteIfAttributesAreIdentical", Messages.getString("TmCleanupOptionEnum.3"));

	/**
	 * Filled once when the class loads. Each key is distinct, so no entry replaces another.
	 */
	private final static Map<String, TmCleanupOptionEnum> MAP = new HashMap<String, TmCleanupOptionEnum>();

	static {
		// The constants are built before this block runs, so values() already holds all five here.
		for (TmCleanupOptionEnum option : values()) {
			MAP.put(option.getValue(), option);
		}
	}

	public static boolean isValid(String value) {
		return MAP.containsKey(value);
	}

	/**
	 * Exact, case-sensitive lookup: "append" gives APPEND, but "Append" or null finds no entry and
	 * throws IllegalArgumentException.
	 */
	public static TmCleanupOptionEnum parse(String optionValue) {
		TmCleanupOptionEnum tmCleanupOptions = MAP.get(optionValue);
		if (tmCleanupOptions == null) {
			throw (new IllegalArgumentException("tmCleanupOptions is null for TmCleanupOption value: " + optionValue));
		}
		return tmCleanupOptions;
	}

	private final String _description;
	private final String _value;

	TmCleanupOptionEnum(String value, String description) {
		_value = value;
		_description = description;
	}

	public String getDescription() {
		return _description;
	}

	public String getValue() {
		return _value;
	}
}
