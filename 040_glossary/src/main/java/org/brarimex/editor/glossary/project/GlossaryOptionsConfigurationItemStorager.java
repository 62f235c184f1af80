/*
 * Saves the glossary lookup options as four text properties under a "terminologyOptions" element
 * in a project configuration store, and reads them back. Storing gets that element from the base
 * class's recreateStoragerRootElement and writes each flag or count as text. Loading reads a
 * property only when its key exists, so a missing key leaves the target item's current value.
 * copyItemData and createFactoryItem give the base class a field-by-field copy and a new default
 * item. Load and store use the same key constants, so a renamed key leaves old stores unread and
 * their values at defaults.
 */
package org.brarimex.editor.glossary.project;

import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.glossary.services.GlossaryOptionsConfigurationItem;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlossaryOptionsConfigurationItemStorager extends AbstractStorager<GlossaryOptionsConfigurationItem> {

    /**
     * Property name for the case-insensitive highlight flag, stored as "true" or "false".
     */
    private static final String IGNORE_CASE_TERM_HIGHLIGHTS = "ignoreCaseTermHighlights";

    private static final Logger LOG = LoggerFactory.getLogger(GlossaryOptionsConfigurationItemStorager.class);
    /**
     * Property name for the fuzzy-match flag; load and store both address it through this field.
     */
    private static String PROPERTY_KEY_FUZZY = "fuzzyTerms";
    private static final String TERMINOLOGY_HIGHLIGHT_ON_TYPING = "terminologyHighlightOnTyping";

    private static final String TERMINOLOGY_OPTIONS_STORE_PATH = "terminologyOptions";
    private static final String TERMLOOKUP_RESULT_SIZE_KEY = "maxResultSize";

    @Override
    protected void copyItemData(GlossaryOptionsConfigurationItem sourceItem,
            GlossaryOptionsConfigurationItem targetItem) {
        // Copies all four options; a new option must be added here too, or copies will carry its
        // default instead.
        targetItem.setIgnoreCaseTermHighlights(sourceItem.isIgnoreCaseTermHighlights());
        targetItem.setIncludeFuzzyMatches(sourceItem.isIncludeFuzzyMatches());
        targetItem.setMaxResultSize(sourceItem.getMaxResultSize());
        targetItem.setTerminologyHighlightOnTyping(sourceItem.isTerminologyHighlightOnTyping());
    }

    @Override
    protected GlossaryOptionsConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
        // The options type is ignored, so every type gets the same default-constructed item.
        return new GlossaryOptionsConfigurationItem();
    }

    protected Logger getLog() {
        return LOG;
    }

    protected String getStoragerRootElementName() {
        return TERMINOLOGY_OPTIONS_STORE_PATH;
    }

    @Override
    protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
            GlossaryOptionsConfigurationItem targetItem) {
        ElementReference rootElement = getRootElement(store, rootPathInStore);
        // Uses getStoragerRootElementName so that loading reads the same element that storing
        // rebuilds.
        ElementReference optionsElement = store.getElement(rootElement, getStoragerRootElementName());
        try {
            // set fuzzy match property
            try {
                // Boolean.parseBoolean gives true only for "true" in any letter case, so stored
                // text such as "yes" or "1" loads as false.
                if (store.containsElement(optionsElement, PROPERTY_KEY_FUZZY)) {
                    boolean fuzzyTerms = Boolean.parseBoolean(store.getProperty(optionsElement, PROPERTY_KEY_FUZZY));
                    targetItem.setIncludeFuzzyMatches(fuzzyTerms);
                }
            } catch (NumberFormatException e) {
                LOG.error("Error while parsing fuzzy terms storage. Using default value.");
            }

            // set maximum result size
            try {
                // Integer.parseInt rejects text like "abc" or "3000000000" (beyond int range) with
                // NumberFormatException; the catch logs it and keeps the item's current size.
                if (store.containsElement(optionsElement, TERMLOOKUP_RESULT_SIZE_KEY)) {
                    int maxResultSize = Integer
                            .parseInt(store.getProperty(optionsElement, TERMLOOKUP_RESULT_SIZE_KEY));
                    targetItem.setMaxResultSize(maxResultSize);
                }
            } catch (NumberFormatException e) {
                LOG.error("Error while parsing maxResultSize storage. Using default value.");
            }

            // set highlight terms while typing
            try {
                if (store.containsElement(optionsElement, TERMINOLOGY_HIGHLIGHT_ON_TYPING)) {
                    boolean terminologyHighlightOnTyping = Boolean
                            .parseBoolean(store.getProperty(optionsElement, TERMINOLOGY_HIGHLIGHT_ON_TYPING));
                    targetItem.setTerminologyHighlightOnTyping(terminologyHighlightOnTyping);
                }
            } catch (NumberFormatException e) {
                LOG.error("Error while parsing terminologyHighlightOnTyping storage. Using default value.");
            }

            // set ignore case in term highlights
            try {
                if (store.containsElement(optionsElement, IGNORE_CASE_TERM_HIGHLIGHTS)) {
                    boolean ignoreCaseTermHighlights = Boolean
                            .parseBoolean(store.getProperty(optionsElement, IGNORE_CASE_TERM_HIGHLIGHTS));
                    targetItem.setIgnoreCaseTermHighlights(ignoreCaseTermHighlights);
                }
            } catch (NumberFormatException e) {
                LOG.error("Error while parsing ignoreCaseTermHighlights storage. Using default value.");
            }
        } catch (ConfigurationStoreException e) {
            LOG.error(e.getMessage(), e);
            throw new ConfigurationStoreException("Error while loading TmProjectConfigurationItem", e, false);
        }
    }

    @Override
    protected void storeProjectConfigurationItem(GlossaryOptionsConfigurationItem item, ConfigurationStoreService store,
            String rootPathInStore) throws ProjectConfigurationItemStoragerException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Storing GlossaryOptionsConfigurationItem");
        }

        ElementReference rootElement = getRootElement(store, rootPathInStore);
        try {
            // All four properties go into the element returned here, under the keys that loading
            // checks.
            ElementReference optionsElement = recreateStoragerRootElement(store, rootElement);
            store.addProperty(optionsElement, PROPERTY_KEY_FUZZY, Boolean.toString(item.isIncludeFuzzyMatches()));
            store.addProperty(optionsElement, TERMLOOKUP_RESULT_SIZE_KEY,
                    Integer.toString(item.getMaxResultSize()));
            store.addProperty(optionsElement, TERMINOLOGY_HIGHLIGHT_ON_TYPING,
                    Boolean.toString(item.isTerminologyHighlightOnTyping()));
            store.addProperty(optionsElement, IGNORE_CASE_TERM_HIGHLIGHTS,
                    Boolean.toString(item.isIgnoreCaseTermHighlights()));
        } catch (ConfigurationStoreException e) {
            LOG.error(e.getMessage(), e);
            throw new ProjectConfigurationItemStoragerException(
                    "Error while storing GlossaryOptionsConfigurationItem", e, false);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("GlossaryOptionsConfigurationItem stored");
        }
    }
}
