/*
 * Saves and restores the project's find-and-replace settings as string properties under a
 * "findReplaceParams" element of the configuration store. Storing writes all eleven settings and
 * turns each boolean into "true" or "false" with Boolean.toString. Loading reads the same keys
 * back and parses them with Boolean.parseBoolean, so the values round-trip. Every load helper
 * follows one pattern: a non-empty stored value overwrites the matching field, while an empty one
 * leaves the field alone, logs a warning and marks the item modified. Store exceptions raised
 * while reading or writing properties are rethrown as ProjectConfigurationItemStoragerException. A
 * new setting needs a key constant, a load helper, a line in copyItemData and a line in
 * storeProjectConfigurationItem.
 */
package org.brarimex.editor.xliff.findreplace;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FindReplaceConfigurationItemStorager extends AbstractStorager<FindReplaceConfigurationItem> {

    /**
     * Property keys inside the find/replace element. The same string is used for both writing and
     * reading, so after renaming a key, values stored under the old name are no longer found and
     * load falls back to the item's current value.
     */
    private static final String DIRECTION = "direction";
    private static final String FIND_REPLACE_PARAM = "findReplaceParams";
    private static final String IGNORE_CASE = "ignoreCase";
    private static final String IGNORE_NON_BREAKING_SPACE = "ignoreNonBreakingSpace";
    private static final Logger LOG = LoggerFactory.getLogger(FindReplaceConfigurationItemStorager.class);
    private static final String MORE_OPTION_ENABLED = "moreOptionEnabled";
    private static final String REPLACE_WITH = "replaceWith";
    private static final String SEARCH_OPENED_FILES = "searchOpenedFiles";
    private static final String SEARCH_SOURCE = "searchSource";
    private static final String SEARCH_TARGET = "searchTarget";
    private static final String SELECTED_TEXT = "selectedText";
    private static final String USE_REGEX = "useRegex";
    private static final String WHOLE_WORDS_ONLY = "wholeWordsOnly";

    /**
     * Fallback for a property with no non-empty stored value. The item's field is not set, so it
     * keeps whatever value it already held. The item is also marked modified, and nothing in the
     * load resets that flag.
     */
    private void prepareUsingDefaultValue(FindReplaceConfigurationItem item, String property) {
        // The isWarnEnabled check avoids building the formatted message when warnings are off.
        if (LOG.isWarnEnabled()) {
            LOG.warn(String.format("Problem during reading %s from store. Using default value for this property. ",
                                   property));
        }

        item.setModified(true);
    }

    private void provideDirectionForwardValue(ConfigurationStoreService store,
                                              ElementReference findReplaceElement,
                                              FindReplaceConfigurationItem findReplaceConfigItem) {

        // The key holds isDirectionForward, so "true" means forward. Boolean.parseBoolean accepts
        // "true" in any letter case and turns every other non-empty text into false; for example,
        // "yes" loads as false.
        String propertyDirectionForward = store.getProperty(findReplaceElement, DIRECTION);
        if (StringUtils.isNotEmpty(propertyDirectionForward)) {
            findReplaceConfigItem.setDirectionForward(Boolean.parseBoolean(propertyDirectionForward));
        } else {
            prepareUsingDefaultValue(findReplaceConfigItem, DIRECTION);
        }
    }

    private void provideFindReplaceTextValues(ConfigurationStoreService store,
                                              ElementReference findReplaceElement,
                                              FindReplaceConfigurationItem findReplaceConfigItem) {

        // Texts are stored as typed. An empty search or replace text counts the same as a missing
        // one: it leaves the item's current text in place and marks the item modified.
        String propertyFindWhatText = store.getProperty(findReplaceElement, SELECTED_TEXT);
        if (StringUtils.isNotEmpty(propertyFindWhatText)) {
            findReplaceConfigItem.setFindWhatText(propertyFindWhatText);
        } else {
            prepareUsingDefaultValue(findReplaceConfigItem, SELECTED_TEXT);
        }

        String propertyReplaceWithText = store.getProperty(findReplaceElement, REPLACE_WITH);
        if (StringUtils.isNotEmpty(propertyReplaceWithText)) {
            findReplaceConfigItem.setReplaceWithText(propertyReplaceWithText);
        } else {
            prepareUsingDefaultValue(findReplaceConfigItem, REPLACE_WITH);
        }
    }

    private void provideIgnoreCaseValues(ConfigurationStoreService store,
                                         ElementReference findReplaceElement,
                                         FindReplaceConfigurationItem findReplaceConfigItem) {

        // The case flag and the non-breaking-space flag are read independently, so a missing first
        // key does not stop the second from loading.
        String propertyIgnoreCase = store.getProperty(findReplaceElement, IGNORE_CASE);
        if (StringUtils.isNotEmpty(propertyIgnoreCase)) {
            findReplaceConfigItem.setIgnoreCase(Boolean.parseBoolean(propertyIgnoreCase));
        } else {
            prepareUsingDefaultValue(findReplaceConfigItem, IGNORE_CASE);
        }

        String propertyIgnoreNonBreakingSpace = store.getProperty(findReplaceElement, IGNORE_NON_BREAKING_SPACE);
        if (StringUtils.isNotEmpty(propertyIgnoreNonBreakingSpace)) {
            findReplaceConfigItem.setIgnoreNonBreakingSpace(Boolean.parseBoolean(propertyIgnoreNonBreakingSpace));
        } else {
            prepareUsingDefaultValue(findReplaceConfigItem, IGNORE_NON_BREAKING_SPACE);
        }
    }

    private void provideMoreOptionValue(ConfigurationStoreService store,
                                        ElementReference findReplaceElement,
                                        FindReplaceConfigurationItem findReplaceConfigItem) {

        String propertyMoreOptionEnabled = store.getProperty(findReplaceElement, MORE_OPTION_ENABLED);
        if (StringUtils.isNotEmpty(propertyMoreOptionEnabled)) {
            findReplaceConfigItem.setMoreOptionEnabled(Boolean.parseBoolean(propertyMoreOptionEnabled));
        } else {
            prepareUsingDefaultValue(findReplaceConfigItem, MORE_OPTION_ENABLED);
        }
    }

    private void provideSearchOpenedFiles(ConfigurationStoreService store,
                                          ElementReference findReplaceElement,
                                          FindReplaceConfigurationItem findReplaceConfigItem) {

        String propertySearchOpenedFiles = store.getProperty(findReplaceElement, SEARCH_OPENED_FILES);
        if (StringUtils.isNotEmpty(propertySearchOpenedFiles)) {
            findReplaceConfigItem.setSearchOpenedFiles(Boolean.parseBoolean(propertySearchOpenedFiles));
        } else {
            prepareUsingDefaultValue(findReplaceConfigItem, SEARCH_OPENED_FILES);
        }
    }

    private void provideSourceTargetSearchValues(ConfigurationStoreService store,
                                                 ElementReference findReplaceElement,
                                                 FindReplaceConfigurationItem findReplaceConfigItem) {

        // Source and target search are separate keys, each with its own fallback. In the dialog,
        // only the target flag also gates the replace buttons.
        String propertySearchSourceEnabled = store.getProperty(findReplaceElement, SEARCH_SOURCE);
        if (StringUtils.isNotEmpty(propertySearchSourceEnabled)) {
            findReplaceConfigItem.setSearchSourceEnabled(Boolean.parseBoolean(propertySearchSourceEnabled));
        } else {
            prepareUsingDefaultValue(findReplaceConfigItem, SEARCH_SOURCE);
        }

        String propertySearchTargetEnabled = store.getProperty(findReplaceElement, SEARCH_TARGET);
        if (StringUtils.isNotEmpty(propertySearchTargetEnabled)) {
            findReplaceConfigItem.setSearchTargetEnabled(Boolean.parseBoolean(propertySearchTargetEnabled));
        } else {
            prepareUsingDefaultValue(findReplaceConfigItem, SEARCH_TARGET);
        }
    }

    private void provideUseRegexValue(ConfigurationStoreService store,
            ElementReference findReplaceElement,
            FindReplaceConfigurationItem findReplaceConfigItem) {

        String propertyUseRegex = store.getProperty(findReplaceElement, USE_REGEX);
        if (StringUtils.isNotEmpty(propertyUseRegex)) {
            findReplaceConfigItem.setUseRegex(Boolean.parseBoolean(propertyUseRegex));
        } else {
            prepareUsingDefaultValue(findReplaceConfigItem, USE_REGEX);
        }
    }

    private void provideWholeWordOnlyValue(ConfigurationStoreService store,
                                           ElementReference findReplaceElement,
                                           FindReplaceConfigurationItem findReplaceConfigItem) {

        String propertyWholeWordsOnly = store.getProperty(findReplaceElement, WHOLE_WORDS_ONLY);
        if (StringUtils.isNotEmpty(propertyWholeWordsOnly)) {
            findReplaceConfigItem.setWholeWordsOnly(Boolean.parseBoolean(propertyWholeWordsOnly));
        } else {
            prepareUsingDefaultValue(findReplaceConfigItem, WHOLE_WORDS_ONLY);
        }
    }

    /**
     * Copies all eleven settings field by field from source to target. This list must name the
     * same fields as the load and store methods, or a setting would persist in the store but be
     * dropped on copy, or the reverse.
     */
    @Override
    protected void copyItemData(FindReplaceConfigurationItem sourceItem,
                                FindReplaceConfigurationItem targetItem) {
        targetItem.setDirectionForward(sourceItem.isDirectionForward());
        targetItem.setFindWhatText(sourceItem.getFindWhatText());
        targetItem.setIgnoreCase(sourceItem.isIgnoreCase());
        targetItem.setIgnoreNonBreakingSpace(sourceItem.isIgnoreNonBreakingSpace());
        targetItem.setMoreOptionEnabled(sourceItem.isMoreOptionEnabled());
        targetItem.setReplaceWithText(sourceItem.getReplaceWithText());
        targetItem.setSearchOpenedFiles(sourceItem.isSearchOpenedFiles());
        targetItem.setSearchSourceEnabled(sourceItem.isSearchSourceEnabled());
        targetItem.setSearchTargetEnabled(sourceItem.isSearchTargetEnabled());
        targetItem.setWholeWordsOnly(sourceItem.isWholeWordsOnly());
        targetItem.setUseRegex(sourceItem.isUseRegex());
    }

    /**
     * Ignores the options type and returns a new item with whatever defaults its constructor sets.
     */
    @Override
    protected FindReplaceConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
        return new FindReplaceConfigurationItem();
    }

    protected Logger getLog() {
        return LOG;
    }

    /**
     * Name of the child element under the root from getRootElement that holds every find/replace
     * property. The load method looks the element up by this name.
     */
    protected String getStoragerRootElementName() {
        return FIND_REPLACE_PARAM;
    }

    /**
     * Resolves the root element for the given path, then its "findReplaceParams" child, and fills
     * targetItem one property at a time. The helpers are independent, so their order does not
     * change the result, and a missing value only logs and marks the item modified rather than
     * failing. A ConfigurationStoreException from a property read stops the remaining reads,
     * leaves the fields already set in place, and is wrapped.
     */
    @Override
    protected void loadProjectConfigurationItem(ConfigurationStoreService store,
                                                String rootPathInStore,
                                                FindReplaceConfigurationItem targetItem) {

        ElementReference rootElement = getRootElement(store, rootPathInStore);
        ElementReference findReplaceElement = store.getElement(rootElement, getStoragerRootElementName());

        try {
            provideFindReplaceTextValues(store, findReplaceElement, targetItem);
            provideIgnoreCaseValues(store, findReplaceElement, targetItem);
            provideDirectionForwardValue(store, findReplaceElement, targetItem);
            provideMoreOptionValue(store, findReplaceElement, targetItem);
            provideSearchOpenedFiles(store, findReplaceElement, targetItem);
            provideSourceTargetSearchValues(store, findReplaceElement, targetItem);
            provideWholeWordOnlyValue(store, findReplaceElement, targetItem);
            provideUseRegexValue(store, findReplaceElement, targetItem);
        } catch (ConfigurationStoreException e) {
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }

    /**
     * Gets the root element, calls recreateStoragerRootElement, and adds all eleven properties
     * under the element it returns. Booleans are written as "true" or "false", which the load
     * method parses back exactly, and texts are written unchanged. If adding a property throws,
     * the properties before it have already been added, and the exception is wrapped.
     */
    @Override
    protected void storeProjectConfigurationItem(FindReplaceConfigurationItem item,
                                                 ConfigurationStoreService store,
                                                 String rootPathInStore)
            throws ProjectConfigurationItemStoragerException {

        ElementReference rootElement = getRootElement(store, rootPathInStore);
        try {
            ElementReference storagerRoot = recreateStoragerRootElement(store, rootElement);

            store.addProperty(storagerRoot, SELECTED_TEXT, item.getFindWhatText());
            store.addProperty(storagerRoot, REPLACE_WITH, item.getReplaceWithText());
            store.addProperty(storagerRoot, DIRECTION, Boolean.toString(item.isDirectionForward()));
            store.addProperty(storagerRoot, IGNORE_CASE, Boolean.toString(item.isIgnoreCase()));
            store.addProperty(storagerRoot, IGNORE_NON_BREAKING_SPACE, Boolean.toString(item.isIgnoreNonBreakingSpace()));
            store.addProperty(storagerRoot, MORE_OPTION_ENABLED, Boolean.toString(item.isMoreOptionEnabled()));
            store.addProperty(storagerRoot, SEARCH_OPENED_FILES, Boolean.toString(item.isSearchOpenedFiles()));
            store.addProperty(storagerRoot, SEARCH_SOURCE, Boolean.toString(item.isSearchSourceEnabled()));
            store.addProperty(storagerRoot, SEARCH_TARGET, Boolean.toString(item.isSearchTargetEnabled()));
            store.addProperty(storagerRoot, WHOLE_WORDS_ONLY, Boolean.toString(item.isWholeWordsOnly()));
            store.addProperty(storagerRoot, USE_REGEX, Boolean.toString(item.isUseRegex()));
        } catch (ConfigurationStoreException e) {
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }
}
