/*
 * Maps the on/off state of the unedited client-provided check between
 * UneditedClientTranscheckProperties and the validation map of a TransCheckConfig; it carries no
 * other settings.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.config.properties.UneditedClientTranscheckProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class UneditedClientTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {
	@Override
	public void populateTransCheckConfig(final TransCheckConfig transcheckConfig,
			final TranscheckTestProperties property) {
		// Any other properties subtype fails the cast.
		final UneditedClientTranscheckProperties properties = (UneditedClientTranscheckProperties) property;

		// An enabled property adds the check at warning level; a disabled one adds nothing.
		if (properties.isEnabled()) {
			transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKUNEDITEDCLIENTPROVIDED,
					ValidationResultType.WARNING);
		}
	}

	@Override
	public void populateTranscheckItem(final TranscheckTestProperties property,
			final TransCheckConfig transcheckConfig, final String filePath) {
		final UneditedClientTranscheckProperties properties = (UneditedClientTranscheckProperties) property;

		// Enabled is true for any non-null entry under CHECKUNEDITEDCLIENTPROVIDED, regardless of
		// level, and false when the key is absent.
		final boolean enabled = transcheckConfig.getValidationChecks()
				.get(ValidationCheckType.CHECKUNEDITEDCLIENTPROVIDED) != null;

		properties.setEnabled(enabled);
	}
}
