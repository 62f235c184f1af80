/*
 * Source file info that also carries a source and a target locale, both fixed at construction.
 * Nothing checks them, so either may be null.
 */
package org.brarimex.editor.quicktools.services.model;

import org.brarimex.foundation.locale.Locale;

public class XmlFileInfo extends SourceFileInfo {
	private final Locale _sourceLocale;
	private final Locale _targetLocale;

	public XmlFileInfo(FileGridEntry fileGridEntry, String size, String displayFileType, Locale sourceLocale,
			Locale targetLocale) {
		super(fileGridEntry, size, displayFileType);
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
