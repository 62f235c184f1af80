/*
 * Moves the digit mismatch check settings from editor properties into a TransCheckConfig and back
 * again. Writing to the config registers the check as WARNING and copies each flag. Reading back
 * derives the enabled state and the two option switches from what is present in the config, not
 * from stored switches.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.NumbersTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

/**
 * Copies the numbers check settings between the properties and the config. The separators and
 * the number-to-text map reach the config only when their option is enabled; on the way back an
 * option counts as enabled when the config holds its value.
 */
public class NumbersTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {

	@Override
	public void populateTransCheckConfig(TransCheckConfig transcheckConfig, TranscheckTestProperties property) {
		NumbersTranscheckProperties properties = (NumbersTranscheckProperties) property;

		// Only an enabled check is added; when the check is disabled nothing is put, so an entry
		// already in the map is left as it was.
		if (properties.isEnabled()) {
			transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKDIGITMISMATCH,
					ValidationResultType.WARNING);
		}

		transcheckConfig.setDigitmismatchCheckExludeContextMatches(properties.isExcludeContextMatches());
		transcheckConfig.setDigitmismatchCheckExludeExactMatches(properties.isExcludeExactMatches());
		transcheckConfig.setDigitmismatchCheckIncludeDash(properties.isNumbersIncludeDash());
		transcheckConfig.setDigitmismatchCheckIgnoreLeadingZeros(properties.isNumberCheckIgnoreLeadingZeros());
		transcheckConfig.setDigitmismatchCheckMathematicalSigns(properties.isNumberCheckMathematicalSigns());
		// A disabled option passes null even when the properties hold a separators config, and
		// null is what the read side treats as off.
		transcheckConfig.setDigitmismatchCheckSeparatorsConfig(
				properties.isNumberCheckEnableSeparators() ? properties.getNumberCheckSeparatorsConfig() : null);
		transcheckConfig.setDigitmismatchCheckNumberToTextMap(properties.isNumberCheckEnableNumberToTextMap()
				? properties.getNumberCheckNumberToTextMap() : null);
	}

	@Override
	public void populateTranscheckItem(TranscheckTestProperties property, TransCheckConfig transcheckConfig,
			String fileName) {
		NumbersTranscheckProperties properties = (NumbersTranscheckProperties) property;

		// Any result type under CHECKDIGITMISMATCH counts as enabled, not just the WARNING written
		// above.
		properties.setEnabled(
				transcheckConfig.getValidationChecks().get(ValidationCheckType.CHECKDIGITMISMATCH) != null);
		properties.setExcludeContextMatches(transcheckConfig.isDigitmismatchCheckExludeContextMatches());
		properties.setExcludeExactMatches(transcheckConfig.isDigitmismatchCheckExludeExactMatches());
		properties.setNumbersIncludeDash(transcheckConfig.isDigitmismatchCheckIncludeDash());
		properties.setNumberCheckIgnoreLeadingZeros(transcheckConfig.isDigitmismatchCheckIgnoreLeadingZeros());
		properties.setNumberCheckMathematicalSigns(transcheckConfig.isDigitmismatchCheckMathematicalSigns());

		// The switch follows whether the config has a value; when the value is null, the
		// properties keep their previous separators config, so a later enable still has it.
		properties.setNumberCheckEnableSeparators(transcheckConfig.getDigitmismatchCheckSeparatorsConfig() != null);
		if (transcheckConfig.getDigitmismatchCheckSeparatorsConfig() != null) {
			properties.setNumberCheckSeparatorsConfig(transcheckConfig.getDigitmismatchCheckSeparatorsConfig());
		}
		// The map follows the same rule: a config with no map turns the switch off and leaves the
		// properties' map as it was.
		properties.setNumberCheckEnableNumberToTextMap(transcheckConfig.getDigitmismatchCheckNumberToTextMap() != null);
		if (transcheckConfig.getDigitmismatchCheckNumberToTextMap() != null) {
			properties.setNumberCheckNumberToTextMap(transcheckConfig.getDigitmismatchCheckNumberToTextMap());
		}
	}
}
