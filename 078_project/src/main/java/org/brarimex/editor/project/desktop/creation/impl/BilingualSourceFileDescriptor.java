/*
 * Describes a source file along with its source and target locales. Both locales can still be
 * changed through setters after construction.
 */
package org.brarimex.editor.project.desktop.creation.impl;

import org.brarimex.foundation.locale.Locale;

public class BilingualSourceFileDescriptor extends SourceFileDescriptor {

	private Locale _sourceLocale;
	private Locale _targetLocale;

	public BilingualSourceFileDescriptor(final String filePath, final String filterId, final boolean supported,
			final String errorMessage, final Locale sourceLocale, final Locale targetLocale) {
		// Every instance, whichever constructor is used, passes true as the fourth superclass
		// argument. The locales are stored as given, null included.
		super(filePath, filterId, supported, true, errorMessage);
		_sourceLocale = sourceLocale;
		_targetLocale = targetLocale;
	}

	public BilingualSourceFileDescriptor(final String filePath, final String filterId, final Locale sourceLocale,
			final Locale targetLocale) {
		// Shortcut for a supported file: delegates with supported set to true and a null error
		// message.
		this(filePath, filterId, true, null, sourceLocale, targetLocale);
	}

	public Locale getSourceLocale() {
		return _sourceLocale;
	}

	public Locale getTargetLocale() {
		return _targetLocale;
	}

	public void setSourceLocale(final Locale sourceLocale) {
		_sourceLocale = sourceLocale;
	}

	public void setTargetLocale(final Locale targetLocale) {
		_targetLocale = targetLocale;
	}

}
