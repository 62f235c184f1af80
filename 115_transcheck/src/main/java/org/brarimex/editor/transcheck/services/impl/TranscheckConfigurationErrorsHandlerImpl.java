/*
 * Builds the message that lists locales with missing dictionaries, records transcheck tests to
 * disable on a configuration, and decides whether a transcheck run may go ahead. That decision
 * checks each reported missing-test-data error against the configuration's list of optional
 * errors.
 */
package org.brarimex.editor.transcheck.services.impl;

import java.util.List;
import java.util.StringJoiner;

import org.brarimex.editor.transcheck.services.Messages;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationErrorType;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationErrors;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationErrorsHandler;
import org.brarimex.editor.transcheck.services.config.TranscheckConfiguration;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.foundation.locale.Locale;

public class TranscheckConfigurationErrorsHandlerImpl implements TranscheckConfigurationErrorsHandler {

	protected final static String MISSING_DICTIONARIES_CONTENT_VIEWABLE = Messages.getString(
			"TranscheckConfigurationErrorsHandler.0");
	protected final static String MISSING_DICTIONARY_CONTENT_VIEWABLE = Messages.getString(
			"TranscheckConfigurationErrorsHandler.1");

	/**
	 * Joins the locale codes with ", " and uses the singular message format only when exactly one
	 * locale is given. For example, codes "de" and "fr" become "de, fr" inside the plural message.
	 * An empty list puts an empty string into the plural message.
	 */
	@Override
	public String createMissingDictioraryLanguagesMessage(List<Locale> missingDictionaries) {
		StringJoiner joiner = new StringJoiner(", ");
		for (Locale missingDictionaryLanguage : missingDictionaries) {
			joiner.add(missingDictionaryLanguage.getCode());
		}
		return String.format(
				(missingDictionaries.size() == 1 ? MISSING_DICTIONARY_CONTENT_VIEWABLE
						: MISSING_DICTIONARIES_CONTENT_VIEWABLE),
				joiner.toString());
	}

	@Override
	public <T extends TranscheckTestProperties> void disableTranscheckTest(
			TranscheckConfiguration transcheckConfiguration, Class<T> transcheckTestClass) {
		transcheckConfiguration.addDisableTranscheckTest(transcheckTestClass);
	}

	/**
	 * Returns false at the first missing-data error that is not in the optional list. No errors at
	 * all, or only optional ones, means the run continues.
	 */
	@Override
	public boolean shouldContinueWithTranscheck(TranscheckConfigurationErrors errors,
			TranscheckConfiguration config) {
		boolean canContinueTranscheck = true;

		List<TranscheckConfigurationErrorType> optionalErrors = config.getOptionalErrors();
		for (TranscheckConfigurationErrorType error : errors.getMissingTranscheckTestData()) {
			if (!optionalErrors.contains(error)) {
				canContinueTranscheck = false;
				break;
			}
		}

		return canContinueTranscheck;
	}
}
