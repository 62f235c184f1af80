/*
 * Copies untranslatable-text check settings between an editor properties object and the check
 * engine's TransCheckConfig, in either direction. populateTransCheckConfig writes the properties
 * into the config, and populateTranscheckItem reads the config back into the properties. The
 * enabled flag becomes the presence of a CHECKUNTRANSLATABLE entry in the validation-check map.
 * The two exclusion flags, the regexp and the word list are copied every time, whether or not the
 * check is enabled.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.config.properties.UntranslatableTextTranscheckProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class UntranslatableTextTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {

	@Override
	public void populateTransCheckConfig(TransCheckConfig transcheckConfig,
			TranscheckTestProperties property) {
		// The cast throws ClassCastException if the caller passes properties of another check
		// type, so callers must pair this populator with UntranslatableTextTranscheckProperties.
		UntranslatableTextTranscheckProperties properties = (UntranslatableTextTranscheckProperties) property;

		// A disabled check adds no map entry, but it also removes none that is already there.
		if (properties.isEnabled()) {
			transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKUNTRANSLATABLE, ValidationResultType.WARNING);
		}
		
		transcheckConfig.setUntranslatableCheckExludeContextMatches(properties.isExcludeContextMatches());
		transcheckConfig.setUntranslatableCheckExludeExactMatches(properties.isExcludeExactMatches());
		transcheckConfig.setUntranslatableCheckUntranslatableRegexp(properties.getUntranslatableRegexp());
		transcheckConfig.setUntranslatableCheckUntranslatableWords(properties.getUntranslatableWords());
		
	}

	@Override
	public void populateTranscheckItem(TranscheckTestProperties property,
			TransCheckConfig transcheckConfig, String filePath) {
		UntranslatableTextTranscheckProperties properties = (UntranslatableTextTranscheckProperties) property;

		// Enabled means any result type is mapped for the check, not only WARNING; an entry mapped
		// to another result type also reads back as enabled.
		boolean enabled = transcheckConfig.getValidationChecks().get(ValidationCheckType.CHECKUNTRANSLATABLE) != null;
		properties.setEnabled(enabled);
		properties.setExcludeContextMatches(transcheckConfig.isUntranslatableCheckExludeContextMatches());
		properties.setExcludeExactMatches(transcheckConfig.isUntranslatableCheckExludeExactMatches());
		properties.setUntranslatableRegexp(transcheckConfig.getUntranslatableCheckUntranslatableRegexp());
		properties.setUntranslatableWords(transcheckConfig.getUntranslatableCheckUntranslatableWords());
	}

}
