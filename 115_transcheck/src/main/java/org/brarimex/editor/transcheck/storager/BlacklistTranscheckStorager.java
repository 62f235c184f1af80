/*
 * Handles the blacklist check's settings: an enabled flag and two exclusion flags. Each method
 * looks up the check's properties object on a configuration item by its class, then either copies
 * the values to another item, resets them to factory defaults, reads them from a store element, or
 * writes them to one. Loading and storing use one layout: "enabled" sits directly under the
 * check's element, and both flags sit under a nested "properties" child. The key names and the
 * nesting must stay the same in both methods, or stored values will not be found on load.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.BlacklistTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class BlacklistTranscheckStorager implements TranscheckTestStorager {

	/**
	 * Name returned by getCheckName, which identifies this check.
	 */
	public static final String BLACKLIST = "blacklist";
	protected static final String EXCLUDE_CONTEXT_MATCHES = "excludeContextMatches";
	protected static final String EXCLUDE_EXACT_MATCHES = "excludeExactMatches";

	@Override
	public void copyProperties(TranscheckConfigurationItem sourceItem, TranscheckConfigurationItem targetItem) {

		BlacklistTranscheckProperties sourceProp = sourceItem
				.getTranscheckTestProperty(BlacklistTranscheckProperties.class);

		BlacklistTranscheckProperties targetProp = targetItem
				.getTranscheckTestProperty(BlacklistTranscheckProperties.class);

		targetProp.setEnabled(sourceProp.isEnabled());

		targetProp.setExcludeContextMatches(sourceProp.isExcludeContextMatches());

		targetProp.setExcludeExactMatches(sourceProp.isExcludeExactMatches());
	}

	@Override
	public void createFactoryProperties(TranscheckConfigurationItem item) {

		BlacklistTranscheckProperties prop = item
				.getTranscheckTestProperty(BlacklistTranscheckProperties.class);

		prop.setExcludeContextMatches(false);

		prop.setExcludeExactMatches(false);

		// Every flag, including enabled, starts off for this check.
		prop.setEnabled(false);

		// Fresh defaults are marked as not modified.
		prop.setModified(false);
	}

	@Override
	public String getCheckName() {
		return BLACKLIST;
	}

	@Override
	public void loadProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
			ElementReference tcElement) {

		BlacklistTranscheckProperties prop = item
				.getTranscheckTestProperty(BlacklistTranscheckProperties.class);

		// The value already in memory is the fallback when the store has no entry, so a missing
		// key leaves the factory default in place.
		Boolean enabled = store.getBooleanProperty(tcElement, "enabled", prop.isEnabled());
		prop.setEnabled(enabled);

		ElementReference propertiesElement = store.getElement(tcElement, "properties");

		Boolean excludeContext = store.getBooleanProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
				prop.isExcludeContextMatches());
		prop.setExcludeContextMatches(excludeContext);

		Boolean excludeExact = store.getBooleanProperty(propertiesElement, EXCLUDE_EXACT_MATCHES,
				prop.isExcludeExactMatches());
		prop.setExcludeExactMatches(excludeExact);
	}

	@Override
	public void storeProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
			ElementReference tcElement) {

		BlacklistTranscheckProperties prop = item
				.getTranscheckTestProperty(BlacklistTranscheckProperties.class);

		store.addProperty(tcElement, "enabled", Boolean.toString(prop.isEnabled()));

		// The reference returned for the nested "properties" element is the parent under which
		// both flags are written.
		ElementReference propertiesElement = store.addProperty(tcElement, "properties", null);

		store.addProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES, Boolean.toString(prop.isExcludeContextMatches()));

		store.addProperty(propertiesElement, EXCLUDE_EXACT_MATCHES, Boolean.toString(prop.isExcludeExactMatches()));

	}

}
