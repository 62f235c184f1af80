/*
 * Sorts XLIFF files into two lists: those where a pseudo-translation was found and those where
 * none was. Each entry is a small map keyed by FILE_ID and FILE_PATH. The getters return the live
 * lists, so callers can read or change them directly, and duplicate entries are kept.
 */
package org.brarimex.editor.quicktools.services.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PseudotranslateFiles {
	public static final String FILE_ID = "fileId";

	public static final String FILE_PATH = "filePath";

	private final List<Map<String, String>> _xliffsWithoutTranslation;
	private final List<Map<String, String>> _xliffsWithTranslation = new ArrayList<>();

	public PseudotranslateFiles() {
		_xliffsWithoutTranslation = new ArrayList<>();
	}

	/**
	 * Adds xliff with none pseudo translate found
	 */
	public void addXliffWithoutTranslation(final String id, final String path) {
		// Capacity 2 fits exactly the two keys; HashMap accepts nulls, so a null id or path is
		// stored as given.
		final Map<String, String> xliffData = new HashMap<>(2);
		xliffData.put(FILE_ID, id);
		xliffData.put(FILE_PATH, path);

		getXliffsWithoutTranslation().add(xliffData);
	}

	/**
	 * Adds xliff with pseudo translate found
	 */
	public void addXliffWithTranslation(final String id, final String path) {
		final Map<String, String> xliffData = new HashMap<>(2);
		xliffData.put(FILE_ID, id);
		xliffData.put(FILE_PATH, path);

		getXliffsWithTranslation().add(xliffData);
	}

	public List<Map<String, String>> getXliffsWithoutTranslation() {
		return _xliffsWithoutTranslation;
	}

	public List<Map<String, String>> getXliffsWithTranslation() {
		return _xliffsWithTranslation;
	}
}
