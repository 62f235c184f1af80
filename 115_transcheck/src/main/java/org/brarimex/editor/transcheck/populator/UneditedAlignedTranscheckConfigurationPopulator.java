/*
 * Maps the on/off state of the unedited-aligned check between UneditedAlignedTranscheckProperties
 * and the validation map of a TransCheckConfig; no other settings are carried.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.config.properties.UneditedAlignedTranscheckProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class UneditedAlignedTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {
	@Override
	public void populateTransCheckConfig(final TransCheckConfig transcheckConfig,
			final TranscheckTestProperties property) {
		// Requires the matching properties subtype.
		final UneditedAlignedTranscheckProperties properties = (UneditedAlignedTranscheckProperties) property;

		// Only an enabled property adds an entry, always at warning level.
		if (properties.isEnabled()) {
			transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKUNEDITEDALIGNED,
					ValidationResultType.WARNING);
		}
	}

	@Override
	public void populateTranscheckItem(final TranscheckTestProperties property,
			final TransCheckConfig transcheckConfig, final String filePath) {
		final UneditedAlignedTranscheckProperties properties = (UneditedAlignedTranscheckProperties) property;

		// The reverse direction reads any non-null map entry as enabled, whatever its result type,
		// and a missing entry as disabled.
		final boolean enabled = transcheckConfig.getValidationChecks()
				.get(ValidationCheckType.CHECKUNEDITEDALIGNED) != null;

		properties.setEnabled(enabled);
	}
}
