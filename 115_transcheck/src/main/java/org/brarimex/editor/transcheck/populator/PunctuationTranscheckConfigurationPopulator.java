/*
 * Moves the punctuation check settings between editor properties and a TransCheckConfig in both
 * directions. The check is registered as WARNING when enabled, the flags are copied directly, and
 * the punctuation map is copied only when the source side has one.
 */
package org.brarimex.editor.transcheck.populator;

import java.util.LinkedHashMap;

import org.brarimex.editor.transcheck.services.config.properties.PunctuationTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

/**
 * Copies the punctuation check settings, the source-to-target punctuation map included, between
 * the properties and the config. Each side gets its own copy of the map.
 */
public class PunctuationTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {

	@Override
	public void populateTransCheckConfig(TransCheckConfig transcheckConfig, TranscheckTestProperties property) {
		PunctuationTranscheckProperties properties = (PunctuationTranscheckProperties) property;

		// A disabled check adds nothing and leaves any existing map entry in place.
		if (properties.isEnabled()) {
			transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKPUNCTUATION,
					ValidationResultType.WARNING);
		}

		transcheckConfig.setPunctuationCheckExludeContextMatches(properties.isExcludeContextMatches());
		transcheckConfig.setPunctuationCheckExludeExactMatches(properties.isExcludeExactMatches());
		transcheckConfig.setPunctuationCheckDoublePunctuation(properties.isDoublePunctuationCheck());
		// A null map on the properties leaves whatever map the config already holds.
		if (properties.getPunctuationMap() != null) {
			// LinkedHashMap keeps the iteration order of the map it copies, so the punctuation
			// pairs stay in the order the properties list them.
			transcheckConfig.setPunctuationCheckPunctuationMap(
					new LinkedHashMap<String, String>(properties.getPunctuationMap()));
		}
	}

	@Override
	public void populateTranscheckItem(TranscheckTestProperties property, TransCheckConfig transcheckConfig,
			String fileName) {
		PunctuationTranscheckProperties properties = (PunctuationTranscheckProperties) property;

		// Enabled means the config holds any result type for CHECKPUNCTUATION.
		properties.setEnabled(transcheckConfig.getValidationChecks().get(ValidationCheckType.CHECKPUNCTUATION) != null);
		properties.setExcludeContextMatches(transcheckConfig.isPunctuationCheckExludeContextMatches());
		properties.setExcludeExactMatches(transcheckConfig.isPunctuationCheckExludeExactMatches());
		properties.setDoublePunctuationCheck(transcheckConfig.isPunctuationCheckDoublePunctuation());
		// When the config has no map, the properties keep their current map.
		if (transcheckConfig.getPunctuationCheckPunctuationMap() != null) {
			properties.setPunctuationMap(
					new LinkedHashMap<String, String>(transcheckConfig.getPunctuationCheckPunctuationMap()));
		}
	}
}
