/*
 * Maps the smart-punctuation check's three settings (enabled and the two exclude flags) between a
 * TranscheckConfigurationItem and the configuration store. It also supplies factory defaults and
 * copies the settings between items. Each method gets the SmartPunctuationTranscheckProperties
 * object from the item by its class and changes it in place. "enabled" is stored on the check
 * element and the two flags under its "properties" child. When loading, the values already held in
 * the properties object serve as fallbacks.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.SmartPunctuationTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class SmartPunctuationTranscheckStorager implements TranscheckTestStorager {

    protected static final String EXCLUDE_CONTEXT_MATCHES = "excludeContextMatches";
    protected static final String EXCLUDE_EXACT_MATCHES = "excludeExactMatches";
    /**
     * Name of this check, returned by getCheckName.
     */
    public static final String SMART_PUNCTUATION = "smartPunctuation";

    @Override
    public void copyProperties(TranscheckConfigurationItem sourceItem,
            TranscheckConfigurationItem targetItem) {

        // Copies enabled and both exclude flags; the target's modified flag is left as it was.
        SmartPunctuationTranscheckProperties sourceProp = sourceItem
                .getTranscheckTestProperty(SmartPunctuationTranscheckProperties.class);
        SmartPunctuationTranscheckProperties targetProp = targetItem
                .getTranscheckTestProperty(SmartPunctuationTranscheckProperties.class);

        targetProp.setEnabled(sourceProp.isEnabled());
        targetProp.setExcludeContextMatches(sourceProp
                .isExcludeContextMatches());
        targetProp.setExcludeExactMatches(sourceProp.isExcludeExactMatches());
    }

    @Override
    public void createFactoryProperties(TranscheckConfigurationItem item) {
        // Defaults turn every setting off and clear the modified flag.
        SmartPunctuationTranscheckProperties prop = item
                .getTranscheckTestProperty(SmartPunctuationTranscheckProperties.class);
        prop.setExcludeContextMatches(false);
        prop.setExcludeExactMatches(false);
        prop.setEnabled(false);
        prop.setModified(false);
    }

    @Override
    public String getCheckName() {
        return SMART_PUNCTUATION;
    }

    @Override
    public void loadProperties(TranscheckConfigurationItem item,
            ConfigurationStoreService store, ElementReference tcElement) {
        SmartPunctuationTranscheckProperties prop = item
                .getTranscheckTestProperty(SmartPunctuationTranscheckProperties.class);

        // Each lookup falls back to the value currently in the properties object, so an entry
        // missing from the store leaves that setting unchanged.
        Boolean enabled = store.getBooleanProperty(tcElement,
                "enabled", prop.isEnabled());
        prop.setEnabled(enabled);

        // The exclude flags are read from the "properties" child, the element storeProperties
        // creates under the check element.
        ElementReference propertiesElement = store.getElement(tcElement,
                "properties");

        Boolean excludeContext = store.getBooleanProperty(propertiesElement,
                EXCLUDE_CONTEXT_MATCHES, prop.isExcludeContextMatches());
        prop.setExcludeContextMatches(excludeContext);
        Boolean excludeExact = store.getBooleanProperty(propertiesElement,
                EXCLUDE_EXACT_MATCHES, prop.isExcludeExactMatches());
        prop.setExcludeExactMatches(excludeExact);
    }

    @Override
    public void storeProperties(TranscheckConfigurationItem item,
            ConfigurationStoreService store, ElementReference tcElement) {
        SmartPunctuationTranscheckProperties prop = item
                .getTranscheckTestProperty(SmartPunctuationTranscheckProperties.class);
        // Writes the same layout loadProperties reads; booleans are stored as "true"/"false".
        store.addProperty(tcElement, "enabled",
                Boolean.toString(prop.isEnabled()));
        // The null-valued "properties" entry acts as the container, and its returned reference is
        // the parent for both flags.
        ElementReference propertiesElement = store.addProperty(tcElement,
                "properties", null);

        store.addProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
                Boolean.toString(prop.isExcludeContextMatches()));
        store.addProperty(propertiesElement, EXCLUDE_EXACT_MATCHES,
                Boolean.toString(prop.isExcludeExactMatches()));
    }
}
