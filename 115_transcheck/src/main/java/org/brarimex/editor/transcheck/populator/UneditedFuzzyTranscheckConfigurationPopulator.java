/*
 * Transfers the unedited-fuzzy check settings, namely the enabled state, four segment-state
 * include flags and a match threshold, between UneditedFuzzyTranscheckProperties and a
 * TransCheckConfig. Writing into the config copies the threshold as is, while reading back accepts
 * only a value from 40 to 99 inclusive and replaces anything else with 90.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.config.properties.UneditedFuzzyTranscheckProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class UneditedFuzzyTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {

	/**
	 * Inclusive upper bound for a threshold read back from the config.
	 */
	private static final int MAX_FUZZY_MATCH_PERCENTILE_VALUE = 99;

	/**
	 * Inclusive lower bound.
	 */
	private static final int MIN_FUZZY_MATCH_PERCENTILE_VALUE = 40;

	/**
	 * Substituted when the stored threshold lies outside 40 to 99.
	 */
	private static final int DEFAULT_FUZZY_MATCH_PERCENTILE_VALUE = 90;

	@Override
	public void populateTransCheckConfig(final TransCheckConfig transcheckConfig,
			final TranscheckTestProperties property) {
		final UneditedFuzzyTranscheckProperties properties = (UneditedFuzzyTranscheckProperties) property;

		if (properties.isEnabled()) {
			transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKUNEDITEDFUZZY,
					ValidationResultType.WARNING);
		}

		transcheckConfig.setUneditedFuzzyCheckIncludeNeedsTranslationState(properties.isIncludeNeedTranslation());
		transcheckConfig.setUneditedFuzzyCheckIncludeTranslatedState(properties.isIncludeTranslated());
		transcheckConfig.setUneditedFuzzyCheckIncludeReviewedState(properties.isIncludeReviewed());
		transcheckConfig.setUneditedFuzzyCheckIncludeSignedOffState(properties.isIncludeSignedOff());
		// The threshold switch and value are written independently; the value is copied even when
		// the switch is off.
		transcheckConfig.setUneditedFuzzyCheckEnableThresholdOption(properties.isFuzzyMatchThresholdEnabled());
		transcheckConfig.setUneditedFuzzyCheckIgnoreStatesThresholdBelowPercent(properties.getFuzzyMatchThresholdValue());
	}

	@Override
	public void populateTranscheckItem(final TranscheckTestProperties property,
			final TransCheckConfig transcheckConfig, final String filePath) {
		final UneditedFuzzyTranscheckProperties properties = (UneditedFuzzyTranscheckProperties) property;

		// Any non-null entry for the fuzzy check counts as enabled.
		final boolean enabled = transcheckConfig.getValidationChecks()
				.get(ValidationCheckType.CHECKUNEDITEDFUZZY) != null;

		properties.setEnabled(enabled);
		// The setter and getter names differ between the two sides (setIncludeNeedsTranslation
		// versus isIncludeNeedTranslation), so each pairing has to be matched by hand.
		properties.setIncludeNeedsTranslation(transcheckConfig.isUneditedFuzzyCheckIncludeNeedsTranslationState());
		properties.setIncludeTranslated(transcheckConfig.isUneditedFuzzyCheckIncludeTranslatedState());
		properties.setIncludeReviewed(transcheckConfig.isUneditedFuzzyCheckIncludeReviewedState());
		properties.setIncludeSignedOff(transcheckConfig.isUneditedFuzzyCheckIncludeSignedOffState());
		properties.setFuzzyMatchThresholdEnabled(transcheckConfig.isUneditedFuzzyCheckEnableThresholdOption());

		// Out-of-range stored thresholds fall back to the default value
		int fuzzyThresholdValue = transcheckConfig.getUneditedFuzzyCheckIgnoreStatesThresholdBelowPercent();
		// Both bounds are inclusive: for example 39, 100 or 0 becomes 90, while 40, 75 and 99 pass
		// unchanged.
		if (fuzzyThresholdValue < MIN_FUZZY_MATCH_PERCENTILE_VALUE
				|| fuzzyThresholdValue > MAX_FUZZY_MATCH_PERCENTILE_VALUE) {
			properties.setFuzzyMatchThresholdValue(DEFAULT_FUZZY_MATCH_PERCENTILE_VALUE);
		} else {
			properties.setFuzzyMatchThresholdValue(fuzzyThresholdValue);
		}
	}
}
