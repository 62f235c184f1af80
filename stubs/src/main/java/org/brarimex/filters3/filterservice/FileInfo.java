// Stand-in for the maker's file filter library (filters3): the languages a bilingual file names.
package org.brarimex.filters3.filterservice;

import org.brarimex.foundation.locale.Locale;

public class FileInfo {

	private final Locale _sourceLocale;

	private final Locale _targetLocale;

	public FileInfo(Locale sourceLocale, Locale targetLocale) {
		_sourceLocale = sourceLocale;
		_targetLocale = targetLocale;
	}

	public Locale getSourceLocale() {
		return _sourceLocale;
	}

	public Locale getTargetLocale() {
		return _targetLocale;
	}
}
