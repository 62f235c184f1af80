/*
 * Transfers whitespace check settings between the editor's properties and the engine's
 * TransCheckConfig. When enabled, the check is registered as CHECKWHITESPACE with WARNING
 * severity. Reading back derives the enabled flag from whether that key is present. Both exclusion
 * flags are copied whatever the enabled state.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.config.properties.WhitespaceTranscheckProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class WhitespaceTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {

	@Override
	public void populateTransCheckConfig(TransCheckConfig transcheckConfig,
			TranscheckTestProperties property) {

		// The caller must supply WhitespaceTranscheckProperties, or this cast throws
		// ClassCastException.
		WhitespaceTranscheckProperties properties = (WhitespaceTranscheckProperties) property;

		if (properties.isEnabled()) {
			transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKWHITESPACE, ValidationResultType.WARNING);
		}
		
		transcheckConfig.setWhitespaceCheckExludeContextMatches(properties.isExcludeContextMatches());
		transcheckConfig.setWhitespaceCheckExludeExactMatches(properties.isExcludeExactMatches());
	}

	@Override
	public void populateTranscheckItem(TranscheckTestProperties property,
			TransCheckConfig transcheckConfig, String filePath) {
		
		WhitespaceTranscheckProperties properties = (WhitespaceTranscheckProperties) property;

		// Presence of the key decides enabled; the mapped result type is ignored.
		boolean enabled = transcheckConfig.getValidationChecks().get(ValidationCheckType.CHECKWHITESPACE) != null;
		properties.setEnabled(enabled);
		properties.setExcludeContextMatches(transcheckConfig.isWhitespaceCheckExludeContextMatches());
		properties.setExcludeExactMatches(transcheckConfig.isWhitespaceCheckExludeExactMatches());
		
	}

}
