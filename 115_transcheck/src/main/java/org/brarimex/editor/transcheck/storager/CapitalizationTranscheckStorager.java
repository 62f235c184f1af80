/*
 * Handles the capitalization check's settings: an enabled flag, two exclusion flags and four
 * mismatch options. Each method looks up the check's properties object on a configuration item by
 * class and copies it to another item, resets it, loads it from a store element or writes it to
 * one. The enabled flag is kept directly under the check's element and the six other flags under a
 * nested "properties" child. loadProperties and storeProperties must use the same keys and
 * nesting. Any new option has to be added to all four methods, or it is lost when settings are
 * copied, reset or saved.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.CapitalizationTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class CapitalizationTranscheckStorager implements TranscheckTestStorager {

	/**
	 * Name returned by getCheckName, which identifies this check.
	 */
	public static final String CAPITALIZATION = "capitalization";
	protected static final String EXCLUDE_CONTEXT_MATCHES = "excludeContextMatches";
	protected static final String EXCLUDE_EXACT_MATCHES = "excludeExactMatches";
	protected static final String ALL_CAPS_MISMATCH = "allCapsMismatch";
	protected static final String FIRST_WORD_CASE_DIFFERENCE = "firstWordCaseDifference";
	protected static final String SOURCE_MISMATCH = "sourceMismatch";
	protected static final String TARGET_MISMATCH = "targetMismatch";

	@Override
	public void copyProperties(TranscheckConfigurationItem sourceItem, TranscheckConfigurationItem targetItem) {

		CapitalizationTranscheckProperties sourceProp = sourceItem
				.getTranscheckTestProperty(CapitalizationTranscheckProperties.class);

		CapitalizationTranscheckProperties targetProp = targetItem
				.getTranscheckTestProperty(CapitalizationTranscheckProperties.class);

		targetProp.setEnabled(sourceProp.isEnabled());

		targetProp.setExcludeContextMatches(sourceProp.isExcludeContextMatches());

		targetProp.setExcludeExactMatches(sourceProp.isExcludeExactMatches());

		targetProp.setAllCapsMismatch(sourceProp.isAllCapsMismatch());

		targetProp.setFirstWordCaseDifference(sourceProp.isFirstWordCaseDifference());

		targetProp.setSourceMismatch(sourceProp.isSourceMismatch());

		targetProp.setTargetMismatch(sourceProp.isTargetMismatch());
	}

	@Override
	public void createFactoryProperties(TranscheckConfigurationItem item) {

		CapitalizationTranscheckProperties prop = item
				.getTranscheckTestProperty(CapitalizationTranscheckProperties.class);

		prop.setExcludeContextMatches(false);

		prop.setExcludeExactMatches(false);

		prop.setAllCapsMismatch(false);

		prop.setFirstWordCaseDifference(false);

		prop.setTargetMismatch(false);

		prop.setSourceMismatch(false);

		// Unlike the blacklist and copied-source checks, this one is enabled by default, while all
		// its sub-options start off.
		prop.setEnabled(true);

		// Fresh defaults are marked as not modified.
		prop.setModified(false);
	}

	@Override
	public String getCheckName() {
		return CAPITALIZATION;
	}

	@Override
	public void loadProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
			ElementReference tcElement) {

		CapitalizationTranscheckProperties prop = item
				.getTranscheckTestProperty(CapitalizationTranscheckProperties.class);

		// Each read falls back to the value already held in memory, so keys missing from the store
		// keep their previous or default values.
		Boolean enabled = store.getBooleanProperty(tcElement, "enabled", prop.isEnabled());
		prop.setEnabled(enabled);

		// The six option flags are read from the nested "properties" child, not from the check's
		// own element.
		ElementReference propertiesElement = store.getElement(tcElement, "properties");

		Boolean excludeContext = store.getBooleanProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
				prop.isExcludeContextMatches());
		prop.setExcludeContextMatches(excludeContext);

		Boolean excludeExact = store.getBooleanProperty(propertiesElement, EXCLUDE_EXACT_MATCHES,
				prop.isExcludeExactMatches());
		prop.setExcludeExactMatches(excludeExact);

		Boolean allCapsMismatch = store.getBooleanProperty(propertiesElement, ALL_CAPS_MISMATCH,
				prop.isAllCapsMismatch());
		prop.setAllCapsMismatch(allCapsMismatch);

		Boolean firstWord = store.getBooleanProperty(propertiesElement, FIRST_WORD_CASE_DIFFERENCE,
				prop.isFirstWordCaseDifference());
		prop.setFirstWordCaseDifference(firstWord);

		Boolean sourceMismatch = store.getBooleanProperty(propertiesElement, SOURCE_MISMATCH, prop.isSourceMismatch());
		prop.setSourceMismatch(sourceMismatch);

		Boolean targetMismatch = store.getBooleanProperty(propertiesElement, TARGET_MISMATCH, prop.isTargetMismatch());
		prop.setTargetMismatch(targetMismatch);

	}

	@Override
	public void storeProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
			ElementReference tcElement) {

		CapitalizationTranscheckProperties prop = item
				.getTranscheckTestProperty(CapitalizationTranscheckProperties.class);

		store.addProperty(tcElement, "enabled", Boolean.toString(prop.isEnabled()));

		// The returned reference is the parent for all six option flags written below.
		ElementReference propertiesElement = store.addProperty(tcElement, "properties", null);

		store.addProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES, Boolean.toString(prop.isExcludeContextMatches()));

		store.addProperty(propertiesElement, EXCLUDE_EXACT_MATCHES, Boolean.toString(prop.isExcludeExactMatches()));

		store.addProperty(propertiesElement, ALL_CAPS_MISMATCH, Boolean.toString(prop.isAllCapsMismatch()));

		// Booleans are written as the text "true" or "false", which getBooleanProperty reads back
		// on load.
		store.addProperty(propertiesElement, FIRST_WORD_CASE_DIFFERENCE,
				Boolean.toString(prop.isFirstWordCaseDifference()));

		store.addProperty(propertiesElement, SOURCE_MISMATCH, Boolean.toString(prop.isSourceMismatch()));

		store.addProperty(propertiesElement, TARGET_MISMATCH, Boolean.toString(prop.isTargetMismatch()));

	}

}
