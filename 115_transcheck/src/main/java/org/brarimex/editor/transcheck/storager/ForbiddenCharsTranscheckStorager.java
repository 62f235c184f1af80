/*
 * Saves, loads, copies and resets the forbidden-characters check's settings: an enabled flag, two
 * booleans excluding context matches and exact matches, and a list of forbidden character strings.
 * Each method gets the ForbiddenCharsTranscheckProperties object from the configuration item and
 * reads or writes all four settings. Factory defaults leave the check disabled with no exclusions
 * and an empty list. In the store, enabled sits on the check element and the two booleans sit
 * under a properties child. The list lives three levels down, at properties, forbiddenChars, list,
 * with one listEntry per string, a path that loadProperties and storeProperties must keep
 * identical.
 */
package org.brarimex.editor.transcheck.storager;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.ForbiddenCharsTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class ForbiddenCharsTranscheckStorager implements TranscheckTestStorager {

    protected static final String EXCLUDE_CONTEXT_MATCHES = "excludeContextMatches";

    protected static final String EXCLUDE_EXACT_MATCHES = "excludeExactMatches";

    /**
     * Used both as the check name and as the name of the element under properties that holds the
     * character list.
     */
    public static final String FORBIDDEN_CHARS = "forbiddenChars";

    /**
     * Name of the list element under forbiddenChars; LIST_ENTRY below names each item within it.
     */
    protected static final String LIST = "list";

    protected static final String LIST_ENTRY = "listEntry";

    @Override
    public void copyProperties(TranscheckConfigurationItem sourceItem, TranscheckConfigurationItem targetItem) {
        ForbiddenCharsTranscheckProperties sourceProp = sourceItem
                .getTranscheckTestProperty(ForbiddenCharsTranscheckProperties.class);
        ForbiddenCharsTranscheckProperties targetProp = targetItem
                .getTranscheckTestProperty(ForbiddenCharsTranscheckProperties.class);

        targetProp.setEnabled(sourceProp.isEnabled());
        targetProp.setExcludeContextMatches(sourceProp.isExcludeContextMatches());
        targetProp.setExcludeExactMatches(sourceProp.isExcludeExactMatches());
        targetProp.setForbiddenChars(sourceProp.getForbiddenChars());
    }

    @Override
    public void createFactoryProperties(TranscheckConfigurationItem item) {
        ForbiddenCharsTranscheckProperties prop = item
                .getTranscheckTestProperty(ForbiddenCharsTranscheckProperties.class);

        prop.setExcludeContextMatches(false);
        prop.setExcludeExactMatches(false);
        // The list starts empty, and unlike the empty-target check this one is disabled by
        // default.
        prop.setForbiddenChars(new ArrayList<String>());
        prop.setEnabled(false);
        prop.setModified(false);
    }

    @Override
    public String getCheckName() {
        return FORBIDDEN_CHARS;
    }

    @Override
    public void loadProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
            ElementReference tcElement) {
        ForbiddenCharsTranscheckProperties prop = item
                .getTranscheckTestProperty(ForbiddenCharsTranscheckProperties.class);

        // The booleans fall back to their current values when their keys are absent, because the
        // current value is passed as the default.
        Boolean enabled = store.getBooleanProperty(tcElement, "enabled", prop.isEnabled());

        prop.setEnabled(enabled);

        ElementReference propertiesElement = store.getElement(tcElement, "properties");

        Boolean excludeContext = store.getBooleanProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
                prop.isExcludeContextMatches());

        prop.setExcludeContextMatches(excludeContext);

        Boolean excludeExact = store.getBooleanProperty(propertiesElement, EXCLUDE_EXACT_MATCHES,
                prop.isExcludeExactMatches());

        prop.setExcludeExactMatches(excludeExact);


        // Walks properties, then forbiddenChars, then list, and collects every listEntry value.
        // The list is replaced by whatever getList returns, with no fallback to the existing list
        // as the booleans have.
        ElementReference forbiddenCharsRef = store.getElement(propertiesElement, FORBIDDEN_CHARS);
        ElementReference charList = store.getElement(forbiddenCharsRef, LIST);
        List<String> forbiddenChars = store.getList(charList, LIST_ENTRY);

        prop.setForbiddenChars(forbiddenChars);
    }

    @Override
    public void storeProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
            ElementReference tcElement) {
        ForbiddenCharsTranscheckProperties prop = item
                .getTranscheckTestProperty(ForbiddenCharsTranscheckProperties.class);

        store.addProperty(tcElement, "enabled", Boolean.toString(prop.isEnabled()));
        ElementReference propertiesElement = store.addProperty(tcElement, "properties", null);

        store.addProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
                Boolean.toString(prop.isExcludeContextMatches()));
        store.addProperty(propertiesElement, EXCLUDE_EXACT_MATCHES, Boolean.toString(prop.isExcludeExactMatches()));

        // Builds the same three-level path that loadProperties walks, then writes each string of
        // the list as a listEntry.
        ElementReference forbiddenChars = store.addProperty(propertiesElement, FORBIDDEN_CHARS, null);
        ElementReference listElement = store.addProperty(forbiddenChars, LIST, null);
        store.addList(listElement, LIST_ENTRY, prop.getForbiddenChars(), true);
    }

}
