/*
 * Descriptor for a blacklist stored as a file: prepareUrl accepts only absolute paths, and
 * prepareDescriptiveUrl normalises the accepted path for display through FilePathUtils. A null or
 * relative path is logged as an error and becomes null. Because the base setters ignore null, the
 * descriptor then keeps its previous url and location.
 */
package org.brarimex.editor.blacklist.descriptors;

import java.io.File;

import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalBlacklistConnectionDescriptor extends BlacklistConnectionDescriptor {

	private static final Logger LOG = LoggerFactory.getLogger(LocalBlacklistConnectionDescriptor.class);

	public LocalBlacklistConnectionDescriptor(String blacklistPath, String symbolicName, Locale targetLocale,
			boolean readOnly, boolean selected) {
		super(blacklistPath, symbolicName, targetLocale, readOnly, selected);
	}

	@Override
	protected String prepareDescriptiveUrl(String preparedUrl) {
		if (preparedUrl == null) {
			LOG.error("Bad (null) path detected");
		} else {
			preparedUrl = FilePathUtils.provideNormalizedAbsolutePath(preparedUrl);
		}

		return preparedUrl;
	}

	@Override
	protected String prepareUrl(String blacklistPath) {
		String preparedUrl = null;
		// For example "lists/bl.txt" is relative, so it is rejected and null is returned.
		if (blacklistPath != null) {
			File file = new File(blacklistPath);
			if (file.isAbsolute()) {
				preparedUrl = blacklistPath;
			} else {
				LOG.error("bad path detected: {}", blacklistPath);
			}
		}
		return preparedUrl;
	}
}
