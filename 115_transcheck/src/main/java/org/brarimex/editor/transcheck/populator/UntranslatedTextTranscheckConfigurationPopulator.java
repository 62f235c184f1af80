/*
 * Moves untranslated-text check settings between the editor's properties and the engine's
 * TransCheckConfig. Enabling the check puts CHECKUNTRANSLATED into the validation-check map at
 * WARNING level, and reading back treats any mapped entry as enabled. The context-match and
 * exact-match exclusion flags are copied both ways unconditionally.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.config.properties.UntranslatedTextTranscheckProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class UntranslatedTextTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {

	@Override
	public void populateTransCheckConfig(TransCheckConfig transcheckConfig,
			TranscheckTestProperties property) {
		// Throws ClassCastException unless the properties are
		// UntranslatedTextTranscheckProperties.
		UntranslatedTextTranscheckProperties properties = (UntranslatedTextTranscheckProperties) property;

		if (properties.isEnabled()) {
			transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKUNTRANSLATED, ValidationResultType.WARNING);
		}
		
		transcheckConfig.setUntranslatedCheckExludeContextMatches(properties.isExcludeContextMatches());
		transcheckConfig.setUntranslatedCheckExludeExactMatches(properties.isExcludeExactMatches());
	}

	@Override
	public void populateTranscheckItem(TranscheckTestProperties property,
			TransCheckConfig transcheckConfig, String filePath) {
		
		UntranslatedTextTranscheckProperties properties = (UntranslatedTextTranscheckProperties) property;

		// A null lookup means disabled; whichever result type is stored, a present entry reads as
		// enabled.
		boolean enabled = transcheckConfig.getValidationChecks().get(ValidationCheckType.CHECKUNTRANSLATED) != null;
		properties.setEnabled(enabled);
		properties.setExcludeContextMatches(transcheckConfig.isUntranslatedCheckExludeContextMatches());
		properties.setExcludeExactMatches(transcheckConfig.isUntranslatedCheckExludeExactMatches());
	}

}
