/*
 * Lists three ways of storing XLIFF files, each with a string name used for lookup and display.
 */
package org.brarimex.editor.preferences.services.items;

import java.util.HashMap;
import java.util.Map;

public enum XliffStoringType {

	LANGUAGE_FOLDERS("languageFolders"),

	LANGUAGE_SUFFIX("languageSuffix"),

	PROJECT_STRUCTURE("projectStructure");

	/**
	 * Filled once in the static block, from name to constant, so parse needs a single lookup.
	 */
	private static final Map<String, XliffStoringType> map = new HashMap<String, XliffStoringType>();

	static {

		for (XliffStoringType option : values()) {
			map.put(option.getName(), option);
		}
	}

	private final String _name;

	/**
	 * Matches names exactly and case-sensitively; an unknown or null name throws
	 * IllegalArgumentException.
	 */
	public static XliffStoringType parse(String name) {

		XliffStoringType storingType = map.get(name);
		if (storingType == null) {
			throw new IllegalArgumentException("xliff is null for XliffStoringType value: " + name);
		}

		return storingType;
	}

	private XliffStoringType(String name) {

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
