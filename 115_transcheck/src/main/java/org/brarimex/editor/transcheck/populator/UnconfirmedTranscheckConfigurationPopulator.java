/*
 * Copies the unconfirmed-segment check settings, its enabled state and two match exclusion flags,
 * between UnconfirmedTranscheckProperties and a TransCheckConfig in both directions.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.config.properties.UnconfirmedTranscheckProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class UnconfirmedTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {
	@Override
	public void populateTransCheckConfig(final TransCheckConfig transcheckConfig,
			final TranscheckTestProperties property) {
		// The cast needs an UnconfirmedTranscheckProperties; any other subtype throws
		// ClassCastException.
		final UnconfirmedTranscheckProperties properties = (UnconfirmedTranscheckProperties) property;

		// Enabled adds the check at warning level; disabled leaves the validation map as it was.
		if (properties.isEnabled()) {
			transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKUNCONFIRMED,
					ValidationResultType.WARNING);
		}

		// The exclusion flags are written whether or not the check is enabled.
		transcheckConfig.setUnconfirmedCheckExludeContextMatches(properties.isExcludeContextMatches());
		transcheckConfig.setUnconfirmedCheckExludeExactMatches(properties.isExcludeExactMatches());
	}

	@Override
	public void populateTranscheckItem(final TranscheckTestProperties property,
			final TransCheckConfig transcheckConfig, final String filePath) {
		final UnconfirmedTranscheckProperties properties = (UnconfirmedTranscheckProperties) property;

		// Enabled is read back as the presence of a non-null result for the check, so an entry at
		// any level counts.
		final boolean enabled = transcheckConfig.getValidationChecks()
				.get(ValidationCheckType.CHECKUNCONFIRMED) != null;

		properties.setEnabled(enabled);
		properties.setExcludeContextMatches(transcheckConfig.isUnconfirmedCheckExludeContextMatches());
		properties.setExcludeExactMatches(transcheckConfig.isUnconfirmedCheckExludeExactMatches());
	}
}
