/*
 * Groups files under their target locale for one fixed source locale. addFile creates a list the
 * first time a locale is seen and appends to it after that, so each locale's files stay in the
 * order they were added. getFiles returns null for a locale that was never added.
 */
package org.brarimex.editor.project.desktop.quick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation.locale.Locale;

/**
 * Groups files by target locale for a single source locale.
 *
 */
public class FilesLocalesMaping {
	private final Map<Locale, List<File>> _filesByTargetLocale;
	private final Locale _sourceLocale;

	public FilesLocalesMaping(Locale sourceLocale) {
		_sourceLocale = sourceLocale;
		_filesByTargetLocale = new HashMap<>();
	}

	public void addFile(File file, Locale targetLocale) {
		getFilesByTargetLocale().computeIfAbsent(targetLocale, k -> new ArrayList<>()).add(file);
	}

	public List<File> getFiles(Locale targetLocale) {
		return getFilesByTargetLocale().get(targetLocale);
	}

	/**
	 * Returns the live map, so changes made through it also change this mapping.
	 */
	public Map<Locale, List<File>> getFilesByTargetLocale() {
		return _filesByTargetLocale;
	}

	public Locale getSourceLocale() {
		return _sourceLocale;
	}

	public List<Locale> getTargetLocales() {
		// Returns a new list of the locales in HashMap order, so changing that list does not
		// change the mapping.
		return new ArrayList<>(_filesByTargetLocale.keySet());
	}

}
