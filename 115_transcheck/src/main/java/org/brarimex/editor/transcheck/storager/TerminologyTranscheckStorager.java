/*
 * Reads, writes, copies and resets the settings of the terminology check, which live in a
 * TerminologyTranscheckProperties object fetched from a TranscheckConfigurationItem. In the store,
 * the settings are an "enabled" entry on the check's element plus a "properties" child element.
 * That child holds four boolean options, each keyed by one of the constants below. Loading and
 * storing use the same keys and the same nesting, so a value written by storeProperties is found
 * again by loadProperties.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.TerminologyTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class TerminologyTranscheckStorager implements TranscheckTestStorager {

    /**
     * These four keys name entries under the "properties" child element. Load and store share
     * them, so renaming one means settings saved under the old key are no longer read back.
     */
    protected static final String ENFORCE_TERM_CASE = "enforceTermCase";

    protected static final String EXCLUDE_CONTEXT_MATCHES = "excludeContextMatches";

    protected static final String EXCLUDE_EXACT_MATCHES = "excludeExactMatches";

    protected static final String FUZZY_TERM_CHECK = "fuzzyTermCheck";

    /**
     * Name of this check, returned by getCheckName.
     */
    public static final String TERMINOLOGY = "terminology";

    @Override
    public void copyProperties(TranscheckConfigurationItem sourceItem,
            TranscheckConfigurationItem targetItem) {
        TerminologyTranscheckProperties sourceProp = sourceItem
                .getTranscheckTestProperty(TerminologyTranscheckProperties.class);
        TerminologyTranscheckProperties targetProp = targetItem
                .getTranscheckTestProperty(TerminologyTranscheckProperties.class);

        // Copies the enabled flag and all four options. The modified flag is not copied, so the
        // target keeps its own.
        targetProp.setEnabled(sourceProp.isEnabled());
        targetProp.setExcludeContextMatches(sourceProp.isExcludeContextMatches());
        targetProp.setExcludeExactMatches(sourceProp.isExcludeExactMatches());
        targetProp.setEnforceTermCase(sourceProp.isEnforceTermCase());
        targetProp.setFuzzyTermCheck(sourceProp.isFuzzyTermCheck());
    }

    @Override
    public void createFactoryProperties(TranscheckConfigurationItem item) {
        TerminologyTranscheckProperties prop = item
                .getTranscheckTestProperty(TerminologyTranscheckProperties.class);

        // Factory state: all four options start false but the check is enabled, unlike the
        // unconfirmed and unedited checks. Modified is cleared last, so the item ends unmodified
        // whatever the setters before it did.
        prop.setExcludeContextMatches(false);
        prop.setExcludeExactMatches(false);
        prop.setEnforceTermCase(false);
        prop.setFuzzyTermCheck(false);
        prop.setEnabled(true);
        prop.setModified(false);
    }

    @Override
    public String getCheckName() {
        return TERMINOLOGY;
    }

    @Override
    public void loadProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
            ElementReference tcElement) {

        TerminologyTranscheckProperties prop = item
                .getTranscheckTestProperty(TerminologyTranscheckProperties.class);

        // Each read passes the property's current value as the default, so values set earlier, for
        // example by createFactoryProperties, are what the store is given as fallbacks. "enabled"
        // is read from the check element itself, while the options below come from its
        // "properties" child.
        Boolean enabled = store.getBooleanProperty(tcElement, "enabled", prop.isEnabled());

        prop.setEnabled(enabled);

        ElementReference propertiesElement = store.getElement(tcElement, "properties");

        Boolean excludeContext = store.getBooleanProperty(propertiesElement,
                EXCLUDE_CONTEXT_MATCHES, prop.isExcludeContextMatches());

        prop.setExcludeContextMatches(excludeContext);

        Boolean excludeExact = store.getBooleanProperty(propertiesElement, EXCLUDE_EXACT_MATCHES,
                prop.isExcludeExactMatches());

        prop.setExcludeExactMatches(excludeExact);

        boolean enforceTermCase = store.getBooleanProperty(propertiesElement, ENFORCE_TERM_CASE,
                prop.isEnforceTermCase());

        prop.setEnforceTermCase(enforceTermCase);

        boolean fuzzyTermCheck = store.getBooleanProperty(propertiesElement, FUZZY_TERM_CHECK,
                prop.isFuzzyTermCheck());

        prop.setFuzzyTermCheck(fuzzyTermCheck);
    }

    @Override
    public void storeProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
            ElementReference tcElement) {

        TerminologyTranscheckProperties prop = item
                .getTranscheckTestProperty(TerminologyTranscheckProperties.class);

        // Writes in the layout loadProperties reads: "enabled" as the text "true" or "false" on
        // the check element, then a valueless "properties" child holding the four options. For
        // factory settings this writes "true" and four "false" entries.
        store.addProperty(tcElement, "enabled", Boolean.toString(prop.isEnabled()));

        ElementReference propertiesElement = store.addProperty(tcElement, "properties", null);

        store.addProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
                Boolean.toString(prop.isExcludeContextMatches()));

        store.addProperty(propertiesElement, EXCLUDE_EXACT_MATCHES,
                Boolean.toString(prop.isExcludeExactMatches()));

        store.addProperty(propertiesElement, ENFORCE_TERM_CASE,
                Boolean.toString(prop.isEnforceTermCase()));

        store.addProperty(propertiesElement, FUZZY_TERM_CHECK,
                Boolean.toString(prop.isFuzzyTermCheck()));
    }
}
