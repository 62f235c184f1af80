/*
 * Scans a transcheck configuration for settings that leave tests unable to run or data that no
 * enabled test uses, and collects each problem as an error type. getMissingTranscheckData first
 * requires at least one test that is enabled and not listed as disabled; if there is none, it
 * reports NO_TESTS_ENABLED and runs nothing else. Otherwise the spellcheck, glossary, blacklist
 * and mistranslation checks run in turn, each adding its own error types to the shared result. The
 * spellcheck and transcheck services arrive through the protected add and remove methods and are
 * read and written under the instance lock.
 */
package org.brarimex.editor.transcheck.services.impl;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.model.GridItem;
import org.brarimex.editor.spellcheck.services.SpellcheckService;
import org.brarimex.editor.spellcheck.services.item.SpellcheckOptionsConfigurationItem;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationChecker;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationErrorType;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationErrors;
import org.brarimex.editor.transcheck.services.TranscheckService;
import org.brarimex.editor.transcheck.services.config.TranscheckConfiguration;
import org.brarimex.editor.transcheck.services.config.properties.BlacklistTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.MistranslatedTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.SpellingTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TerminologyTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.foundation.locale.Locale;

public class TranscheckConfigurationCheckerImpl implements TranscheckConfigurationChecker {

	private SpellcheckService _spellcheckService;

	private TranscheckService _transcheckService;

	/**
	 * Always returns a new errors object, which can hold several error types at once. The
	 * transcheck service must be set before this is called, because the spellcheck, glossary and
	 * blacklist checks call it.
	 */
	@Override
	public TranscheckConfigurationErrors getMissingTranscheckData(TranscheckConfiguration config) {
		TranscheckConfigurationErrors errors = new TranscheckConfigurationErrors();
		
		
		if( isAnyTestEnabled(config)) {
		
			checkSpellcheckTestData(config, errors);
		
			checkGlossaryTestData(config, errors);
		
			checkBlacklistTestData(config, errors);
			
			checkMistranslationTestData(config, errors);
		} else {
			errors.addMissingTranscheckTestData(TranscheckConfigurationErrorType.NO_TESTS_ENABLED);
		}
		
		return errors;
	}
		
		/**
		 * Reports only blacklists that are attached while the blacklist test is off;
		 * CollectionUtils.isNotEmpty treats a null list as empty, so null reports nothing.
		 */
		private void checkBlacklistTestData(TranscheckConfiguration config,TranscheckConfigurationErrors errors) {
			List<GridItem> blacklists = config.getBlacklists();
			boolean blacklistTestEnabled = getTranscheckService().isTranscheckTestEnabled(config, BlacklistTranscheckProperties.class);
			if (CollectionUtils.isNotEmpty(blacklists) && !blacklistTestEnabled) {
				errors.addMissingTranscheckTestData(TranscheckConfigurationErrorType.BLACKLIST_CHECK_NOT_ENABLED);
			}
		}

		/**
		 * Mirrors the blacklist check for glossaries and the terminology test.
		 */
		private void checkGlossaryTestData(TranscheckConfiguration config, TranscheckConfigurationErrors errors) {
			List<GridItem> glossaries = config.getGlossaries();
			boolean glossaryTestEnabled = getTranscheckService().isTranscheckTestEnabled(config, TerminologyTranscheckProperties.class);
			SpellingTranscheckProperties spellingProperties = config.getTranscheckItem().getTranscheckTestProperty(SpellingTranscheckProperties.class);
			spellingProperties.getSpellcheckIgnoreConfiguration();
			if (CollectionUtils.isNotEmpty(glossaries) && !glossaryTestEnabled) {
				errors.addMissingTranscheckTestData(TranscheckConfigurationErrorType.TERMINOLOGY_CHECK_NOT_ENABLED);
			}
		}
		
		/**
		 * Uses the properties' own enabled flag rather than the transcheck service.
		 */
		private void checkMistranslationTestData(TranscheckConfiguration config, TranscheckConfigurationErrors errors) {
			MistranslatedTranscheckProperties mistanslationProperties = config.getTranscheckItem().getTranscheckTestProperty(MistranslatedTranscheckProperties.class);
			
			if (mistanslationProperties.isEnabled()) {
				String mistranslationFilePath = mistanslationProperties.getRuleFilePath();
				// A path that StringUtils.isNotEmpty rejects is not reported; only a given path
				// with no file behind it adds an error.
				if (StringUtils.isNotEmpty(mistranslationFilePath)) {
					File mistranslationFile = new File(mistranslationFilePath);
					// java.io.File resolves a relative path against the process's working
					// directory.
					if ( ! mistranslationFile.exists() ) {
						errors.addMissingTranscheckTestData(TranscheckConfigurationErrorType.MISTRANSLATION_FILE_DOES_NOT_EXIST);
					}
				}
			}
		}

