/*
 * Saves, loads, copies and resets the empty-target check's settings: an enabled flag plus two
 * booleans that exclude context matches and exact matches. Every method fetches the
 * EmptyTargetTranscheckProperties object from the configuration item. Factory defaults enable the
 * check with neither exclusion, and the copy transfers all three flags. Loading and storing follow
 * one layout: enabled directly on the check element, and both exclusions under its properties
 * child.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.EmptyTargetTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class EmptyTargetTranscheckStorager implements TranscheckTestStorager {

    public static final String EMPTY_TARGET = "emptyTarget";

    /**
     * Keys under the properties element that are used by both loadProperties and storeProperties;
     * after a rename, values stored under the old key would no longer be read.
     */
    protected static final String EXCLUDE_CONTEXT_MATCHES = "excludeContextMatches";

    protected static final String EXCLUDE_EXACT_MATCHES = "excludeExactMatches";

    @Override
    public void copyProperties(TranscheckConfigurationItem sourceItem, TranscheckConfigurationItem targetItem) {
        EmptyTargetTranscheckProperties sourceProp = sourceItem
                .getTranscheckTestProperty(EmptyTargetTranscheckProperties.class);
        EmptyTargetTranscheckProperties targetProp = targetItem
                .getTranscheckTestProperty(EmptyTargetTranscheckProperties.class);

        targetProp.setEnabled(sourceProp.isEnabled());
        targetProp.setExcludeContextMatches(sourceProp.isExcludeContextMatches());
        targetProp.setExcludeExactMatches(sourceProp.isExcludeExactMatches());
    }

    @Override
    public void createFactoryProperties(TranscheckConfigurationItem item) {
        EmptyTargetTranscheckProperties prop = item
                .getTranscheckTestProperty(EmptyTargetTranscheckProperties.class);

        // The factory state is enabled with no exclusions, and the modified flag is cleared last,
        // after the other values are set.
        prop.setExcludeContextMatches(false);
        prop.setExcludeExactMatches(false);
        prop.setEnabled(true);
        prop.setModified(false);
    }

    @Override
    public String getCheckName() {
        return EMPTY_TARGET;
    }

    @Override
    public void loadProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
            ElementReference tcElement) {
        EmptyTargetTranscheckProperties prop = item
                .getTranscheckTestProperty(EmptyTargetTranscheckProperties.class);

        // Every read in this method passes the current value as the default, so keys missing from
        // the store leave the factory or previously set values in place.
        Boolean enabled = store.getBooleanProperty(tcElement, "enabled", prop.isEnabled());

        prop.setEnabled(enabled);

        // The exclusion flags are looked up under this properties child, not on the check element
        // itself.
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
        EmptyTargetTranscheckProperties prop = item
                .getTranscheckTestProperty(EmptyTargetTranscheckProperties.class);

        store.addProperty(tcElement, "enabled", Boolean.toString(prop.isEnabled()));
        // Enabled goes on the check element itself, while both exclusions go under this new
        // properties child, the same split that loadProperties reads.
        ElementReference propertiesElement = store.addProperty(tcElement, "properties", null);

        store.addProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
                Boolean.toString(prop.isExcludeContextMatches()));
        store.addProperty(propertiesElement, EXCLUDE_EXACT_MATCHES, Boolean.toString(prop.isExcludeExactMatches()));

    }
}
