package org.brarimex.editor.glossary.descriptors;

import org.brarimex.foundation.locale.Locale;

/**
 * Common base for remote descriptors; lets subclasses choose whether the query part of the display
 * location is masked.
 */
public abstract class RemoteGlossaryConnectionDescriptor extends GlossaryConnectionDescriptor {

	protected RemoteGlossaryConnectionDescriptor(
			String url, String symbolicName,
			Locale sourceLocale, Locale targetLocale,
			boolean readOnly, boolean selected, boolean useObfuscatedUrl) {
		super(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, useObfuscatedUrl);
	}

}
