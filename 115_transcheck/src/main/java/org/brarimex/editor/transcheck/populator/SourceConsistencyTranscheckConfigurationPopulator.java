/*
 * Moves the source-consistency check settings between the properties and the engine config, with
 * one method for each direction. Each method copies the same seven flags plus a diff-highlight
 * option. The case flag is negated both ways: ignoreCaseSensitive true gives a config whose case
 * sensitivity is false, and that reads back as true again. The diff-highlight option is copied
 * only while DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2 is set. Its conversion may throw
 * IllegalArgumentException, which is logged and skipped, so the other settings still apply.
 */
package org.brarimex.editor.transcheck.populator;

import java.util.LinkedHashMap;

import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.transcheck.services.config.properties.SourceConsistencyTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps source-consistency settings between properties and config; note that case sensitivity is
 * stored inverted on each side.
 */
public class SourceConsistencyTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {

	private static final Logger LOG = LoggerFactory.getLogger(SourceConsistencyTranscheckConfigurationPopulator.class);

	@Override
	public void populateTransCheckConfig(final TransCheckConfig transcheckConfig,
			final TranscheckTestProperties property) {

		final SourceConsistencyTranscheckProperties properties = (SourceConsistencyTranscheckProperties) property;

		// When the check is disabled nothing is added or removed, so a key already in the map
		// stays there.
		if (properties.isEnabled()) {
			transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKSOURCECONSISTENCY,
					ValidationResultType.WARNING);
		}

		transcheckConfig.setDoSourceConsistencyCheckCaseSensitive(!properties.isIgnoreCaseSensitive());
		transcheckConfig.setDoSourceConsistencyCheckIgnoreNumbers(properties.isIgnoreNumbers());
		transcheckConfig.setDoSourceConsistencyCheckIgnoreTags(properties.isIgnoreTags());
		transcheckConfig.setDoSourceConsistencyCheckIgnoreWhitespace(properties.isIgnoreWhitespace());
		transcheckConfig.setDoSourceConsistencyCheckIgnorePunctuation(properties.isIgnorePunctuation());

		transcheckConfig.setDoSourceConsistencyCheckExcludeContextMatches(properties.isExcludeContextMatches());
		transcheckConfig.setDoSourceConsistencyCheckExcludeExactMatches(properties.isExcludeExactMatches());

		// This runs after the flags, so a failing conversion below leaves every earlier setting
		// already written and only the highlight option unset.
		if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
			try {
				transcheckConfig
						.setSourceConsistencyCheckDiffHighlight(TranscheckDiffHighlightOptionUtils
								.convertToTransCheckDiffHighlightOption(
										properties.getSourceConsistencyDiffHighlightOption()));
			} catch (IllegalArgumentException e) {
				LOG.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public void populateTranscheckItem(final TranscheckTestProperties property,
			final TransCheckConfig transcheckConfig, final String fileName) {

		final SourceConsistencyTranscheckProperties properties = (SourceConsistencyTranscheckProperties) property;

		final LinkedHashMap<ValidationCheckType, ValidationResultType> validationChecks = transcheckConfig
				.getValidationChecks();
		// Presence of the key is the only test: its result type is not checked, and a null value
		// reads as disabled.
		final boolean enabled = validationChecks.get(ValidationCheckType.CHECKSOURCECONSISTENCY) != null;

		properties.setEnabled(enabled);
		// Negated back, which undoes the inversion made in populateTransCheckConfig.
		properties.setIgnoreCaseSensitive(!transcheckConfig.isDoSourceConsistencyCheckCaseSensitive());
		properties.setIgnoreNumbers(transcheckConfig.isDoSourceConsistencyCheckIgnoreNumbers());
		properties.setIgnoreTags(transcheckConfig.isDoSourceConsistencyCheckIgnoreTags());
		properties.setIgnoreWhitespace(transcheckConfig.isDoSourceConsistencyCheckIgnoreWhitespace());
		properties.setIgnorePunctuation(transcheckConfig.isDoSourceConsistencyCheckIgnorePunctuation());

		properties.setExcludeContextMatches(transcheckConfig.isDoSourceConsistencyCheckExcludeContextMatches());
		properties.setExcludeExactMatches(transcheckConfig.isDoSourceConsistencyCheckExcludeExactMatches());

		// With the switch off, the properties keep whatever highlight option they already had.
		if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
			try {
				properties.setSourceConsistencyDiffHighlightOption(
						TranscheckDiffHighlightOptionUtils.convertToTranscheckPropertiesDiffHighlightOption(
								transcheckConfig.getSourceConsistencyCheckDiffHighlight()));
			} catch (IllegalArgumentException e) {
				// The error is only logged, and the properties keep their previous highlight
				// option.
				LOG.error(e.getMessage(), e);
			}
		}
	}
}
