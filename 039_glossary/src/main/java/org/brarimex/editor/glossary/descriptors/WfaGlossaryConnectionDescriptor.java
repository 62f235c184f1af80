package org.brarimex.editor.glossary.descriptors;

import org.brarimex.foundation.locale.Locale;

/**
 * Remote descriptor that keeps the given url unchanged for both the stored url and the display
 * location, with no masking.
 */
public class WfaGlossaryConnectionDescriptor extends RemoteGlossaryConnectionDescriptor {

	public WfaGlossaryConnectionDescriptor(
			String url, String symbolicName, Locale sourceLocale,
			Locale targetLocale, boolean readOnly, boolean selected) {
		super(url, symbolicName, sourceLocale, targetLocale, readOnly, selected, false);
	}

	@Override
	protected String prepareDescriptiveUrl(String glossaryPath){
		return glossaryPath;
	}

	@Override
	protected String prepareUrl(String glossaryPath) {
		return glossaryPath;
	}
}
