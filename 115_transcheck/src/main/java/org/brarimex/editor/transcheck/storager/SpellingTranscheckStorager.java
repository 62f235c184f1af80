/*
 * Keeps the spelling check's settings in a SpellingTranscheckProperties object taken from a
 * TranscheckConfigurationItem: the enabled flag plus ten boolean options. storeProperties writes
 * "enabled" directly under the check's element and the ten options under a child element named
 * "properties". loadProperties reads that same layout back, key by key. createFactoryProperties
 * fills in the defaults, and copyProperties moves all eleven values from one item to another. The
 * four methods handle the same eleven fields, so an option added to the properties class must be
 * handled in each of them.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.SpellingTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class SpellingTranscheckStorager implements TranscheckTestStorager {

	/**
	 * Keys of the option values under the "properties" child element. The same constant is used by
	 * storeProperties and loadProperties, so changing a string changes which stored key both of
	 * them use.
	 */
	protected static final String EXCLUDE_CONTEXT_MATCHES = "excludeContextMatches"; //$NON-NLS-1$
	protected static final String EXCLUDE_EXACT_MATCHES = "excludeExactMatches"; //$NON-NLS-1$
	protected static final String IGNORE_EXACT_TERM_MATCHES = "ignoreExactTermMatches"; //$NON-NLS-1$
	protected static final String IGNORE_FUZZY_TERM_MATCHES = "ignoreFuzzyTermMatches"; //$NON-NLS-1$
	protected static final String IGNORE_UNTRANSLATABLE_WORDS = "ignoreUntranslatableWords"; //$NON-NLS-1$
	protected static final String IGNORE_UPPERCASE_WORDS = "ignoreUppercaseWords"; //$NON-NLS-1$
	protected static final String IGNORE_NUMBER_WORDS = "ignoreNumberWords"; //$NON-NLS-1$
	protected static final String IGNORE_URLS = "ignoreUrls"; //$NON-NLS-1$
	protected static final String IGNORE_EMAILS = "ignoreEmails"; //$NON-NLS-1$
	protected static final String IGNORE_FILE_PATHS = "ignoreFilePaths"; //$NON-NLS-1$

	/**
	 * Public check name returned by getCheckName.
	 */
	public static final String SPELLING = "spelling";

	@Override
	public void copyProperties(TranscheckConfigurationItem sourceItem, TranscheckConfigurationItem targetItem) {
		SpellingTranscheckProperties sourceProp = sourceItem
				.getTranscheckTestProperty(SpellingTranscheckProperties.class);
		SpellingTranscheckProperties targetProp = targetItem
				.getTranscheckTestProperty(SpellingTranscheckProperties.class);

		// Each setter copies exactly one field from source to target. An option that is missing
		// here is simply not copied, and nothing reports it.
		targetProp.setEnabled(sourceProp.isEnabled());
		targetProp.setExcludeContextMatches(sourceProp.isExcludeContextMatches());
		targetProp.setExcludeExactMatches(sourceProp.isExcludeExactMatches());
		targetProp.setIgnoreExactTermMatches(sourceProp.isIgnoreExactTermMatches());
		targetProp.setIgnoreFuzzyTermMatches(sourceProp.isIgnoreFuzzyTermMatches());
		targetProp.setIgnoreUntranslatableWords(sourceProp.isIgnoreUntranslatableWords());
		targetProp.setIgnoreUppercaseWords(sourceProp.isIgnoreUppercaseWords());
		targetProp.setIgnoreNumberWords(sourceProp.isIgnoreNumberWords());
		targetProp.setIgnoreUrls(sourceProp.isIgnoreUrls());
		targetProp.setIgnoreEmails(sourceProp.isIgnoreEmails());
		targetProp.setIgnoreFilePaths(sourceProp.isIgnoreFilePaths());
	}

	@Override
	public void createFactoryProperties(TranscheckConfigurationItem item) {
		SpellingTranscheckProperties prop = item
				.getTranscheckTestProperty(SpellingTranscheckProperties.class);
		// Factory defaults: both match exclusions are off. Exact term matches, uppercase words,
		// number words, URLs, emails and file paths are ignored. Fuzzy term matches and
		// untranslatable words are still checked.
		prop.setExcludeContextMatches(false);
		prop.setExcludeExactMatches(false);
		prop.setIgnoreExactTermMatches(true);
		prop.setIgnoreFuzzyTermMatches(false);
		prop.setIgnoreUntranslatableWords(false);
		prop.setIgnoreUppercaseWords(true);
		prop.setIgnoreNumberWords(true);
		prop.setIgnoreUrls(true);
		prop.setIgnoreEmails(true);
		prop.setIgnoreFilePaths(true);
		prop.setEnabled(true);
		// setModified(false) is called after all the setters, so the item leaves this method
		// marked as not modified with these defaults in place.
		prop.setModified(false);
	}

	@Override
	public String getCheckName() {
		return SPELLING;
	}

	@Override
	public void loadProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
			ElementReference tcElement) {
		SpellingTranscheckProperties prop = item
				.getTranscheckTestProperty(SpellingTranscheckProperties.class);
		// Every read passes the property's current value as the third argument, which is the value
		// to use when the store has nothing for the key. For example, after
		// createFactoryProperties, a store without "ignoreUrls" leaves ignoreUrls at true.
		Boolean enabled = store.getBooleanProperty(tcElement, "enabled", prop.isEnabled());
		prop.setEnabled(enabled);
		// "enabled" is read from tcElement itself and the options from its "properties" child,
		// matching the layout storeProperties writes.
		ElementReference propertiesElement = store.getElement(tcElement, "properties");
		Boolean excludeContext = store.getBooleanProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
				prop.isExcludeContextMatches());
		prop.setExcludeContextMatches(excludeContext);
		Boolean excludeExact = store.getBooleanProperty(propertiesElement, EXCLUDE_EXACT_MATCHES,
				prop.isExcludeExactMatches());
		prop.setExcludeExactMatches(excludeExact);
		Boolean ignoreExactMatches = store.getBooleanProperty(propertiesElement, IGNORE_EXACT_TERM_MATCHES,
				prop.isIgnoreExactTermMatches());
		prop.setIgnoreExactTermMatches(ignoreExactMatches);
		Boolean ignoreFuzzyMatches = store.getBooleanProperty(propertiesElement, IGNORE_FUZZY_TERM_MATCHES,
				prop.isIgnoreFuzzyTermMatches());
		prop.setIgnoreFuzzyTermMatches(ignoreFuzzyMatches);
		Boolean ignoreUntranslatableWords = store.getBooleanProperty(propertiesElement, IGNORE_UNTRANSLATABLE_WORDS,
				prop.isIgnoreUntranslatableWords());
		prop.setIgnoreUntranslatableWords(ignoreUntranslatableWords);
		Boolean ignoreUppercaseWords = store.getBooleanProperty(propertiesElement, IGNORE_UPPERCASE_WORDS,
				prop.isIgnoreUppercaseWords());
		prop.setIgnoreUppercaseWords(ignoreUppercaseWords);
		Boolean ignoreNumberWords = store.getBooleanProperty(propertiesElement, IGNORE_NUMBER_WORDS,
				prop.isIgnoreNumberWords());
		prop.setIgnoreNumberWords(ignoreNumberWords);
		Boolean ignoreUrls = store.getBooleanProperty(propertiesElement, IGNORE_URLS, prop.isIgnoreUrls());
		prop.setIgnoreUrls(ignoreUrls);
		Boolean ignoreEmails = store.getBooleanProperty(propertiesElement, IGNORE_EMAILS, prop.isIgnoreEmails());
		prop.setIgnoreEmails(ignoreEmails);
		Boolean ignoreFilePaths = store.getBooleanProperty(propertiesElement, IGNORE_FILE_PATHS,
				prop.isIgnoreFilePaths());
		prop.setIgnoreFilePaths(ignoreFilePaths);
	}

	@Override
	public void storeProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
			ElementReference tcElement) {
		SpellingTranscheckProperties prop = item
				.getTranscheckTestProperty(SpellingTranscheckProperties.class);
		// Booleans are stored as the strings "true" and "false" through Boolean.toString.
		store.addProperty(tcElement, "enabled", Boolean.toString(prop.isEnabled()));
		// The "properties" entry is added with a null value. The reference it returns becomes the
		// parent of all ten option keys below.
		ElementReference propertiesElement = store.addProperty(tcElement, "properties", null);
		store.addProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
				Boolean.toString(prop.isExcludeContextMatches()));
		store.addProperty(propertiesElement, EXCLUDE_EXACT_MATCHES, Boolean.toString(prop.isExcludeExactMatches()));
		store.addProperty(propertiesElement, IGNORE_EXACT_TERM_MATCHES,
				Boolean.toString(prop.isIgnoreExactTermMatches()));
		store.addProperty(propertiesElement, IGNORE_FUZZY_TERM_MATCHES,
				Boolean.toString(prop.isIgnoreFuzzyTermMatches()));
		store.addProperty(propertiesElement, IGNORE_UNTRANSLATABLE_WORDS,
				Boolean.toString(prop.isIgnoreUntranslatableWords()));
		store.addProperty(propertiesElement, IGNORE_UPPERCASE_WORDS, Boolean.toString(prop.isIgnoreUppercaseWords()));
		store.addProperty(propertiesElement, IGNORE_NUMBER_WORDS, Boolean.toString(prop.isIgnoreNumberWords()));
		store.addProperty(propertiesElement, IGNORE_URLS, Boolean.toString(prop.isIgnoreUrls()));
		store.addProperty(propertiesElement, IGNORE_EMAILS, Boolean.toString(prop.isIgnoreEmails()));
		store.addProperty(propertiesElement, IGNORE_FILE_PATHS, Boolean.toString(prop.isIgnoreFilePaths()));
	}
}
