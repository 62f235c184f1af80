/*
 * Maps the segment-length check's settings between a TranscheckConfigurationItem and the
 * configuration store, and also supplies factory defaults and item-to-item copies. Each method
 * fetches the SegmentLengthTranscheckProperties object from the item by its class and works on it
 * in place. loadProperties reads the same layout that storeProperties writes: "enabled" on the
 * check element, and every other setting under its "properties" child. Values already in the
 * properties object act as fallbacks during loading, so a missing boolean or a bad number keeps
 * the earlier value. A bad number is logged and flags the properties as modified.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.transcheck.services.config.properties.SegmentLengthTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SegmentLengthTranscheckStorager implements TranscheckTestStorager {

    private static final Logger LOG = LoggerFactory
            .getLogger(SegmentLengthTranscheckStorager.class);

    /**
     * Key names under the "properties" child element; loadProperties and storeProperties share
     * these constants, so renaming one changes the stored layout and entries saved under the old
     * name are no longer found.
     */
    protected static final String CHAR_EXPANSION  = "charExpansion";
    protected static final String EXCLUDE_CONTEXT_MATCHES = "excludeContextMatches";
    protected static final String EXCLUDE_EXACT_MATCHES = "excludeExactMatches";
    protected static final String MAX_LEN_ATTRIBUTE  = "maxLenAttribute";
    protected static final String MAX_LENGTH  = "maxLength";
    protected static final String MAX_PARTIAL_CHAR_EXPANSION  = "maxPartialCharExpansion";
    protected static final String MAX_PARTIAL_WORD_EXPANSION = "maxPartialWordExpansion";
    protected static final String MIN_LENGTH = "minLength";
    protected static final String MIN_PARTIAL_CHAR_EXPANSION = "minPartialCharExpansion";
    protected static final String MIN_PARTIAL_WORD_EXPANSION = "minPartialWordExpansion";
    /**
     * Warning template for parseInteger; %s receives the property key, e.g. "maxLength".
     */
    protected static final String PROBLEM_DURING_READING_FROM_STORE = "Problem during reading %s from store. Using default value for this property. ";
    /**
     * Name of this check, returned by getCheckName.
     */
    public static final String SEGMENT_LENGTH = "segmentLength";
    protected static final String STRICT_CHAR_LEN = "strictCharLen";
    protected static final String WORD_EXPANSION  = "wordExpansion";

    @Override
    public void copyProperties(TranscheckConfigurationItem sourceItem,
            TranscheckConfigurationItem targetItem) {

        // Copies every setting field from source to target but leaves the target's modified flag
        // untouched.
        SegmentLengthTranscheckProperties sourceProp = sourceItem.getTranscheckTestProperty(SegmentLengthTranscheckProperties.class);
        SegmentLengthTranscheckProperties targetProp = targetItem.getTranscheckTestProperty(SegmentLengthTranscheckProperties.class);

        targetProp.setEnabled(sourceProp.isEnabled());
        targetProp.setExcludeContextMatches(sourceProp.isExcludeContextMatches());
        targetProp.setExcludeExactMatches(sourceProp.isExcludeExactMatches());
        targetProp.setCharExpansion(sourceProp.isCharExpansion());
        targetProp.setMaxLenAttribute(sourceProp.isMaxLenAttribute());
        targetProp.setStrictCharLen(sourceProp.isStrictCharLen());
        targetProp.setWordExpansion(sourceProp.isWordExpansion());
        targetProp.setMaxLength(sourceProp.getMaxLength());
        targetProp.setMinLength(sourceProp.getMinLength());
        targetProp.setMaxPartialCharExpansion(sourceProp.getMaxPartialCharExpansion());
        targetProp.setMinPartialCharExpansion(sourceProp.getMinPartialCharExpansion());
        targetProp.setMaxPartialWordExpansion(sourceProp.getMaxPartialWordExpansion());
        targetProp.setMinPartialWordExpansion(sourceProp.getMinPartialWordExpansion());
    }

    @Override
    public void createFactoryProperties(TranscheckConfigurationItem item) {
        // Factory defaults: every flag off, both length limits 0, check disabled.
        SegmentLengthTranscheckProperties prop = item.getTranscheckTestProperty(SegmentLengthTranscheckProperties.class);
        prop.setExcludeContextMatches(false);
        prop.setExcludeExactMatches(false);
        prop.setCharExpansion(false);
        prop.setMaxLenAttribute(false);
        prop.setStrictCharLen(false);
        prop.setWordExpansion(false);
        prop.setMaxLength(0);
        prop.setMinLength(0);
        // Partial expansion bounds default to 100 for the minimum and 200 for the maximum, for
        // both characters and words.
        prop.setMaxPartialCharExpansion(200);
        prop.setMinPartialCharExpansion(100);
        prop.setMaxPartialWordExpansion(200);
        prop.setMinPartialWordExpansion(100);
        prop.setEnabled(false);
        // The modified flag is cleared last, after all other defaults are set.
        prop.setModified(false);
    }

    @Override
    public String getCheckName() {
        return SEGMENT_LENGTH;
    }

    @Override
    public void loadProperties(TranscheckConfigurationItem item,
            ConfigurationStoreService store, ElementReference tcElement) {
        // Each read passes the current value as the fallback, so whatever the properties object
        // held before loading survives a missing entry.
        SegmentLengthTranscheckProperties prop = item.getTranscheckTestProperty(SegmentLengthTranscheckProperties.class);

        // "enabled" sits on the check element itself rather than under "properties", matching
        // where storeProperties writes it.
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
        Boolean charExpansion = store.getBooleanProperty(propertiesElement,
                CHAR_EXPANSION, prop.isCharExpansion());
        prop.setCharExpansion(charExpansion);
        Boolean maxLenAttribute = store.getBooleanProperty(propertiesElement,
                MAX_LEN_ATTRIBUTE, prop.isMaxLenAttribute());
        prop.setMaxLenAttribute(maxLenAttribute);
        Boolean strictCharLen = store.getBooleanProperty(propertiesElement,
                STRICT_CHAR_LEN, prop.isStrictCharLen());
        prop.setStrictCharLen(strictCharLen);
        Boolean wordExpansion = store.getBooleanProperty(propertiesElement,
                WORD_EXPANSION, prop.isWordExpansion());
        prop.setWordExpansion(wordExpansion);

        // Integer settings are read as raw strings and parsed here rather than through a typed
        // getter, so an unreadable value can be logged and flagged per key.
        Integer maxLength = prop.getMaxLength();
        String propertyFromStore = store.getProperty(propertiesElement,
                MAX_LENGTH);
        // Example: a stored "150" sets maxLength to 150; a stored "15x" logs a warning, keeps the
        // previous maxLength and marks the properties modified.
        maxLength = parseInteger(prop, MAX_LENGTH, propertyFromStore, maxLength);
        prop.setMaxLength(maxLength);

        Integer minLength = prop.getMinLength();
        propertyFromStore = store.getProperty(propertiesElement, MIN_LENGTH);
        minLength = parseInteger(prop, MIN_LENGTH, propertyFromStore, minLength);
        prop.setMinLength(minLength);

        Integer maxPartialCharExpansion = prop.getMaxPartialCharExpansion();
        propertyFromStore = store.getProperty(propertiesElement, MAX_PARTIAL_CHAR_EXPANSION);
        maxPartialCharExpansion = parseInteger(prop, MAX_PARTIAL_CHAR_EXPANSION, propertyFromStore, maxPartialCharExpansion);
        prop.setMaxPartialCharExpansion(maxPartialCharExpansion);

        Integer minPartialCharExpansion = prop.getMinPartialCharExpansion();
        propertyFromStore = store.getProperty(propertiesElement, MIN_PARTIAL_CHAR_EXPANSION);
        minPartialCharExpansion = parseInteger(prop, MIN_PARTIAL_CHAR_EXPANSION, propertyFromStore, minPartialCharExpansion);
        prop.setMinPartialCharExpansion(minPartialCharExpansion);

        Integer maxPartialWordExpansion = prop.getMaxPartialWordExpansion();
        propertyFromStore = store.getProperty(propertiesElement, MAX_PARTIAL_WORD_EXPANSION);
        maxPartialWordExpansion = parseInteger(prop, MAX_PARTIAL_WORD_EXPANSION, propertyFromStore, maxPartialWordExpansion);
        prop.setMaxPartialWordExpansion(maxPartialWordExpansion);

        Integer minPartialWordExpansion = prop.getMinPartialWordExpansion();
        propertyFromStore = store.getProperty(propertiesElement, MIN_PARTIAL_WORD_EXPANSION);
        minPartialWordExpansion = parseInteger(prop, MIN_PARTIAL_WORD_EXPANSION, propertyFromStore, minPartialWordExpansion);
        prop.setMinPartialWordExpansion(minPartialWordExpansion);
    }

    @Override
    public void storeProperties(TranscheckConfigurationItem item,
            ConfigurationStoreService store, ElementReference tcElement) {
        // Writes all fields as strings, booleans as "true"/"false" and integers in decimal, in the
        // layout loadProperties expects; the modified flag itself is not stored.
        SegmentLengthTranscheckProperties prop = item.getTranscheckTestProperty(SegmentLengthTranscheckProperties.class);
        store.addProperty(tcElement, "enabled",
                Boolean.toString(prop.isEnabled()));
        // Adding "properties" with a null value creates the child element, and the reference it
        // returns is the parent for every setting below.
        ElementReference propertiesElement = store.addProperty(tcElement,
                "properties", null);

        store.addProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
                Boolean.toString(prop.isExcludeContextMatches()));
        store.addProperty(propertiesElement, EXCLUDE_EXACT_MATCHES,
                Boolean.toString(prop.isExcludeExactMatches()));
        store.addProperty(propertiesElement, CHAR_EXPANSION,
                Boolean.toString(prop.isCharExpansion()));
        store.addProperty(propertiesElement, MAX_LEN_ATTRIBUTE,
                Boolean.toString(prop.isMaxLenAttribute()));
        store.addProperty(propertiesElement, STRICT_CHAR_LEN,
                Boolean.toString(prop.isStrictCharLen()));
        store.addProperty(propertiesElement, WORD_EXPANSION,
                Boolean.toString(prop.isWordExpansion()));
        store.addProperty(propertiesElement, MAX_LENGTH,
                Integer.toString(prop.getMaxLength()));
        store.addProperty(propertiesElement, MIN_LENGTH,
                Integer.toString(prop.getMinLength()));
        store.addProperty(propertiesElement, MAX_PARTIAL_CHAR_EXPANSION,
                Integer.toString(prop.getMaxPartialCharExpansion()));
        store.addProperty(propertiesElement, MIN_PARTIAL_CHAR_EXPANSION,
                Integer.toString(prop.getMinPartialCharExpansion()));
        store.addProperty(propertiesElement, MAX_PARTIAL_WORD_EXPANSION,
                Integer.toString(prop.getMaxPartialWordExpansion()));
        store.addProperty(propertiesElement, MIN_PARTIAL_WORD_EXPANSION,
                Integer.toString(prop.getMinPartialWordExpansion()));
    }

    /**
     * Returns the parsed value, or defaultValue when propertyValue cannot be parsed as an int.
     */
    private Integer parseInteger(SegmentLengthTranscheckProperties prop, String propertyName, String propertyValue, Integer defaultValue){
        Integer valueForStore = defaultValue;
        try {
            // Integer.valueOf throws NumberFormatException for null, empty, space-padded or
            // out-of-int-range text, so each of those cases takes the default path.
            valueForStore = Integer.valueOf(propertyValue);
        }catch (NumberFormatException e) {
            LOG.warn(String.format(PROBLEM_DURING_READING_FROM_STORE, propertyName));
            // Sets the modified flag on the properties object, not on the item.
            prop.setModified(true);
        }
        return valueForStore;
    }
}
