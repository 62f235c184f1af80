/*
 * Moves the target-consistency check settings between TargetConsistencyTranscheckProperties and a
 * TransCheckConfig, one method per direction. The case flag is stored inverted on each side, so
 * both methods negate it. The diff highlight option is copied only when the DIFF_HIGHLIGHT2
 * development switch is on, and it is converted between the two enum types through
 * TranscheckDiffHighlightOptionUtils.
 */
package org.brarimex.editor.transcheck.populator;

import java.util.LinkedHashMap;

import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.transcheck.services.config.properties.TargetConsistencyTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TargetConsistencyTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {

	private static final Logger LOG = LoggerFactory.getLogger(TargetConsistencyTranscheckConfigurationPopulator.class);

	@Override
	public void populateTransCheckConfig(final TransCheckConfig transcheckConfig,
			final TranscheckTestProperties property) {

		final TargetConsistencyTranscheckProperties properties = (TargetConsistencyTranscheckProperties) property;

		if (properties.isEnabled()) {
			transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKTARGETCONSISTENCY,
					ValidationResultType.WARNING);
		}

		// The properties hold an ignore-case flag while the config holds a case-sensitive flag, so
		// the value is negated: ignoreCaseSensitive true gives a case-sensitive config of false.
		transcheckConfig.setDoTargetConsistencyCheckCaseSensitive(!properties.isIgnoreCaseSensitive());
		transcheckConfig.setDoTargetConsistencyCheckIgnoreNumbers(properties.isIgnoreNumbers());
		transcheckConfig.setDoTargetConsistencyCheckIgnoreTags(properties.isIgnoreTags());
		transcheckConfig.setDoTargetConsistencyCheckIgnoreWhitespace(properties.isIgnoreWhitespace());
		transcheckConfig.setDoTargetConsistencyCheckIgnorePunctuation(properties.isIgnorePunctuation());

		transcheckConfig.setDoTargetConsistencyCheckExcludeContextMatches(properties.isExcludeContextMatches());
		transcheckConfig.setDoTargetConsistencyCheckExcludeExactMatches(properties.isExcludeExactMatches());

		// With the switch off, the config's highlight option is left untouched.
		if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
			// A null or unmapped option makes the converter throw before the setter runs, so the
			// config keeps its previous highlight option, the error is only logged and the
			// settings already written stand.
			try {
				transcheckConfig
						.setTargetConsistencyCheckDiffHighlight(TranscheckDiffHighlightOptionUtils
								.convertToTransCheckDiffHighlightOption(
										properties.getTargetConsistencyDiffHighlightOption()));
			} catch (IllegalArgumentException e) {
				LOG.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public void populateTranscheckItem(final TranscheckTestProperties property,
			final TransCheckConfig transcheckConfig, final String fileName) {

		final TargetConsistencyTranscheckProperties properties = (TargetConsistencyTranscheckProperties) property;

		final LinkedHashMap<ValidationCheckType, ValidationResultType> validationChecks = transcheckConfig
				.getValidationChecks();
		// Enabled means the map holds any non-null result type for this check, matching the
		// warning entry added when populating the config.
		final boolean enabled = validationChecks.get(ValidationCheckType.CHECKTARGETCONSISTENCY) != null;

		properties.setEnabled(enabled);
		// Negated again to turn the config's case-sensitive flag back into the ignore-case flag,
		// so a round trip keeps the original value.
		properties.setIgnoreCaseSensitive(!transcheckConfig.isDoTargetConsistencyCheckCaseSensitive());
		properties.setIgnoreNumbers(transcheckConfig.isDoTargetConsistencyCheckIgnoreNumbers());
		properties.setIgnoreTags(transcheckConfig.isDoTargetConsistencyCheckIgnoreTags());
		properties.setIgnoreWhitespace(transcheckConfig.isDoTargetConsistencyCheckIgnoreWhitespace());
		properties.setIgnorePunctuation(transcheckConfig.isDoTargetConsistencyCheckIgnorePunctuation());

		properties.setExcludeContextMatches(transcheckConfig.isDoTargetConsistencyCheckExcludeContextMatches());
		properties.setExcludeExactMatches(transcheckConfig.isDoTargetConsistencyCheckExcludeExactMatches());

		// Converts the config's option back; a failure is logged and leaves the properties'
		// highlight option as it was.
		if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
			try {
				properties.setTargetConsistencyDiffHighlightOption(
						TranscheckDiffHighlightOptionUtils.convertToTranscheckPropertiesDiffHighlightOption(
								transcheckConfig.getTargetConsistencyCheckDiffHighlight()));
			} catch (IllegalArgumentException e) {
				LOG.error(e.getMessage(), e);
			}
		}
	}
}
