/*
 * Moves the notes check's settings between a TranscheckConfigurationItem and a
 * ConfigurationStoreService tree, and from one item to another. storeProperties writes an
 * "enabled" value directly under the check's element and puts the two exclude flags in a child
 * "properties" element. loadProperties reads the same names back from the same places, so a key
 * renamed in one method must be renamed in the other. createFactoryProperties turns every flag
 * off, and copyProperties carries the enabled flag and both exclude flags across.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.NotesTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class NotesTranscheckStorager implements TranscheckTestStorager {

    /**
     * Key names inside the "properties" element; the numbers, punctuation and repeated-words
     * storagers use the same two strings under their own check elements.
     */
    protected static final String EXCLUDE_CONTEXT_MATCHES = "excludeContextMatches"; //$NON-NLS-1$
    protected static final String EXCLUDE_EXACT_MATCHES = "excludeExactMatches"; //$NON-NLS-1$
    public static final String NOTES = "notes"; //$NON-NLS-1$

    @Override
    public void copyProperties(
            TranscheckConfigurationItem sourceItem,
            TranscheckConfigurationItem targetItem) {
        NotesTranscheckProperties sourceProp = sourceItem
                .getTranscheckTestProperty(NotesTranscheckProperties.class);
        NotesTranscheckProperties targetProp = targetItem
                .getTranscheckTestProperty(NotesTranscheckProperties.class);

        // The modified flag is left as it is on the target; only the three settings are copied.
        targetProp.setEnabled(sourceProp.isEnabled());
        targetProp.setExcludeContextMatches(sourceProp
                .isExcludeContextMatches());
        targetProp.setExcludeExactMatches(sourceProp.isExcludeExactMatches());
    }

    @Override
    public void createFactoryProperties(TranscheckConfigurationItem item) {
        NotesTranscheckProperties prop = item
                .getTranscheckTestProperty(NotesTranscheckProperties.class);

        prop.setExcludeContextMatches(false);
        prop.setExcludeExactMatches(false);
        prop.setEnabled(false);
        // Clearing modified after the defaults are applied leaves the item marked as unchanged.
        prop.setModified(false);
    }

    @Override
    public String getCheckName() {
        return NOTES;
    }

    @Override
    public void loadProperties(TranscheckConfigurationItem item,
            ConfigurationStoreService store, ElementReference tcElement) {
        NotesTranscheckProperties prop = item
                .getTranscheckTestProperty(NotesTranscheckProperties.class);

        // Each read gives getBooleanProperty the property's current value as its fallback
        // argument, so the values from createFactoryProperties or an earlier load are what it
        // falls back to.
        Boolean enabled = store.getBooleanProperty(tcElement,
                "enabled", prop.isEnabled());
        prop.setEnabled(enabled);

        // The exclude flags sit one level down, in the "properties" child that storeProperties
        // creates.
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
        NotesTranscheckProperties prop = item
                .getTranscheckTestProperty(NotesTranscheckProperties.class);

        // Boolean.toString writes the flag as the text "true" or "false".
        store.addProperty(tcElement, "enabled", Boolean.toString(prop
                .isEnabled()));
        // The null-valued "properties" entry acts as a parent; its returned reference receives
        // both exclude flags.
        ElementReference propertiesElement = store.addProperty(tcElement,
                "properties", null);
        store.addProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
                Boolean.toString(prop.isExcludeContextMatches()));
        store.addProperty(propertiesElement, EXCLUDE_EXACT_MATCHES,
                Boolean.toString(prop.isExcludeExactMatches()));

    }

}
