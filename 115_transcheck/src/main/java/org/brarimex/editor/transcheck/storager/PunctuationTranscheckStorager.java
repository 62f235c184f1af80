/*
 * Moves the punctuation check's settings between a TranscheckConfigurationItem and a
 * ConfigurationStoreService tree, and from one item to another. Besides three flags, the check has
 * a string-to-string punctuation map. storeProperties writes that map as
 * properties/punctuationMap/map, with one mapEntry child per entry, each holding a key and a
 * value. loadPunctuationMap counts the mapEntry children, reads them back by index into a HashMap,
 * and returns the map it was given when it finds none. createFactoryProperties supplies the
 * five-mark default map from provideDefaultPunctuationMap.
 */
package org.brarimex.editor.transcheck.storager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.transcheck.services.config.properties.PunctuationTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

public class PunctuationTranscheckStorager implements TranscheckTestStorager {

    protected static final String DOUBLE_PUNCTUATION = "doublePunctuation"; //$NON-NLS-1$
    protected static final String EXCLUDE_CONTEXT_MATCHES = "excludeContextMatches"; //$NON-NLS-1$
    protected static final String EXCLUDE_EXACT_MATCHES = "excludeExactMatches"; //$NON-NLS-1$
    /**
     * KEY, VALUE, MAP and MAP_ENTRY name the nested levels of the stored punctuation map, so store
     * and load must use them identically.
     */
    protected static final String KEY = "key"; //$NON-NLS-1$
    protected static final String MAP = "map"; //$NON-NLS-1$
    protected static final String MAP_ENTRY = "mapEntry"; //$NON-NLS-1$
    public static final String PUNCTUATION = "punctuation"; //$NON-NLS-1$
    protected static final String PUNCTUATION_MAP = "punctuationMap"; //$NON-NLS-1$
    protected static final String VALUE = "value"; //$NON-NLS-1$

    @Override
    public void copyProperties(
            TranscheckConfigurationItem sourceItem,
            TranscheckConfigurationItem targetItem) {
        PunctuationTranscheckProperties sourceProp = sourceItem
                .getTranscheckTestProperty(PunctuationTranscheckProperties.class);
        PunctuationTranscheckProperties targetProp = targetItem
                .getTranscheckTestProperty(PunctuationTranscheckProperties.class);

        targetProp.setEnabled(sourceProp.isEnabled());
        targetProp.setExcludeContextMatches(sourceProp
                .isExcludeContextMatches());
        targetProp.setExcludeExactMatches(sourceProp.isExcludeExactMatches());
        targetProp.setDoublePunctuationCheck(sourceProp
                .isDoublePunctuationCheck());
        // The map is handed over as getPunctuationMap returns it; no new map is built here.
        targetProp.setPunctuationMap(sourceProp.getPunctuationMap());

    }

    @Override
    public void createFactoryProperties(TranscheckConfigurationItem item) {
        PunctuationTranscheckProperties prop = item
                .getTranscheckTestProperty(PunctuationTranscheckProperties.class);

        prop.setExcludeContextMatches(false);
        prop.setExcludeExactMatches(false);
        prop.setDoublePunctuationCheck(false);
        // Every flag starts off, and the map starts with the five identity pairs.
        prop.setPunctuationMap(provideDefaultPunctuationMap());

        prop.setEnabled(false);
        prop.setModified(false);
    }

    @Override
    public String getCheckName() {
        return PUNCTUATION;
    }

    @Override
    public void loadProperties(TranscheckConfigurationItem item,
            ConfigurationStoreService store, ElementReference tcElement) {
        PunctuationTranscheckProperties prop = item
                .getTranscheckTestProperty(PunctuationTranscheckProperties.class);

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

        // The double-punctuation flag is read like the exclude flags, with the current value as
        // getBooleanProperty's fallback argument.
        Boolean doublePunctuation = store.getBooleanProperty(propertiesElement,
                DOUBLE_PUNCTUATION, prop.isDoublePunctuationCheck());
        prop.setDoublePunctuationCheck(doublePunctuation);

        // The map has its own punctuationMap element inside "properties", and loadPunctuationMap
        // descends one further level to "map".
        ElementReference punctuationMapRef = store.getElement(propertiesElement,
                PUNCTUATION_MAP);

        // The current map is passed as the default and comes back unchanged when the store holds
        // no entries.
        Map<String, String> punctuationMap = loadPunctuationMap(store,
                punctuationMapRef, prop.getPunctuationMap());
        prop.setPunctuationMap(punctuationMap);

    }

