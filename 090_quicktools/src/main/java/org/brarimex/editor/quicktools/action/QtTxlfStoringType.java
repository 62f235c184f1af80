/*
 * Maps the stored names nextToSource, insideSubfolder and doNotCreate to constants and back,
 * through a name-keyed map that the static block fills once.
 */
package org.brarimex.editor.quicktools.action;

import java.util.HashMap;
import java.util.Map;

public enum QtTxlfStoringType {

	NEXT_TO_SOURCE("nextToSource"), STRUCTURE_INSIDE_SUBFOLDER("insideSubfolder"), DO_NOT_CREATE("doNotCreate"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Keyed by getName() rather than name(), so lookups use strings like insideSubfolder, not
	 * STRUCTURE_INSIDE_SUBFOLDER.
	 */
	private static final Map<String, QtTxlfStoringType> map = new HashMap<String, QtTxlfStoringType>();

	static {
		for (QtTxlfStoringType option : values()) {
			map.put(option.getName(), option);
		}
	}

	/**
	 * Throws IllegalArgumentException for any string that is not in the map, null included.
	 */
	public static QtTxlfStoringType parse(String name) {
		QtTxlfStoringType storingType = map.get(name);
		if (storingType == null) {
			throw new IllegalArgumentException("xliff is null for QtTxlfStoringType value: " + name); //$NON-NLS-1$
		}
		return storingType;
	}

	private final String _name;

	private QtTxlfStoringType(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	@Override
	public String toString() {
		return _name;
	}

	public static boolean isValid(String storingType) {
		return map.containsKey(storingType);
	}
}
