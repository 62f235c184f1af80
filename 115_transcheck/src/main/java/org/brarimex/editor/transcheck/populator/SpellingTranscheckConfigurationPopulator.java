/*
 * Transfers the spelling check settings between the properties and the engine config.
 * populateTransCheckConfig adds CHECKSPELLING as a warning when the check is enabled and copies
 * five flags. populateTranscheckItem reads the same five flags back and sets enabled from whether
 * the key is present in the validation checks map. Both methods cast the properties argument and
 * throw ClassCastException for any other type.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.SpellingTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

/**
 * Copies the spelling check settings the config holds between the properties and the config. The
 * word kinds the spell checker skips (upper case, numbers, URLs, e-mails, paths) travel with the
 * spell checker's own ignore configuration, not here.
 */
public class SpellingTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {

	@Override
	public void populateTransCheckConfig(TransCheckConfig transcheckConfig, TranscheckTestProperties property) {
		SpellingTranscheckProperties properties = (SpellingTranscheckProperties) property;

		// Disabling only skips this put: an existing CHECKSPELLING entry is not removed, and the
		// five flags below are copied either way.
		if (properties.isEnabled()) {
			transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKSPELLING, ValidationResultType.WARNING);
		}

		transcheckConfig.setSpellingCheckExludeContextMatches(properties.isExcludeContextMatches());
		transcheckConfig.setSpellingCheckExludeExactMatches(properties.isExcludeExactMatches());
		transcheckConfig.setSpellingCheckIgnoreExactTermMatches(properties.isIgnoreExactTermMatches());
		transcheckConfig.setSpellingCheckIgnoreFuzzyTermMatches(properties.isIgnoreFuzzyTermMatches());
		transcheckConfig.setSpellingCheckIgnoreUntranslatableWords(properties.isIgnoreUntranslatableWords());
	}

	@Override
	public void populateTranscheckItem(TranscheckTestProperties property, TransCheckConfig transcheckConfig,
			String fileName) {
		SpellingTranscheckProperties properties = (SpellingTranscheckProperties) property;

		// A stored entry with any result type, not only WARNING, reads back as enabled; a null
		// value reads as disabled.
		properties.setEnabled(transcheckConfig.getValidationChecks().get(ValidationCheckType.CHECKSPELLING) != null);
		properties.setExcludeContextMatches(transcheckConfig.isSpellingCheckExludeContextMatches());
		properties.setExcludeExactMatches(transcheckConfig.isSpellingCheckExludeExactMatches());
		properties.setIgnoreExactTermMatches(transcheckConfig.isSpellingCheckIgnoreExactTermMatches());
		properties.setIgnoreFuzzyTermMatches(transcheckConfig.isSpellingCheckIgnoreFuzzyTermMatches());
		properties.setIgnoreUntranslatableWords(transcheckConfig.isSpellingCheckIgnoreUntranslatableWords());
	}
}
