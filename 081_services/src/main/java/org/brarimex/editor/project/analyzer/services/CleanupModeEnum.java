/*
 * Three cleanup modes, each bound to a fixed string name. A static map turns that name back into
 * the constant, and toString returns the name rather than the constant identifier.
 */
package org.brarimex.editor.project.analyzer.services;

import java.util.HashMap;
import java.util.Map;

public enum CleanupModeEnum {

	TM_UPDATE("tmUpdate"),

	CREATE_TRANSLATED_FILES("createTranslatedFiles"),

	TM_UPDATE_AND_CREATE("tmUpdateAndCreate");

	private static final Map<String, CleanupModeEnum> map = new HashMap<>();

	static {
		for (CleanupModeEnum option : CleanupModeEnum.values()) {
			map.put(option.getName(), option);
		}
	}

	public static boolean isValid(String cleanupType) {
		return map.containsKey(cleanupType);
	}

	/**
	 * Lookup is exact and case-sensitive on the string names: parse("tmUpdate") gives TM_UPDATE,
	 * while parse("TM_UPDATE") or parse(null) throws IllegalArgumentException.
	 */
	public static CleanupModeEnum parse(String name) {
		CleanupModeEnum cleanupType = map.get(name);
		if (cleanupType == null) {
			throw new IllegalArgumentException("QtCleanupType is null for value: " + name);
		}
		return cleanupType;
	}

	private final String _name;

	private CleanupModeEnum(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	@Override
	public String toString() {
		return _name;
	}

}
