/*
 * Transfers terminology-check settings between TerminologyTranscheckProperties and a
 * TransCheckConfig, with populateTransCheckConfig writing the config and populateTranscheckItem
 * reading it back. The case setting is expressed oppositely on each side, so both directions
 * negate it.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.TerminologyTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class TerminologyTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {
	@Override
	public void populateTransCheckConfig(final TransCheckConfig transcheckConfig,
			final TranscheckTestProperties property) {
		final TerminologyTranscheckProperties properties = (TerminologyTranscheckProperties) property;

		if (properties.isEnabled()) {
			transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKTERMINOLOGY,
					ValidationResultType.WARNING);
		}

		transcheckConfig.setTermCheckExludeContextMatches(properties.isExcludeContextMatches());

		transcheckConfig.setTermCheckExludeExactMatches(properties.isExcludeExactMatches());

		transcheckConfig.setTermCheckFuzzy(properties.isFuzzyTermCheck());
		// The properties say whether term case is enforced and the config says whether case is
		// ignored, so enforceTermCase true becomes ignore-case false.
		transcheckConfig.setTermCheckIgnoreCase(!properties.isEnforceTermCase());
	}

	@Override
	public void populateTranscheckItem(final TranscheckTestProperties property,
			final TransCheckConfig transcheckConfig, String filePath) {
		final TerminologyTranscheckProperties properties = (TerminologyTranscheckProperties) property;

		// Any non-null result for the terminology check counts as enabled.
		final boolean enabled = transcheckConfig.getValidationChecks()
				.get(ValidationCheckType.CHECKTERMINOLOGY) != null;

		properties.setEnabled(enabled);
		properties.setExcludeContextMatches(transcheckConfig.isTermCheckExludeContextMatches());
		properties.setExcludeExactMatches(transcheckConfig.isTermCheckExludeExactMatches());
		properties.setFuzzyTermCheck(transcheckConfig.isTermCheckFuzzy());
		// Negated back, so a round trip returns the original enforce-case value.
		properties.setEnforceTermCase(!transcheckConfig.isTermCheckIgnoreCase());
	}
}
