/*
 * Reads, writes, copies and resets the settings of the unconfirmed check, held in an
 * UnconfirmedTranscheckProperties object taken from the item. In the store, "enabled" sits on the
 * check's element, and two boolean options sit in its "properties" child. Load and store use the
 * same keys and nesting, so stored values are read back into the same fields.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.UnconfirmedTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class UnconfirmedTranscheckStorager implements TranscheckTestStorager {

    /**
     * Option keys under the "properties" child element. Load and store share them, so a rename
     * orphans previously saved values.
     */
    protected static final String EXCLUDE_CONTEXT_MATCHES = "excludeContextMatches";

    protected static final String EXCLUDE_EXACT_MATCHES = "excludeExactMatches";

    /**
     * Name of this check, returned by getCheckName.
     */
    public static final String UNCONFIRMED = "unconfirmed";

    @Override
    public void copyProperties(TranscheckConfigurationItem sourceItem,
            TranscheckConfigurationItem targetItem) {

        UnconfirmedTranscheckProperties sourceProp = sourceItem
                .getTranscheckTestProperty(UnconfirmedTranscheckProperties.class);

        UnconfirmedTranscheckProperties targetProp = targetItem
                .getTranscheckTestProperty(UnconfirmedTranscheckProperties.class);

        // Copies the enabled flag and both options. The modified flag is left as the target has
        // it.
        targetProp.setEnabled(sourceProp.isEnabled());
        targetProp.setExcludeContextMatches(sourceProp.isExcludeContextMatches());
        targetProp.setExcludeExactMatches(sourceProp.isExcludeExactMatches());
    }

    @Override
    public void createFactoryProperties(TranscheckConfigurationItem item) {
        UnconfirmedTranscheckProperties prop = item
                .getTranscheckTestProperty(UnconfirmedTranscheckProperties.class);

        // Factory state is all false, including enabled, so this check starts switched off.
        // Modified is cleared last so the item ends unmodified.
        prop.setExcludeContextMatches(false);
        prop.setExcludeExactMatches(false);
        prop.setEnabled(false);
        prop.setModified(false);
    }

    @Override
    public String getCheckName() {
        return UNCONFIRMED;
    }

    @Override
    public void loadProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
            ElementReference tcElement) {

        UnconfirmedTranscheckProperties prop = item
                .getTranscheckTestProperty(UnconfirmedTranscheckProperties.class);

        // The current values act as defaults for each read. "enabled" comes from the check
        // element, and the two options come from its "properties" child.
        Boolean enabled = store.getBooleanProperty(tcElement, "enabled", prop.isEnabled());

        prop.setEnabled(enabled);

        ElementReference propertiesElement = store.getElement(tcElement, "properties");

        Boolean excludeContext = store.getBooleanProperty(propertiesElement,
                EXCLUDE_CONTEXT_MATCHES, prop.isExcludeContextMatches());

        prop.setExcludeContextMatches(excludeContext);

        Boolean excludeExact = store.getBooleanProperty(propertiesElement, EXCLUDE_EXACT_MATCHES,
                prop.isExcludeExactMatches());

        prop.setExcludeExactMatches(excludeExact);
    }

    @Override
    public void storeProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
            ElementReference tcElement) {

        UnconfirmedTranscheckProperties prop = item
                .getTranscheckTestProperty(UnconfirmedTranscheckProperties.class);

        // Writes "enabled" as "true" or "false" on the check element, then a valueless
        // "properties" child holding the two options, which is the layout loadProperties reads.
        // Factory settings produce three "false" entries.
        store.addProperty(tcElement, "enabled", Boolean.toString(prop.isEnabled()));

        ElementReference propertiesElement = store.addProperty(tcElement, "properties", null);

        store.addProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
                Boolean.toString(prop.isExcludeContextMatches()));

        store.addProperty(propertiesElement, EXCLUDE_EXACT_MATCHES,
                Boolean.toString(prop.isExcludeExactMatches()));
    }

}
