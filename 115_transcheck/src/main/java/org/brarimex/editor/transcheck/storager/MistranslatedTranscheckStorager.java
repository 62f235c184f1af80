/*
 * Saves, loads, copies and resets the mistranslation check's settings: an enabled flag, booleans
 * for excluding context matches, excluding exact matches and suppressing noise, and a rule file
 * path. Each method takes the MistranslatedTranscheckProperties object from the configuration
 * item. Factory defaults disable the check, turn every boolean off and set an empty path.
 * loadProperties reads enabled from the check element and the rest from its properties child,
 * using the current values as fallbacks. storeProperties writes them back in the same layout.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.MistranslatedTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class MistranslatedTranscheckStorager implements TranscheckTestStorager {

    protected static final String EXCLUDE_CONTEXT_MATCHES = "excludeContextMatches";
    protected static final String EXCLUDE_EXACT_MATCHES = "excludeExactMatches";
    public static final String MISTRANSLATED = "mistranslated";

    protected static final String SUPPRESS_NOISE = "suppressNoise";
    /**
     * Key for the path, which is stored as a plain string, unlike the boolean keys.
     */
    protected static final String RULE_FILE_PATH = "ruleFilePath";

    @Override
    public void copyProperties(TranscheckConfigurationItem sourceItem, TranscheckConfigurationItem targetItem) {
        MistranslatedTranscheckProperties sourceProp = sourceItem
                .getTranscheckTestProperty(MistranslatedTranscheckProperties.class);
        MistranslatedTranscheckProperties targetProp = targetItem
                .getTranscheckTestProperty(MistranslatedTranscheckProperties.class);

        targetProp.setEnabled(sourceProp.isEnabled());
        targetProp.setExcludeContextMatches(sourceProp.isExcludeContextMatches());
        targetProp.setExcludeExactMatches(sourceProp.isExcludeExactMatches());
        targetProp.setSuppressNoise(sourceProp.isSuppressNoise());
        targetProp.setRuleFilePath(sourceProp.getRuleFilePath());
    }

    @Override
    public void createFactoryProperties(TranscheckConfigurationItem item) {
        MistranslatedTranscheckProperties prop = item
                .getTranscheckTestProperty(MistranslatedTranscheckProperties.class);

        prop.setExcludeContextMatches(false);
        prop.setExcludeExactMatches(false);
        prop.setSuppressNoise(false);
        // An empty path is the factory value; the load step below keeps an existing path whenever
        // the stored one is empty.
        prop.setRuleFilePath("");
        prop.setEnabled(false);
        // Cleared after all setters run, so factory properties start unmodified.
        prop.setModified(false);
    }

    @Override
    public String getCheckName() {
        return MISTRANSLATED;
    }

    @Override
    public void loadProperties(TranscheckConfigurationItem item, ConfigurationStoreService store, ElementReference tcElement) {
        MistranslatedTranscheckProperties prop = item
                .getTranscheckTestProperty(MistranslatedTranscheckProperties.class);

        Boolean enabled = store.getBooleanProperty(tcElement, "enabled", prop.isEnabled());

        prop.setEnabled(enabled);

        ElementReference propertiesElement = store.getElement(tcElement, "properties");

        Boolean excludeContext = store.getBooleanProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
                prop.isExcludeContextMatches());

        prop.setExcludeContextMatches(excludeContext);

        Boolean excludeExact = store.getBooleanProperty(propertiesElement, EXCLUDE_EXACT_MATCHES,
                prop.isExcludeExactMatches());

        prop.setExcludeExactMatches(excludeExact);

        // Like the other flags, a missing noise setting keeps the value already in the properties.
        Boolean suppressNoise = store.getBooleanProperty(propertiesElement, SUPPRESS_NOISE, prop.isSuppressNoise());
        prop.setSuppressNoise(suppressNoise);

        // The path has no default argument, so emptiness is checked here instead. Trace: the
        // factory sets the path to an empty string, storeProperties writes that empty string, and
        // on the next load the value is empty, so the current path is kept.
        String ruleFilePath = store.getProperty(propertiesElement, RULE_FILE_PATH);

        prop.setRuleFilePath(StringUtils.isEmpty(ruleFilePath) ? prop.getRuleFilePath() : ruleFilePath);
    }

    @Override
    public void storeProperties(TranscheckConfigurationItem item, ConfigurationStoreService store,
            ElementReference tcElement) {
        MistranslatedTranscheckProperties prop = item
                .getTranscheckTestProperty(MistranslatedTranscheckProperties.class);

        store.addProperty(tcElement, "enabled", Boolean.toString(prop.isEnabled()));
        // The properties child is created without a value and then receives all four settings
        // beneath enabled's element.
        ElementReference propertiesElement = store.addProperty(tcElement, "properties", null);

        store.addProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
                Boolean.toString(prop.isExcludeContextMatches()));
        store.addProperty(propertiesElement, EXCLUDE_EXACT_MATCHES, Boolean.toString(prop.isExcludeExactMatches()));

        store.addProperty(propertiesElement, SUPPRESS_NOISE, Boolean.toString(prop.isSuppressNoise()));
        // The path is written as is, empty string included; only loadProperties gives emptiness a
        // meaning.
        store.addProperty(propertiesElement, RULE_FILE_PATH, prop.getRuleFilePath());
    }

}
