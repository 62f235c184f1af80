/*
 * Saves, loads, copies and resets the settings of the untranslated text check, held in an
 * UntranslatedTextTranscheckProperties object on a TranscheckConfigurationItem. The enabled flag
 * is written directly on the check's element, and the two exclude flags go in a nested
 * "properties" element. loadProperties reads them back from the same places, passing the current
 * values as fallbacks.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.UntranslatedTextTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class UntranslatedTextTranscheckStorager implements
                                                TranscheckTestStorager {

    /**
     * Names of the two exclude flags inside the nested properties element.
     */
    protected static final String EXCLUDE_CONTEXT_MATCHES   = "excludeContextMatches";

    protected static final String EXCLUDE_EXACT_MATCHES     = "excludeExactMatches";

    public static final String UNTRANSLATED_TEXT            = "untranslatedText";

    public UntranslatedTextTranscheckStorager() {

    }

    @Override
    public void copyProperties(TranscheckConfigurationItem sourceItem,
                               TranscheckConfigurationItem targetItem) {

        UntranslatedTextTranscheckProperties sourceProp = sourceItem.getTranscheckTestProperty(UntranslatedTextTranscheckProperties.class);
        UntranslatedTextTranscheckProperties targetProp = targetItem.getTranscheckTestProperty(UntranslatedTextTranscheckProperties.class);

        targetProp.setEnabled(sourceProp.isEnabled());
        targetProp.setExcludeContextMatches(sourceProp.isExcludeContextMatches());
        targetProp.setExcludeExactMatches(sourceProp.isExcludeExactMatches());

    }

    /**
     * Defaults have both exclusions off and the check disabled. setModified(false) runs last, so
     * the item ends unmodified.
     */
    @Override
    public void createFactoryProperties(TranscheckConfigurationItem item) {

        UntranslatedTextTranscheckProperties prop = item.getTranscheckTestProperty(UntranslatedTextTranscheckProperties.class);

        prop.setExcludeContextMatches(false);
        prop.setExcludeExactMatches(false);
        prop.setEnabled(false);
        prop.setModified(false);

    }

    @Override
    public String getCheckName() {

        return UntranslatedTextTranscheckStorager.UNTRANSLATED_TEXT;
    }

    /**
     * The "enabled" key is read from tcElement itself, with the current flag as the default
     * argument.
     */
    @Override
    public void loadProperties(TranscheckConfigurationItem item,
                               ConfigurationStoreService store,
                               ElementReference tcElement) {

        UntranslatedTextTranscheckProperties prop = item.getTranscheckTestProperty(UntranslatedTextTranscheckProperties.class);

        Boolean enabled = store.getBooleanProperty(tcElement, "enabled", prop.isEnabled());
        prop.setEnabled(enabled);

        // Both exclude flags are read from this nested element, which storeProperties creates
        // under the name "properties".
        ElementReference propertiesElement = store.getElement(tcElement, "properties");

        Boolean excludeContext = store.getBooleanProperty(propertiesElement, UntranslatedTextTranscheckStorager.EXCLUDE_CONTEXT_MATCHES,
                                                          prop.isExcludeContextMatches());
        prop.setExcludeContextMatches(excludeContext);

        Boolean excludeExact = store.getBooleanProperty(propertiesElement, UntranslatedTextTranscheckStorager.EXCLUDE_EXACT_MATCHES,
                                                        prop.isExcludeExactMatches());
        prop.setExcludeExactMatches(excludeExact);

    }

    @Override
    public void storeProperties(TranscheckConfigurationItem item,
                                ConfigurationStoreService store,
                                ElementReference tcElement) {

        UntranslatedTextTranscheckProperties prop = item.getTranscheckTestProperty(UntranslatedTextTranscheckProperties.class);

        store.addProperty(tcElement, "enabled", Boolean.toString(prop.isEnabled()));

        // A null value creates the nested container, and the two exclude flags are added beneath
        // the reference it returns.
        ElementReference propertiesElement = store.addProperty(tcElement, "properties", null);

        store.addProperty(propertiesElement, UntranslatedTextTranscheckStorager.EXCLUDE_CONTEXT_MATCHES, Boolean.toString(prop.isExcludeContextMatches()));
        store.addProperty(propertiesElement, UntranslatedTextTranscheckStorager.EXCLUDE_EXACT_MATCHES, Boolean.toString(prop.isExcludeExactMatches()));

    }
}
