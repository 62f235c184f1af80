/*
 * Saves and restores a project item's advanced quick-tools settings in a configuration store,
 * under a named child of the root element that getRootElement resolves. Loading starts from the
 * values the item already holds and overwrites each one read from the store. Enum or integer
 * values that fail to parse keep the current value and mark the item modified. Storing gets the
 * child element from recreateStoragerRootElement and writes every setting as text, turning enums
 * into strings with the same four parsers used on load. copyItemData and createFactoryItem are the
 * hooks the base AbstractStorager needs to duplicate and create items.
 */
package org.brarimex.editor.quicktools.store;

import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.quicktools.services.items.QtAdvancedConfigurationItem;
import org.brarimex.editor.quicktools.services.parsers.QtAdvancedMergeFileOptionEnumParser;
import org.brarimex.editor.quicktools.services.parsers.QtAdvancedMergeLocationOptionEnumParser;
import org.brarimex.editor.quicktools.services.parsers.QtAdvancedSplitFileOptionEnumParser;
import org.brarimex.editor.quicktools.services.parsers.QtAdvancedSplitLocationOptionEnumParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtAdvancedConfigurationItemStorager extends AbstractStorager<QtAdvancedConfigurationItem> {

    private static final Logger                               LOG                              = LoggerFactory
            .getLogger(QtAdvancedConfigurationItemStorager.class);

    /**
     * Name of the child element under the root that holds all the properties below; load looks it
     * up through getStoragerRootElementName.
     */
    protected static final String                             ROOT_ELEMENT                     = "qtAdvancedConfiguration";

    /**
     * Property names inside that element. Load and store both use these same constants, so
     * renaming one means values written under the old name are no longer found on load.
     */
    protected static final String                             LOCK_100_MATCHES                 = "lock100Matches";
    protected static final String                             LOCK_CONTEXT_MATCHES             = "lockContextMatches";
    protected static final String                             CLEAR_TARGET                     = "clearTarget";
    protected static final String                             REMOVE_NOTES                     = "removeNotes";
    protected static final String                             SPLIT_FILE_OPTION                = "splitFileOption";
    protected static final String                             SPLIT_LOCATION_OPTION            = "splitLocationOption";
    protected static final String                             SPLIT_TUs_VALUE                  = "splitTUsValue";
    protected static final String                             SPLIT_WORDS_VALUE                = "splitWordsValue";
    protected static final String                             SPLIT_TO_PARTS_VALUE             = "splitToPartsValue";
    protected static final String                             MERGE_FILE_OPTION                = "mergeFileOption";
    protected static final String                             MERGE_LOCATION_OPTION            = "mergeLocationOption";
    /**
     * Warning pattern whose %s is replaced by the property name; only parseInteger uses it.
     */
    protected static final String                             PROBLEM_DURING_READING_FROM_STORE = "Problem during reading %s from store. Using default value for this property.";

    /**
     * Each parser works in both directions: parse(String) turns stored text into an enum on load,
     * and the overload parse(enum) turns the item's enum back into text on store.
     */
    private final QtAdvancedSplitFileOptionEnumParser         _splitFileOptionParser           = new QtAdvancedSplitFileOptionEnumParser();
    private final QtAdvancedMergeFileOptionEnumParser         _mergeFileOptionParser           = new QtAdvancedMergeFileOptionEnumParser();
    private final QtAdvancedSplitLocationOptionEnumParser     _splitLocationParser             = new QtAdvancedSplitLocationOptionEnumParser();
    private final QtAdvancedMergeLocationOptionEnumParser     _mergeLocationParser             = new QtAdvancedMergeLocationOptionEnumParser();

    private QtAdvancedMergeFileOptionEnumParser getMergeFileOptionParser() {
        return _mergeFileOptionParser;
    }

    private QtAdvancedMergeLocationOptionEnumParser getMergeLocationParser() {
        return _mergeLocationParser;
    }

    private QtAdvancedSplitFileOptionEnumParser getSplitFileOptionParser() {
        return _splitFileOptionParser;
    }

    private QtAdvancedSplitLocationOptionEnumParser getSplitLocationParser() {
        return _splitLocationParser;
    }

    /**
     * Reads the merge file option as raw text and hands it to the parser. On EnumParserException
     * the setter is skipped, so the item keeps whatever value it held before the load, and it is
     * flagged modified.
     */
    private void loadMergeFileOption(QtAdvancedConfigurationItem item, ConfigurationStoreService store, ElementReference qtAdvancedElement) {
        String stringProperty = store.getProperty(qtAdvancedElement, MERGE_FILE_OPTION);
        try {
            item.setMergeFileOption(getMergeFileOptionParser().parse(stringProperty));
        }
        catch (EnumParserException e) {
            LOG.warn("QtAdvancedMergeFileOption isn't available. Using default.");
            item.setModified(true);
        }
    }

    /**
     * Same read, parse and fallback pattern as loadMergeFileOption, for the merge location option.
     */
    private void loadMergeLocationOption(QtAdvancedConfigurationItem item, ConfigurationStoreService store, ElementReference qtAdvancedElement) {
        String stringProperty = store.getProperty(qtAdvancedElement, MERGE_LOCATION_OPTION);
        try {
            item.setMergeLocationOption(getMergeLocationParser().parse(stringProperty));
        }
        catch (EnumParserException e) {
            LOG.warn("QtAdvancedMergeLocationOption isn't available. Using default.");
            item.setModified(true);
        }
    }

    /**
     * Same pattern for the split file option; each of these helpers touches only its own field, so
     * the order of the four calls in loadProjectConfigurationItem does not matter.
     */
    private void loadSplitFileOption(QtAdvancedConfigurationItem item, ConfigurationStoreService store, ElementReference qtAdvancedElement) {
        String stringProperty = store.getProperty(qtAdvancedElement, SPLIT_FILE_OPTION);
        try {
            item.setSplitFileOption(getSplitFileOptionParser().parse(stringProperty));
        }
        catch (EnumParserException e) {
            LOG.warn("QtAdvancedSplitFileOption isn't available. Using default.");
            item.setModified(true);
        }
    }

    /**
     * Same pattern for the split location option.
     */
    private void loadSplitLocationOption(QtAdvancedConfigurationItem item, ConfigurationStoreService store, ElementReference qtAdvancedElement) {
        String stringProperty = store.getProperty(qtAdvancedElement, SPLIT_LOCATION_OPTION);
        try {
            item.setSplitLocationOption(getSplitLocationParser().parse(stringProperty));
        }
        catch (EnumParserException e) {
            LOG.warn("QtAdvancedSplitLocationOption isn't available. Using default.");
            item.setModified(true);
        }
    }

    /**
     * Returns stringProperty as an int, or defaultValue if Integer.valueOf rejects it. For example
     * "25" gives 25, while "abc", " 25", null or "3000000000" (beyond int range) throw
     * NumberFormatException and give the default with the item flagged modified.
     */
    private int parseInteger(QtAdvancedConfigurationItem item, String propertyName, String stringProperty, int defaultValue) {
        // Starts at the default, so the return line yields it unchanged when the parse throws; the
        // boxed value is unboxed on return.
        Integer valueForItem = defaultValue;
        try {
            valueForItem = Integer.valueOf(stringProperty);
        }
        catch (NumberFormatException e) {
            LOG.warn(String.format(PROBLEM_DURING_READING_FROM_STORE, propertyName));
            item.setModified(true);
        }
        return valueForItem;
    }

    @Override
    protected void copyItemData(QtAdvancedConfigurationItem sourceItem, QtAdvancedConfigurationItem targetItem) {
        targetItem.setLock100Matches(sourceItem.isLock100Matches());
        targetItem.setLockContextMatches(sourceItem.isLockContextMatches());
        targetItem.setClearTarget(sourceItem.isClearTarget());
        targetItem.setRemoveNotes(sourceItem.isRemoveNotes());
        targetItem.setSplitFileOption(sourceItem.getSplitFileOption());
        targetItem.setSplitLocationOption(sourceItem.getSplitLocationOption());
        targetItem.setSplitTUsValue(sourceItem.getSplitTUsValue());
        targetItem.setSplitToPartsValue(sourceItem.getSplitToPartsValue());
        targetItem.setSplitWordsValue(sourceItem.getSplitWordsValue());
        targetItem.setMergeFileOption(sourceItem.getMergeFileOption());
        targetItem.setMergeLocationOption(sourceItem.getMergeLocationOption());
    }

    @Override
    protected QtAdvancedConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
        return new QtAdvancedConfigurationItem();
    }

    protected Logger getLog() {
        return LOG;
    }

    /**
     * Returns ROOT_ELEMENT; load uses it to find the child element under the root.
     */
    protected String getStoragerRootElementName() {
        return ROOT_ELEMENT;
    }

    @Override
    protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
            QtAdvancedConfigurationItem item) {

        // Resolves the root element for rootPathInStore through the base class helper, the same
        // way storeProjectConfigurationItem does.
        ElementReference rootElement = getRootElement(store, rootPathInStore);

        ElementReference qtAdvancedElement = store.getElement(rootElement, getStoragerRootElementName());
        // If the child element is absent, nothing is read: the item keeps every current value and
        // is not flagged modified.
        if (qtAdvancedElement != null) {
            // Each boolean read passes the item's current value as the third argument to
            // getBooleanProperty, and the result is written straight back.
            boolean booleanProperty = store.getBooleanProperty(qtAdvancedElement, LOCK_100_MATCHES,
                    item.isLock100Matches());
            item.setLock100Matches(booleanProperty);
            booleanProperty = store.getBooleanProperty(qtAdvancedElement, LOCK_CONTEXT_MATCHES,
                    item.isLockContextMatches());
            item.setLockContextMatches(booleanProperty);
            booleanProperty = store.getBooleanProperty(qtAdvancedElement, CLEAR_TARGET, item.isClearTarget());
            item.setClearTarget(booleanProperty);
            booleanProperty = store.getBooleanProperty(qtAdvancedElement, REMOVE_NOTES, item.isRemoveNotes());
            item.setRemoveNotes(booleanProperty);
            // The enum helpers parse and fall back one by one, so one bad value does not stop the
            // others from loading.
            loadSplitFileOption(item, store, qtAdvancedElement);
            loadSplitLocationOption(item, store, qtAdvancedElement);
            loadMergeFileOption(item, store, qtAdvancedElement);
            loadMergeLocationOption(item, store, qtAdvancedElement);
            // Integers are read as text and passed to parseInteger with the item's current value
            // as the fallback. For example, a stored "abc" for splitTUsValue leaves that value as
            // it was and marks the item modified.
            String stringProperty = store.getProperty(qtAdvancedElement, SPLIT_TUs_VALUE);
            int intProperty = parseInteger(item, SPLIT_TUs_VALUE, stringProperty, item.getSplitTUsValue());
            item.setSplitTUsValue(intProperty);
            stringProperty = store.getProperty(qtAdvancedElement, SPLIT_TO_PARTS_VALUE);
            intProperty = parseInteger(item, SPLIT_TO_PARTS_VALUE, stringProperty, item.getSplitToPartsValue());
            item.setSplitToPartsValue(intProperty);
            stringProperty = store.getProperty(qtAdvancedElement, SPLIT_WORDS_VALUE);
            intProperty = parseInteger(item, SPLIT_WORDS_VALUE, stringProperty, item.getSplitWordsValue());
            item.setSplitWordsValue(intProperty);
        }
    }

    @Override
    protected void storeProjectConfigurationItem(QtAdvancedConfigurationItem item, ConfigurationStoreService store,
            String rootPathInStore) throws ProjectConfigurationItemStoragerException {

        // Root lookup sits outside the try, so only failures from the element creation and the
        // property writes below are wrapped.
        ElementReference rootElement = getRootElement(store, rootPathInStore);
        try {
            // All properties below are added to the element returned here; a
            // ConfigurationStoreException from it or from any addProperty call ends the store.
            ElementReference qtAdvancedElement = recreateStoragerRootElement(store, rootElement);
            store.addProperty(qtAdvancedElement, LOCK_100_MATCHES, Boolean.toString(item.isLock100Matches()));
            store.addProperty(qtAdvancedElement, LOCK_CONTEXT_MATCHES, Boolean.toString(item.isLockContextMatches()));
            store.addProperty(qtAdvancedElement, CLEAR_TARGET, Boolean.toString(item.isClearTarget()));
            store.addProperty(qtAdvancedElement, REMOVE_NOTES, Boolean.toString(item.isRemoveNotes()));
            // An EnumParserException while turning an option into text is only logged. That one
            // property is left unwritten while the rest are still stored, and a later load finds
            // no value under its name.
            try {
                store.addProperty(qtAdvancedElement, SPLIT_FILE_OPTION,
                        getSplitFileOptionParser().parse(item.getSplitFileOption()));
            }
            catch (EnumParserException e) {
                LOG.error("Can't parse QtAdvancedSplitFileOption to String.", e);
            }
            try {
                store.addProperty(qtAdvancedElement, SPLIT_LOCATION_OPTION,
                        getSplitLocationParser().parse(item.getSplitLocationOption()));
            }
            catch (EnumParserException e) {
                LOG.error("Can't parse QtAdvancedSplitLocationOption to String.", e);
            }
            // Integers are written with Integer.toString, for example 250 as "250" or -1 as "-1",
            // which parseInteger reads back unchanged.
            store.addProperty(qtAdvancedElement, SPLIT_TUs_VALUE, Integer.toString(item.getSplitTUsValue()));
            store.addProperty(qtAdvancedElement, SPLIT_TO_PARTS_VALUE, Integer.toString(item.getSplitToPartsValue()));
            store.addProperty(qtAdvancedElement, SPLIT_WORDS_VALUE, Integer.toString(item.getSplitWordsValue()));
            // The merge options are written after the integers, although load reads them before;
            // properties are looked up by name, so write order does not affect reading.
            try {
                store.addProperty(qtAdvancedElement, MERGE_FILE_OPTION,
                        getMergeFileOptionParser().parse(item.getMergeFileOption()));
            }
            catch (EnumParserException e) {
                LOG.error("Can't parse QtAdvancedMergeFileOption to String.", e);
            }
            try {
                store.addProperty(qtAdvancedElement, MERGE_LOCATION_OPTION,
                        getMergeLocationParser().parse(item.getMergeLocationOption()));
            }
            catch (EnumParserException e) {
                LOG.error("Can't parse QtAdvancedMergeLocationOption to String.", e);
            }
        }
        catch (ConfigurationStoreException e) {
            // Wraps the store failure in the exception type this method declares, keeping the
            // original as the cause.
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }
}
