/*
 * Reads, writes, copies and resets the unedited client matches check. This check has a single
 * setting, the enabled flag of its UneditedClientTranscheckProperties, kept as an "enabled" entry
 * directly on the check's element with no "properties" child.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.UneditedClientTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class UneditedClientTranscheckStorager implements TranscheckTestStorager {

    /**
     * Name of this check, returned by getCheckName.
     */
    public static final String UNEDITED_CLIENT_MATCHES = "uneditedClientMatches";

    @Override
    public void copyProperties(TranscheckConfigurationItem sourceItem,
            TranscheckConfigurationItem targetItem) {

        UneditedClientTranscheckProperties sourceProp = sourceItem
                .getTranscheckTestProperty(UneditedClientTranscheckProperties.class);

        UneditedClientTranscheckProperties targetProp = targetItem
                .getTranscheckTestProperty(UneditedClientTranscheckProperties.class);

        // Only the enabled flag is copied. The target keeps its own modified state.
        targetProp.setEnabled(sourceProp.isEnabled());
    }

    @Override
    public void createFactoryProperties(TranscheckConfigurationItem item) {
        UneditedClientTranscheckProperties prop = item
                .getTranscheckTestProperty(UneditedClientTranscheckProperties.class);

        // The check starts disabled, and modified is cleared after the flag is set.
        prop.setEnabled(false);
        prop.setModified(false);
    }

    @Override
    public String getCheckName() {
        return UNEDITED_CLIENT_MATCHES;
    }

    @Override
    public void loadProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
            ElementReference tcElement) {

        UneditedClientTranscheckProperties prop = item
                .getTranscheckTestProperty(UneditedClientTranscheckProperties.class);

        // The current enabled value is passed as the default for the read.
        Boolean enabled = store.getBooleanProperty(tcElement, "enabled", prop.isEnabled());

        prop.setEnabled(enabled);
    }

    @Override
    public void storeProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
            ElementReference tcElement) {

        UneditedClientTranscheckProperties prop = item
                .getTranscheckTestProperty(UneditedClientTranscheckProperties.class);

        // Written as "true" or "false" on the check element, where loadProperties reads it.
        store.addProperty(tcElement, "enabled", Boolean.toString(prop.isEnabled()));
    }
}