    @Override
    public void storeProperties(TranscheckConfigurationItem item,
            ConfigurationStoreService store, ElementReference tcElement) {
        PunctuationTranscheckProperties prop = item
                .getTranscheckTestProperty(PunctuationTranscheckProperties.class);

        store.addProperty(tcElement, "enabled", Boolean.toString(prop
                .isEnabled()));
        ElementReference propertiesElement = store.addProperty(tcElement,
                "properties", null);
        store.addProperty(propertiesElement, EXCLUDE_CONTEXT_MATCHES,
                Boolean.toString(prop.isExcludeContextMatches()));
        store.addProperty(propertiesElement, EXCLUDE_EXACT_MATCHES,
                Boolean.toString(prop.isExcludeExactMatches()));
        store.addProperty(propertiesElement, DOUBLE_PUNCTUATION,
                Boolean.toString(prop.isDoublePunctuationCheck()));

        // Two null-valued entries build the punctuationMap/map nesting that loadPunctuationMap
        // expects.
        ElementReference punctuationMap = store.addProperty(propertiesElement,
                PUNCTUATION_MAP, null);

        ElementReference mapElement = store.addProperty(punctuationMap,
                MAP, null);

        // Entries are written in the map's iteration order. That is insertion order for the
        // LinkedHashMap from the factory defaults, but no fixed order for the HashMap built by
        // loadPunctuationMap.
        for (Map.Entry<String, String> entry : prop.getPunctuationMap().entrySet()) {
            ElementReference mapEntryElement = store.addProperty(mapElement,
                    MAP_ENTRY, null);
            store.addProperty(mapEntryElement, KEY, entry.getKey());
            store.addProperty(mapEntryElement, VALUE, entry.getValue());
        }

    }

    /**
     * Reads every mapEntry under propertyElement/map into a new HashMap. For example, a stored map
     * with three entries gives countEntries 3, and indices 1, 2 and 3 are each read for key and
     * value.
     */
    private Map<String, String> loadPunctuationMap(
            ConfigurationStoreService store,
            ElementReference propertyElement, Map<String, String> defaultMap) {
        Map<String, String> map = new HashMap<String, String>();
        ElementReference mapElement = store.getElement(propertyElement,
                MAP);

        int countEntries = store.countElements(mapElement, MAP_ENTRY);
        // Indices run from 1 to countEntries inclusive. Each is combined with MAP_ENTRY by
        // StorePathUtil.arrayElement to address one mapEntry.
        for (int i = 1; i <= countEntries; i++) {
            ElementReference element = store.getElement(mapElement,
                    StorePathUtil.arrayElement(MAP_ENTRY, i));
            String key = store.getProperty(element, KEY);
            String value = store.getProperty(element, VALUE);
            // If two entries share a key, such as two "." keys, put keeps the later value.
            map.put(key, value);
        }
        // With zero entries found, the caller's map is returned itself, so an empty stored map
        // loads as the previous or default map.
        return map.isEmpty() ? defaultMap : map;
    }

    /**
     * Pairs each of the five marks with itself. The LinkedHashMap keeps the order . , ? : ! when
     * the map is stored.
     */
    private Map<String, String> provideDefaultPunctuationMap() {
        Map<String, String> defaultPunctuationMap = new LinkedHashMap<String, String>();
        defaultPunctuationMap.put(".", "."); //$NON-NLS-1$ //$NON-NLS-2$
        defaultPunctuationMap.put(",", ","); //$NON-NLS-1$ //$NON-NLS-2$
        defaultPunctuationMap.put("?", "?"); //$NON-NLS-1$ //$NON-NLS-2$
        defaultPunctuationMap.put(":", ":"); //$NON-NLS-1$ //$NON-NLS-2$
        defaultPunctuationMap.put("!", "!"); //$NON-NLS-1$ //$NON-NLS-2$
        return defaultPunctuationMap;
    }

}
