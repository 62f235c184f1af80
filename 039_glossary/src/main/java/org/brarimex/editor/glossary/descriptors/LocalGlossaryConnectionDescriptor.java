/*
 * Descriptor for a glossary file on the local file system. Only absolute paths are accepted as the
 * url, and the display location is the normalised absolute path returned by FilePathUtils.
 */
package org.brarimex.editor.glossary.descriptors;

import java.io.File;

import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalGlossaryConnectionDescriptor extends GlossaryConnectionDescriptor {

	private static final Logger LOG = LoggerFactory.getLogger(LocalGlossaryConnectionDescriptor.class);

	public LocalGlossaryConnectionDescriptor(
			String glossaryPath, String symbolicName,
			Locale sourceLocale, Locale targetLocale,
			boolean readOnly, boolean selected) {
		super(glossaryPath, symbolicName, sourceLocale, targetLocale, readOnly, selected);
	}

	@Override
	protected String prepareDescriptiveUrl(String glossaryPath){
		if (glossaryPath == null) {
			LOG.error("Bad (null) path detected.");
		} else {
			glossaryPath = FilePathUtils.provideNormalizedAbsolutePath(glossaryPath);
		}
		return glossaryPath;
	}

	@Override
	protected String prepareUrl(String glossaryPath) {
		String preparedUrl = null;
		// A relative or null path yields null, which the base setter ignores, so the descriptor
		// keeps its previous url (null at construction); prepareDescriptiveUrl then receives null,
		// logs an error and stores a null location.
		if(glossaryPath != null) {
			File file = new File(glossaryPath);
			if (file.isAbsolute()) {
				preparedUrl = glossaryPath;
			} else {
				LOG.error("bad path detected: {}", glossaryPath);
			}
		}
		return preparedUrl;
	}

}
