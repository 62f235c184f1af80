/*
 * Maps the stored names copySource, copyAllTags and doNothing to constants and back. The static
 * block fills a name-keyed map once, and isValid and parse both answer from that map.
 */
package org.brarimex.editor.quicktools.action;

import java.util.HashMap;
import java.util.Map;

public enum QtNoMatchType {

	COPY_SOURCE("copySource"), COPY_ALL_TAGS("copyAllTags"), //$NON-NLS-1$ //$NON-NLS-2$
	DO_NOTHING("doNothing"); //$NON-NLS-1$

	private static final Map<String, QtNoMatchType> map = new HashMap<String, QtNoMatchType>();

	static {
		for (QtNoMatchType option : values()) {
			map.put(option.getName(), option);
		}
	}

	public static boolean isValid(String actionOnNoTmMatch) {
		return map.containsKey(actionOnNoTmMatch);
	}

	/**
	 * An unknown name, null included, is not a key, so it raises IllegalArgumentException instead
	 * of returning null; calling isValid first avoids the exception.
	 */
	public static QtNoMatchType parse(String name) {
		QtNoMatchType storingType = map.get(name);
		if (storingType == null) {
			throw new IllegalArgumentException("xliff is null for QtTxlfStoringType value: " + name); //$NON-NLS-1$
		}

		return storingType;
	}

	private final String _name;

	private QtNoMatchType(String name) {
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
