/*
 * Lists the word-processor file extensions a review document can be written as. Each constant maps
 * to its lowercase extension without a dot, and a static table supports reverse lookup.
 */
package org.brarimex.editor.bilingualexport.services;

import java.util.HashMap;
import java.util.Map;

public enum BilingualReviewExtensionType {

	DOC("doc"),
	
	DOCM("docm"),
	
	DOCX("docx"),
	
	DOTM("dotm"),
	
	RTF("rtf");
	
	private static final Map<String, BilingualReviewExtensionType> map;

	static {
		map = new HashMap<String, BilingualReviewExtensionType>();

		for (BilingualReviewExtensionType op : values()) {
			map.put(op.getExtension(), op);
		}
	}

	public static boolean isValid(String bilingualReviewExtension) {
		return map.containsKey(bilingualReviewExtension);
	}

	/**
	 * Matching is exact: "docx" returns DOCX, but ".docx", "DOCX" or null throws
	 * IllegalArgumentException. isValid answers the same question without throwing.
	 */
	public static BilingualReviewExtensionType parse(final String bilingualReviewExtension) {
		BilingualReviewExtensionType op = map.get(bilingualReviewExtension);

		if (op == null) {
			throw new IllegalArgumentException("BilingualReviewExtensionType is null for value: " + bilingualReviewExtension);
		}

		return op;
	}
	
	private final String _extension;

	private BilingualReviewExtensionType(String extension) {
		_extension = extension;
	}

	public String getExtension() {
		return _extension;
	}
}
