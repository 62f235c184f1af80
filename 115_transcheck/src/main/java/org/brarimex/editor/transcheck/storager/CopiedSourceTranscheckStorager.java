/*
 * Handles the settings of the check for source text copied into the target: an enabled flag, three
 * exclusion flags and a regular expression that describes copied tokens. Each method looks up the
 * check's properties object on a configuration item by class, then copies it to another item,
 * resets it, loads it from a store element or writes it to one. Flags and the expression sit under
 * a nested "properties" child, while "enabled" sits directly under the check's element.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.CopiedSourceTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class CopiedSourceTranscheckStorager implements TranscheckTestStorager {

	/**
	 * Matches runs of one or more uppercase letters, digits or the listed punctuation; for example
	 * "ABC-12" matches as a whole, while "abc" does not match at all.
	 */
	protected static final String DEFAULT_REGEXP = "[-+_/\\[\\]()#:;.A-Z0-9]+";
	protected static final String EXCLUDE_CONTEXT_MATCHES = "excludeContextMatches";
	protected static final String EXCLUDE_EXACT_MATCHES = "excludeExactMatches";
	protected static final String EXCLUDE_TOKENS = "excludeTokens";
	protected static final String SOURCE_COPIED_REGEXP = "sourceCopiedRegexp";

	/**
	 * Name returned by getCheckName, which identifies this check.
	 */
	public static final String SOURCE_COPIED_TO_TARGET = "sourceCopiedToTarget";

	@Override
	public void copyProperties(TranscheckConfigurationItem sourceItem, TranscheckConfigurationItem targetItem) {

		CopiedSourceTranscheckProperties sourceProp = sourceItem
				.getTranscheckTestProperty(CopiedSourceTranscheckProperties.class);

		CopiedSourceTranscheckProperties targetProp = targetItem
				.getTranscheckTestProperty(CopiedSourceTranscheckProperties.class);

		targetProp.setEnabled(sourceProp.isEnabled());

		targetProp.setExcludeContextMatches(sourceProp.isExcludeContextMatches());

		targetProp.setExcludeExactMatches(sourceProp.isExcludeExactMatches());

		targetProp.setExcludeTokens(sourceProp.isExcludeTokens());

		targetProp.setCopiedSourceTokenRegexp(sourceProp.getCopiedSourceTokenRegexp());
	}

	@Override
	public void createFactoryProperties(TranscheckConfigurationItem item) {

		CopiedSourceTranscheckProperties prop = item
				.getTranscheckTestProperty(CopiedSourceTranscheckProperties.class);

		prop.setExcludeContextMatches(false);

		prop.setExcludeExactMatches(false);

		prop.setExcludeTokens(false);

		// The factory default puts the built-in expression in place, so it is the fallback for a
		// later load.
		prop.setCopiedSourceTokenRegexp(DEFAULT_REGEXP);

		prop.setEnabled(false);

		// Fresh defaults are marked as not modified.
		prop.setModified(false);
	}

	@Override
	public String getCheckName() {
		return SOURCE_COPIED_TO_TARGET;
	}

	@Override
	public void loadProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
			ElementReference tcElement) {

		CopiedSourceTranscheckProperties prop = item
				.getTranscheckTestProperty(CopiedSourceTranscheckProperties.class);

		// Boolean reads fall back to the current in-memory value when the key is absent.
		Boolean enabled = store.getBooleanProperty(tcElement, "enabled", prop.isEnabled());
		prop.setEnabled(enabled);

		ElementReference propertiesElement = store.getElement(tcElement, "properties");

		Boolean excludeContext = store.getBooleanProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
				prop.isExcludeContextMatches());
		prop.setExcludeContextMatches(excludeContext);

		Boolean excludeExact = store.getBooleanProperty(propertiesElement, EXCLUDE_EXACT_MATCHES,
				prop.isExcludeExactMatches());
		prop.setExcludeExactMatches(excludeExact);

		Boolean excludeTokens = store.getBooleanProperty(propertiesElement, EXCLUDE_TOKENS, prop.isExcludeTokens());
		prop.setExcludeTokens(excludeTokens);

		// The expression is read as plain text, not as a boolean, so it needs its own fallback
		// below.
		String sourceCopiedRegexp = store.getProperty(propertiesElement, SOURCE_COPIED_REGEXP);
		// A missing or empty stored value keeps the current expression. So if an empty string was
		// saved, the next load gives back the previous or default expression rather than an empty
		// one.
		sourceCopiedRegexp = StringUtils.isEmpty(sourceCopiedRegexp) ? prop.getCopiedSourceTokenRegexp()
				: sourceCopiedRegexp;
		prop.setCopiedSourceTokenRegexp(sourceCopiedRegexp);

	}

	@Override
	public void storeProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
			ElementReference tcElement) {

		CopiedSourceTranscheckProperties prop = item
				.getTranscheckTestProperty(CopiedSourceTranscheckProperties.class);

		store.addProperty(tcElement, "enabled", Boolean.toString(prop.isEnabled()));

		ElementReference propertiesElement = store.addProperty(tcElement, "properties", null);

		store.addProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES, Boolean.toString(prop.isExcludeContextMatches()));

		store.addProperty(propertiesElement, EXCLUDE_EXACT_MATCHES, Boolean.toString(prop.isExcludeExactMatches()));

		store.addProperty(propertiesElement, EXCLUDE_TOKENS, Boolean.toString(prop.isExcludeTokens()));

		// The expression is written as it is, without the Boolean.toString conversion used for the
		// flags.
		store.addProperty(propertiesElement, SOURCE_COPIED_REGEXP, prop.getCopiedSourceTokenRegexp());

	}

}
