/*
 * Moves the repeated words check settings between editor properties and a TransCheckConfig in both
 * directions. Writing registers the check as WARNING when it is enabled and copies all five
 * settings. Reading copies them back and derives the enabled state from whether the check is
 * present in the config.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.RepeatedWordsTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

/**
 * Copies the repeated words check settings between the properties and the config. A config
 * without a subwords expression leaves the properties' own expression in place.
 */
public class RepeatedWordsTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {

	@Override
	public void populateTransCheckConfig(TransCheckConfig transcheckConfig, TranscheckTestProperties property) {
		RepeatedWordsTranscheckProperties properties = (RepeatedWordsTranscheckProperties) property;

		// Only an enabled check is put; disabling does not remove an entry that the map already
		// holds.
		if (properties.isEnabled()) {
			transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKREPEATEDWORDS,
					ValidationResultType.WARNING);
		}

		transcheckConfig.setRepeatedwordsCheckExludeContextMatches(properties.isExcludeContextMatches());
		transcheckConfig.setRepeatedwordsCheckExludeExactMatches(properties.isExcludeExactMatches());
		// Copied as it is, so a null expression on the properties also becomes null in the config.
		transcheckConfig.setRepeatedwordsCheckSubwordsRegexp(properties.getSubwordsRegex());
		transcheckConfig.setRepeatedwordsCheckReportWord(properties.isReportWord());
		transcheckConfig.setRepeatedwordsCheckReportPhrase(properties.isReportPhrase());
	}

	@Override
	public void populateTranscheckItem(TranscheckTestProperties property, TransCheckConfig transcheckConfig,
			String fileName) {
		RepeatedWordsTranscheckProperties properties = (RepeatedWordsTranscheckProperties) property;

		// Any result type for CHECKREPEATEDWORDS, not only WARNING, reads back as enabled.
		properties.setEnabled(
				transcheckConfig.getValidationChecks().get(ValidationCheckType.CHECKREPEATEDWORDS) != null);
		properties.setExcludeContextMatches(transcheckConfig.isRepeatedwordsCheckExludeContextMatches());
		properties.setExcludeExactMatches(transcheckConfig.isRepeatedwordsCheckExludeExactMatches());
		// A null goes into the config but never comes back: a null expression here keeps the
		// properties' value, and a non-null one replaces it.
		if (transcheckConfig.getRepeatedwordsCheckSubwordsRegexp() != null) {
			properties.setSubwordsRegex(transcheckConfig.getRepeatedwordsCheckSubwordsRegexp());
		}
		properties.setReportWord(transcheckConfig.isRepeatedwordsCheckReportWord());
		properties.setReportPhrase(transcheckConfig.isRepeatedwordsCheckReportPhrase());
	}
}