		/**
		 * With the spelling test on, this has two outcomes: project spellcheck off gives
		 * SPELLCHECK_NOT_ENABLED, and spellcheck on with dictionaries missing gives
		 * MISSING_SPELLCHECK_DICTIONARIES. In the second case the missing locales are also stored
		 * on the errors object.
		 */
		private void checkSpellcheckTestData(TranscheckConfiguration config, TranscheckConfigurationErrors errors) {
			if (getTranscheckService().isTranscheckTestEnabled(config, SpellingTranscheckProperties.class)) {
				MlProject mlProject = config.getMlProject();
				SpellcheckOptionsConfigurationItem spellcheckOptionsConfigurationItem = mlProject.getProjectConfigurationItem(SpellcheckOptionsConfigurationItem.class);
				if (spellcheckOptionsConfigurationItem.isEnabled()) {
					List<Locale> missingDictionaryLanguages = getSpellcheckService().detectMissingDictionaryLocales(mlProject);
					if ( ! missingDictionaryLanguages.isEmpty() ) {
						errors.addMissingTranscheckTestData(TranscheckConfigurationErrorType.MISSING_SPELLCHECK_DICTIONARIES);
						errors.setMissingSpellcheckDictionaries(missingDictionaryLanguages);
					}
				} else {
					errors.addMissingTranscheckTestData(TranscheckConfigurationErrorType.SPELLCHECK_NOT_ENABLED);
				}
					
			}
		}
		
		/**
		 * The getters and setters synchronize on this instance, so a service set or cleared on
		 * another thread is visible to the checks.
		 */
		private synchronized SpellcheckService getSpellcheckService() {
			return _spellcheckService;
		}
		
		private synchronized TranscheckService getTranscheckService() {
			return _transcheckService;
		}
		/**
		 * Stops at the first entry that is enabled and whose class is not in the config's disabled
		 * set. For example, if only spelling is enabled but SpellingTranscheckProperties.class is
		 * in the disabled set, the result is false.
		 */
		private boolean isAnyTestEnabled(TranscheckConfiguration config) {
			boolean someTestEnabled = false;
			
			Set<Map.Entry<Class<? extends TranscheckTestProperties>, TranscheckTestProperties>> transcheckPropertiesEntries = config.getTranscheckItem().getAllTranscheckProperties().entrySet();
			
			for (Map.Entry<Class<? extends TranscheckTestProperties>, TranscheckTestProperties> transcheckPropertiesEntry : transcheckPropertiesEntries) {
				if (transcheckPropertiesEntry.getValue().isEnabled() && !config.getDisableTranscheckTests().contains(transcheckPropertiesEntry.getKey())) {
					someTestEnabled = true;
					break;
				}
			}
			
			return someTestEnabled;
		}

		private synchronized void setSpellcheckService(SpellcheckService service) {
			_spellcheckService = service;
		}

		private synchronized void setTranscheckService(TranscheckService transcheckService) {
			_transcheckService = transcheckService;
		}

		/**
		 * Sets the spellcheck service.
		 * 
		 * @param service spellcheck service object
		 */
		protected void addSpellcheckService(SpellcheckService service) {
			setSpellcheckService(service);
		}
		
		protected void addTranscheckService(TranscheckService transcheckService) {
			setTranscheckService(transcheckService);
		}

		/**
		 * Clears the spellcheck service if it is the one currently set.
		 * 
		 * @param service spellcheck service object
		 */
		protected void removeSpellcheckService(SpellcheckService service) {
			// Clears the field only when the argument equals the current service, so removing an
			// older service after a replacement keeps the new one. The argument must not be null,
			// because equals is called on it.
			if (service.equals(getSpellcheckService())) {
				setSpellcheckService(null);
			}
		}
		
		protected void removeTranscheckService(TranscheckService transcheckService) {
			// Same rule as the spellcheck removal: only the currently held transcheck service is
			// cleared.
			if (transcheckService.equals(getTranscheckService())) {
				setTranscheckService(null);
			}
		}
}
