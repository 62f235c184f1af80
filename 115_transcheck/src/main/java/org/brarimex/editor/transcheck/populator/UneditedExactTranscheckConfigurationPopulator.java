/*
 * Maps the on/off state of the unedited-exact check between UneditedExactTranscheckProperties and
 * a TransCheckConfig's validation map, with no further options.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.config.properties.UneditedExactTranscheckProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class UneditedExactTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {
	@Override
	public void populateTransCheckConfig(final TransCheckConfig transcheckConfig,
			final TranscheckTestProperties property) {
		// The cast fails with ClassCastException for any other properties subtype.
		final UneditedExactTranscheckProperties properties = (UneditedExactTranscheckProperties) property;

		// Only an enabled property adds CHECKUNEDITEDEXACT, at warning level.
		if (properties.isEnabled()) {
			transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKUNEDITEDEXACT,
					ValidationResultType.WARNING);
		}
	}

	@Override
	public void populateTranscheckItem(final TranscheckTestProperties property,
			final TransCheckConfig transcheckConfig, final String filePath) {
		final UneditedExactTranscheckProperties properties = (UneditedExactTranscheckProperties) property;

		// Reads back the presence of a non-null entry, so a round trip from enabled gives true,
		// and from disabled gives false if the map started without the key.
		final boolean enabled = transcheckConfig.getValidationChecks()
				.get(ValidationCheckType.CHECKUNEDITEDEXACT) != null;

		properties.setEnabled(enabled);
	}
}
