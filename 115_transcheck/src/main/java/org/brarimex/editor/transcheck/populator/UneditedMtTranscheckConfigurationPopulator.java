/*
 * Transfers the unedited MT check settings, its enabled state and four segment-state include
 * flags, between UneditedMtTranscheckProperties and a TransCheckConfig. populateTransCheckConfig
 * and populateTranscheckItem mirror each other, one flag per segment state in the same order.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.config.properties.UneditedMtTranscheckProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class UneditedMtTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {
	@Override
	public void populateTransCheckConfig(final TransCheckConfig transcheckConfig,
			final TranscheckTestProperties property) {
		final UneditedMtTranscheckProperties properties = (UneditedMtTranscheckProperties) property;

		// Only an enabled property adds CHECKUNEDITEDMT, always at warning level; the include
		// flags below are written either way.
		if (properties.isEnabled()) {
			transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKUNEDITEDMT,
					ValidationResultType.WARNING);
		}

		transcheckConfig.setUneditedMTCheckIncludeNeedsTranslationState(properties.isIncludeNeedTranslation());
		transcheckConfig.setUneditedMTCheckIncludeTranslatedState(properties.isIncludeTranslated());
		transcheckConfig.setUneditedMTCheckIncludeReviewedState(properties.isIncludeReviewed());
		transcheckConfig.setUneditedMTCheckIncludeSignedOffState(properties.isIncludeSignedOff());
	}

	@Override
	public void populateTranscheckItem(final TranscheckTestProperties property,
			final TransCheckConfig transcheckConfig, final String filePath) {
		final UneditedMtTranscheckProperties properties = (UneditedMtTranscheckProperties) property;

		// The presence of any non-null result for the check is read as enabled.
		final boolean enabled = transcheckConfig.getValidationChecks()
				.get(ValidationCheckType.CHECKUNEDITEDMT) != null;

		properties.setEnabled(enabled);
		// Each include flag maps one-to-one back from the config, so a round trip keeps all four
		// values.
		properties.setIncludeNeedsTranslation(transcheckConfig.isUneditedMTCheckIncludeNeedsTranslationState());
		properties.setIncludeTranslated(transcheckConfig.isUneditedMTCheckIncludeTranslatedState());
		properties.setIncludeReviewed(transcheckConfig.isUneditedMTCheckIncludeReviewedState());
		properties.setIncludeSignedOff(transcheckConfig.isUneditedMTCheckIncludeSignedOffState());
	}
}
