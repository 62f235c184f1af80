/*
 * Maps the lower-case names "custom", "simple" and "stock" to their constants through a lookup
 * table that is filled once, when the class loads.
 */
package org.brarimex.editor.preferences.services.items;

import java.util.HashMap;
import java.util.Map;

public enum ActionBarType {
	CUSTOM("custom"), SIMPLE("simple"), STOCK("stock");

	private static final Map<String, ActionBarType> map = new HashMap<>();

	static {
		// Enum constants are created before this static block runs, so values() is complete here.
		for (ActionBarType actionBarType : values()) {
			map.put(actionBarType.getName(), actionBarType);
		}
	}

	public static boolean isValid(String value) {
		return map.containsKey(value);
	}

	/**
	 * Throws IllegalArgumentException for any unknown name, including null. Callers use this
	 * exception to detect names that are not predefined.
	 */
	public static ActionBarType parse(String value) {
		ActionBarType actionBarType = map.get(value);
		if (actionBarType == null) {
			throw new IllegalArgumentException("ActionBarType is null for value: " + value);
		}
		return actionBarType;
	}

	private final String _name;

	private ActionBarType(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}
}
