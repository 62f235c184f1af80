/*
 * Static helpers that build slash-separated store paths, optionally with an XPath-style bracket
 * index.
 */
package org.brarimex.editor.configuration.services;

import org.brarimex.editor.commons.utils.StringUtils;

public class StorePathUtil {
	
	public static final String PATH_DELIMITER = "/";
	
	private static final String LAST_ELEMENT = "[last()]";
	
	private static final String LEFT_SQUARE_BRACKET = "[";
	
	private static final String RIGHT_SQUARE_BRACKET = "]";

	/**
	 * Throws if called, so the class is never instantiated.
	 */
	private StorePathUtil() {
		throw new IllegalStateException("Utility class");
	}

	public static String arrayElement(String part, int arrayIndex) {
		if (StringUtils.isEmpty(part)) {
			return part;
		}

		// A negative index is clamped to zero, so arrayElement("item", -3) gives "item[0]".
		if (arrayIndex < 0) {
			arrayIndex = 0;
		}

		return part + LEFT_SQUARE_BRACKET + arrayIndex + RIGHT_SQUARE_BRACKET;
	}

	@Deprecated
	public static String createLastElementPath(String name) {
		return name + LAST_ELEMENT;
	}

	/**
	 * A null array gives null, and no arguments give "".
	 */
	public static String path(String... part) {
		if (part == null) {
			return null;
		}

		StringBuilder path = new StringBuilder();
		for (int i = 0, size = part.length; i < size; i++) {
			// Null or empty parts are skipped, so path("a", "", "b") gives "a/b".
			if (part[i] == null || part[i].isEmpty()) {
				continue;
			}

			path.append(part[i]);

			// Any part before the last index gets a delimiter. If every later part is skipped,
			// this leaves one extra slash at the end.
			if (i < size - 1) {
				path.append(PATH_DELIMITER);
			}
		}

		// Removes that trailing slash: path("a", null) first builds "a/" and then returns "a".
		if (path.length() > 0 && path.lastIndexOf(PATH_DELIMITER) == (path.length() - 1)) {
			path.deleteCharAt(path.length() - 1);
		} 

		return path.toString();
	}
}
