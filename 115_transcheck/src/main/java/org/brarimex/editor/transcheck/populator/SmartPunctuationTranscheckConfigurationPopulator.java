/*
 * Copies the smart punctuation check settings both ways between the properties and the engine
 * config. populateTransCheckConfig registers the check as a warning when it is enabled and copies
 * the two exclusion flags. populateTranscheckItem reads the same values back. Both methods cast
 * their properties argument, so any other properties type throws ClassCastException.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.SmartPunctuationTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

/**
 * Copies the smart punctuation check settings between the properties and the config.
 */
public class SmartPunctuationTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {

	@Override
	public void populateTransCheckConfig(TransCheckConfig transcheckConfig, TranscheckTestProperties property) {
		SmartPunctuationTranscheckProperties properties = (SmartPunctuationTranscheckProperties) property;

		// A disabled check adds nothing here and removes nothing, so an entry already in the map
		// stays.
		if (properties.isEnabled()) {
			transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKSMARTPUNCTUATION,
					ValidationResultType.WARNING);
		}

		transcheckConfig.setSmartpunctuationCheckExludeContextMatches(properties.isExcludeContextMatches());
		transcheckConfig.setSmartpunctuationCheckExludeExactMatches(properties.isExcludeExactMatches());
	}

	@Override
	public void populateTranscheckItem(TranscheckTestProperties property, TransCheckConfig transcheckConfig,
			String fileName) {
		SmartPunctuationTranscheckProperties properties = (SmartPunctuationTranscheckProperties) property;

		// Any result type under the key counts as enabled, while a key mapped to null reads as
		// disabled.
		properties.setEnabled(
				transcheckConfig.getValidationChecks().get(ValidationCheckType.CHECKSMARTPUNCTUATION) != null);
		properties.setExcludeContextMatches(transcheckConfig.isSmartpunctuationCheckExludeContextMatches());
		properties.setExcludeExactMatches(transcheckConfig.isSmartpunctuationCheckExludeExactMatches());
	}
}
