/*
 * Moves the repeated-words check's settings between a TranscheckConfigurationItem and a
 * ConfigurationStoreService tree, and from one item to another. Four flags and a subwords regex
 * string are handled. storeProperties writes "enabled" under the check's element and the rest in a
 * child "properties" element, and loadProperties reads them back from the same places. Flags fall
 * back to their current values when read, while the regex is read as plain text with no fallback
 * argument. Unlike the notes, numbers and punctuation storagers, this check's factory settings
 * leave it enabled.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.RepeatedWordsTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class RepeatedWordsTranscheckStorager implements TranscheckTestStorager {

    protected static final String EXCLUDE_CONTEXT_MATCHES = "excludeContextMatches"; //$NON-NLS-1$
    protected static final String EXCLUDE_EXACT_MATCHES = "excludeExactMatches"; //$NON-NLS-1$
    public static final String REPEATED_WORDS = "repeatedWords"; //$NON-NLS-1$
    /**
     * INCLUDE_SUBWORDS holds the subwords regex as text. INCLUDE_PHRASES and INCLUDE_WORDS hold
     * the report-phrase and report-word flags.
     */
    protected static final String INCLUDE_SUBWORDS = "repeatedwordsCheckIncludeSubWords"; //$NON-NLS-1$
    protected static final String INCLUDE_PHRASES = "repeatedwordsCheckReportPhrase"; //$NON-NLS-1$
    protected static final String INCLUDE_WORDS = "repeatedwordsCheckReportWord"; //$NON-NLS-1$

    @Override
    public void copyProperties(
            TranscheckConfigurationItem sourceItem,
            TranscheckConfigurationItem targetItem) {
        RepeatedWordsTranscheckProperties sourceProp = sourceItem
                .getTranscheckTestProperty(RepeatedWordsTranscheckProperties.class);
        RepeatedWordsTranscheckProperties targetProp = targetItem
                .getTranscheckTestProperty(RepeatedWordsTranscheckProperties.class);

        targetProp.setEnabled(sourceProp.isEnabled());
        targetProp.setExcludeContextMatches(sourceProp
                .isExcludeContextMatches());
        targetProp.setExcludeExactMatches(sourceProp.isExcludeExactMatches());
        // The regex is copied along with the four flags; modified is left alone.
        targetProp.setSubwordsRegex(sourceProp.getSubwordsRegex());
        targetProp.setReportPhrase(sourceProp.isReportPhrase());
        targetProp.setReportWord(sourceProp.isReportWord());
    }

    @Override
    public void createFactoryProperties(TranscheckConfigurationItem item) {
        RepeatedWordsTranscheckProperties prop = item
                .getTranscheckTestProperty(RepeatedWordsTranscheckProperties.class);

        // The subwords regex is not set here, so it keeps whatever value the property already
        // holds.
        prop.setExcludeContextMatches(false);
        prop.setExcludeExactMatches(false);
        prop.setReportPhrase(true);
        prop.setReportWord(true);

        // The check starts enabled, and modified is cleared so the defaulted item counts as
        // unchanged.
        prop.setEnabled(true);
        prop.setModified(false);
    }

    @Override
    public String getCheckName() {
        return REPEATED_WORDS;
    }

    @Override
    public void loadProperties(TranscheckConfigurationItem item,
            ConfigurationStoreService store, ElementReference tcElement) {
        RepeatedWordsTranscheckProperties prop = item
                .getTranscheckTestProperty(RepeatedWordsTranscheckProperties.class);

        // Flags pass their current value to getBooleanProperty as the fallback argument.
        Boolean enabled = store.getBooleanProperty(tcElement,
                "enabled", prop.isEnabled());
        prop.setEnabled(enabled);

        ElementReference propertiesElement = store.getElement(tcElement,
                "properties");

        Boolean excludeContext = store.getBooleanProperty(propertiesElement,
                EXCLUDE_CONTEXT_MATCHES, prop.isExcludeContextMatches());
        prop.setExcludeContextMatches(excludeContext);

        Boolean excludeExact = store.getBooleanProperty(propertiesElement,
                EXCLUDE_EXACT_MATCHES, prop.isExcludeExactMatches());
        prop.setExcludeExactMatches(excludeExact);

        // The regex uses getProperty with no fallback, so whatever the store returns for this key
        // replaces the current regex.
        String subwordsRegex = store.getProperty(propertiesElement,
                INCLUDE_SUBWORDS);
        prop.setSubwordsRegex(subwordsRegex);

        Boolean reportPhrase = store.getBooleanProperty(propertiesElement,
                INCLUDE_PHRASES, prop.isReportPhrase());
        prop.setReportPhrase(reportPhrase);

        Boolean reportWord = store.getBooleanProperty(propertiesElement,
                INCLUDE_WORDS, prop.isReportWord());
        prop.setReportWord(reportWord);

    }

    @Override
    public void storeProperties(TranscheckConfigurationItem item,
            ConfigurationStoreService store, ElementReference tcElement) {
        RepeatedWordsTranscheckProperties prop = item
                .getTranscheckTestProperty(RepeatedWordsTranscheckProperties.class);

        store.addProperty(tcElement, "enabled", Boolean.toString(prop
                .isEnabled()));
        ElementReference propertiesElement = store.addProperty(tcElement,
                "properties", null);
        store.addProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
                Boolean.toString(prop.isExcludeContextMatches()));
        store.addProperty(propertiesElement, EXCLUDE_EXACT_MATCHES,
                Boolean.toString(prop.isExcludeExactMatches()));
        // The regex string goes to addProperty as it is, without the Boolean.toString conversion
        // used for the flags.
        store.addProperty(propertiesElement, INCLUDE_SUBWORDS,
                prop.getSubwordsRegex());
        // Report-phrase and report-word are stored as "true" or "false", under the keys
        // loadProperties reads.
        store.addProperty(propertiesElement, INCLUDE_PHRASES,
                Boolean.toString(prop.isReportPhrase()));
        store.addProperty(propertiesElement, INCLUDE_WORDS,
                Boolean.toString(prop.isReportWord()));

    }

}
