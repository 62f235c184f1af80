/*
 * Names the export formats and maps each one to a camel-case option string. A static lookup table
 * is built once from values(), so parse and isValid can turn a string back into a constant.
 */
package org.brarimex.editor.bilingualexport.services;

import java.util.HashMap;
import java.util.Map;

public enum BilingualExportType {

	BILINGUAL_REVIEW_EXPORT("bilingualReviewExport"),

	MS_WORD_TABLE("msWordTable"),

	WFC_BILINGUAL_EXPORT("wfcBilingualExport"),

	WFC_BILINGUAL_REVIEW_EXPORT_ALLOW_IMPORT("wfcBilingualReviewExportAllowImport");

	private static final Map<String, BilingualExportType> map;

	static {
		map = new HashMap<String, BilingualExportType>();

		for (BilingualExportType op : values()) {
			map.put(op.getOption(), op);
		}
	}

	public static boolean isValid(String bilingualExportType) {
		return map.containsKey(bilingualExportType);
	}

	/**
	 * Lookup is exact and case-sensitive: "msWordTable" gives MS_WORD_TABLE, while "MSWordTable"
	 * or null throws IllegalArgumentException. Call isValid first to test a string without
	 * throwing.
	 */
	public static BilingualExportType parse(final String bilingualExportType) {
		BilingualExportType op = map.get(bilingualExportType);

		if (op == null) {
			throw new IllegalArgumentException("BilingualExportType is null for value: " + bilingualExportType);
		}

		return op;
	}

	private final String _option;

	private BilingualExportType(String option) {
		_option = option;
	}

	public String getOption() {
		return _option;
	}
}
