/*
 * Lists how tags are rendered in a WFC export and maps each one to an option string, with a static
 * table built from values() for reverse lookup.
 */
package org.brarimex.editor.bilingualexport.services;

import java.util.HashMap;
import java.util.Map;

public enum WFCExportTagType {

	TAG_CONTENT("tagContent"),

	TAG_WITH_PLACEHOLDERS("tagWithPlaceholders"),

	TAG_WITHOUT_PLACEHOLDERS("tagWithoutPlaceholders");

	private static final Map<String, WFCExportTagType> map;

	static {
		map = new HashMap<String, WFCExportTagType>();

		for (WFCExportTagType op : values()) {
			map.put(op.getOption(), op);
		}
	}

	public static boolean isValid(String bilingualExportType) {
		return map.containsKey(bilingualExportType);
	}

	/**
	 * Exact, case-sensitive match: "tagContent" returns TAG_CONTENT, and any other string,
	 * including null, throws IllegalArgumentException.
	 */
	public static WFCExportTagType parse(final String wfcExportTagType) {
		WFCExportTagType op = map.get(wfcExportTagType);

		if (op == null) {
			throw new IllegalArgumentException("WFCExportTagType is null for value: " + wfcExportTagType);
		}

		return op;
	}

	private final String _option;

	private WFCExportTagType(String option) {
		_option = option;
	}

	public String getOption() {
		return _option;
	}
}
