/*
 * Reads and writes a project's segmentation settings in a configuration store under an element
 * named "segmentation", and copies them between items. Loading takes nine boolean flags, the
 * segmentation type, the SRX file path, a list of ESM characters and per-locale abbreviation
 * blocks, and keeps the item's current value wherever a boolean is absent. Storing writes the same
 * fields back, turning booleans into "true" or "false" strings and the type into its string form.
 * The nested parser converts between type and stored string in both directions, and load and store
 * share one instance of it.
 */
package org.brarimex.editor.xliff.project;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.xliff.project.config.SegmentationConfigurationItem;
import org.brarimex.editor.xliff.project.config.SegmentationType;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SegmentationConfigurationItemStorager extends AbstractStorager<SegmentationConfigurationItem> {

    /**
     * Converts between SegmentationType and the strings "srx" and "application" stored in the
     * configuration; both directions throw EnumParserException for null or for a value with no
     * mapping, and the callers decide how to recover.
     */
    protected class SegmentationTypeEnumParser implements EnumParser<SegmentationType> {

        protected static final String NULL_TYPE_VALUE = "type for SegmentationType is null.";
        protected static final String UNPARSABLE_ENUM_TYPE = "SegmentationType '%s' isn't available.";

        protected static final String SRX = "srx";
        protected static final String APPLICATION = "application";

        protected static final String NULL_STRING_VALUE = "stringValue for SegmentationType is null.";
        protected static final String UNPARSABLE_STRING = "stringValue for SegmentationType '%s' isn't available.";

        @Override
        public String parse(SegmentationType type) throws EnumParserException {
            if (type == null) {
                throw new EnumParserException(NULL_TYPE_VALUE);
            }

            String typeValue;

            switch (type) {
            case SRX:
                typeValue = SRX;
                break;
            case APPLICATION:
                typeValue = APPLICATION;
                break;
            default:
                throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, type));
            }

            return typeValue;
        }

        @Override
        public SegmentationType parse(String typeValue) throws EnumParserException {
            // Checked before the switch because switching on a null String would throw
            // NullPointerException instead of the parser's own exception.
            if (typeValue == null) {
                throw new EnumParserException(NULL_STRING_VALUE);
            }

            SegmentationType type;

            // Case-sensitive: "srx" gives SRX, while "SRX" or " srx" fall to the default branch
            // and throw.
            switch (typeValue) {
            case SRX:
                type = SegmentationType.SRX;
                break;
            case APPLICATION:
                type = SegmentationType.APPLICATION;
                break;
            default:
                throw new EnumParserException(String.format(UNPARSABLE_STRING, typeValue));
            }

            return type;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(SegmentationConfigurationItemStorager.class);

    private static final String SEGMENTATION_KEY = "segmentation";

    private static final String SEGMENTATION_ON_BREAK = "segmentationOnBreak";
    private static final String SEGMENTATION_TYPE = "type";
    private static final String SRX_FILE_PATH = "srxFile";

    private static final String RULE_1_ENABLED = "rule_1_enabled";
    private static final String RULE_2_ENABLED = "rule_2_enabled";
    private static final String RULE_3_ENABLED = "rule_3_enabled";

    private static final String SINGLE_ESM = "esmCharacter";
    private static final String ESM_CHARACTERS = "esmCharacter";

    private static final String CARRIAGE_RETURN_ESM = "crEsm";
    private static final String TAB_ESM = "tabEsm";
    private static final String LINE_FEED_ESM = "lineFeedEsm";
    private static final String NBSP_ESM = "nbspEsm";
    private static final String SPACE_ESM = "spaceEsm";

    private static final String ABBREVIATIONS = "abbreviations";
    private static final String BLOCK = "block";
    private static final String LOCALE = "locale";
    private static final String SINGLE_ABBREVIATION = "abbreviation";

    /**
     * One parser instance, used by both loadSegmentationType and storeProjectConfigurationItem.
     */
    private final SegmentationTypeEnumParser _segmentationParser = new SegmentationTypeEnumParser();

    private SegmentationTypeEnumParser getSegmentationParser() {
        return _segmentationParser;
    }

    /**
     * Builds a locale-to-abbreviations map from the numbered block children of the abbreviations
     * element, keeping the order in which they are stored.
     */
    private Map<Locale, List<String>> loadAbbreviations(ElementReference segmentationElement,
            ConfigurationStoreService store) {

        ElementReference abbrevElement = store.getElement(segmentationElement, ABBREVIATIONS);

        Map<Locale, List<String>> abbreviationsMap = new LinkedHashMap<>();

        int count = store.countElements(abbrevElement, BLOCK);

        // Blocks are addressed with 1-based indexes, so the loop runs from 1 to count inclusive;
        // with no blocks the map stays empty.
        if (count > 0) {
            for (int i = 1; i <= count; i++) {
                ElementReference blockElement = store.getElement(abbrevElement,
                        StorePathUtil.arrayElement(BLOCK, i));

                List<String> abbList = store.getList(blockElement, SINGLE_ABBREVIATION);

                String stringLocale = store.getProperty(blockElement, LOCALE);

                // A block whose locale string fails checkLocale is skipped along with its
                // abbreviations; if two blocks name the same locale, the later one replaces the
                // earlier in the map.
                if (Locale.checkLocale(stringLocale)) {
                    Locale locale = Locale.makeLocale(stringLocale);
                    abbreviationsMap.put(locale, abbList);
                }
            }
        }
        return abbreviationsMap;
    }

    private void loadSegmentationType(ConfigurationStoreService store, ElementReference segmentationElement,
            SegmentationConfigurationItem targetItem) {

        String stringProperty = store.getProperty(segmentationElement, SEGMENTATION_TYPE);

        // On a null or unknown stored value the item's current type is left unchanged and the item
        // is flagged as modified.
        try {
            targetItem.setSegmentationType(getSegmentationParser().parse(stringProperty));
        } catch (EnumParserException e) {
            LOG.warn("SegmentationType isn't available. Using default.");
            targetItem.setModified(true);
        }
    }

    /**
     * Writes one block per locale under a new abbreviations element, each block holding a locale
     * property and the abbreviation list.
     */
    private void storeAbbreviations(ConfigurationStoreService store, ElementReference segmentationElement,
            SegmentationConfigurationItem configurationItem) {
        Map<Locale, List<String>> abbreviationsMap = configurationItem.getAbbreviationsMap();

        // The abbreviations element is added even when the map is empty.
        ElementReference abbrevElement = store.addProperty(segmentationElement, ABBREVIATIONS, null);

        for (Map.Entry<Locale, List<String>> abbreviationEntry : abbreviationsMap.entrySet()) {

            List<String> abbList = abbreviationEntry.getValue();

            // Locales with an empty list get no block, so after storing and loading again those
            // locales are absent from the map rather than mapped to an empty list.
            if (!abbList.isEmpty()) {
                ElementReference blockElement = store.addProperty(abbrevElement, BLOCK, null);
                store.addProperty(blockElement, LOCALE, abbreviationEntry.getKey().toString());
                store.addList(blockElement, SINGLE_ABBREVIATION, abbList, true);
            }
        }
    }

    @Override
    protected void copyItemData(SegmentationConfigurationItem sourceItem, SegmentationConfigurationItem targetItem) {

        targetItem.setCarriageReturnEsm(sourceItem.isCarriageReturnEsm());
        targetItem.setLineFeedEsm(sourceItem.isLineFeedEsm());
        targetItem.setNbspEsm(sourceItem.isNbspEsm());
        targetItem.setRule1Enabled(sourceItem.isRule1Enabled());
        targetItem.setRule2Enabled(sourceItem.isRule2Enabled());
        targetItem.setRule3Enabled(sourceItem.isRule3Enabled());
        targetItem.setSegmentationOnBreak(sourceItem.isSegmentationOnBreak());
        targetItem.setSpaceEsm(sourceItem.isSpaceEsm());
        targetItem.setTabEsm(sourceItem.isTabEsm());

        Map<Locale, List<String>> abbreviationsMap = sourceItem.getAbbreviationsMap();
        // The map and the ESM list are new collections, so adding or removing entries on the
        // target does not touch the source; the per-locale lists inside the map are the same list
        // objects as in the source.
        Map<Locale, List<String>> newAbbreviationsMap = new LinkedHashMap<>(abbreviationsMap);
        targetItem.setAbbreviationsMap(newAbbreviationsMap);

        List<String> newEsmCharacters = new ArrayList<>(sourceItem.getEsmCharacters());
        targetItem.setEsmCharacters(newEsmCharacters);

        targetItem.setSegmentationType(sourceItem.getSegmentationType());
        targetItem.setSrxFilePath(sourceItem.getSrxFilePath());
    }

    @Override
    protected SegmentationConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
        return new SegmentationConfigurationItem();
    }

    protected Logger getLog() {
        return LOG;
    }

    /**
     * Name of the child element under the project root that holds all segmentation settings.
     */
    protected String getStoragerRootElementName() {
        return SEGMENTATION_KEY;
    }

    @Override
    protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
            SegmentationConfigurationItem targetItem) {

        ElementReference rootElement = getRootElement(store, rootPathInStore);
        ElementReference segmentationElement = store.getElement(rootElement, getStoragerRootElementName());

        if (segmentationElement != null) {
            // Each boolean read passes the item's current value as default, so a flag missing from
            // the store keeps its existing value instead of becoming false.
            boolean b = store.getBooleanProperty(segmentationElement, SEGMENTATION_ON_BREAK,
                    targetItem.isSegmentationOnBreak());
            targetItem.setSegmentationOnBreak(b);

            b = store.getBooleanProperty(segmentationElement, CARRIAGE_RETURN_ESM, targetItem.isCarriageReturnEsm());
            targetItem.setCarriageReturnEsm(b);

            b = store.getBooleanProperty(segmentationElement, TAB_ESM, targetItem.isTabEsm());
            targetItem.setTabEsm(b);

            b = store.getBooleanProperty(segmentationElement, LINE_FEED_ESM, targetItem.isLineFeedEsm());
            targetItem.setLineFeedEsm(b);

            b = store.getBooleanProperty(segmentationElement, NBSP_ESM, targetItem.isNbspEsm());
            targetItem.setNbspEsm(b);

            b = store.getBooleanProperty(segmentationElement, SPACE_ESM, targetItem.isSpaceEsm());
            targetItem.setSpaceEsm(b);

            b = store.getBooleanProperty(segmentationElement, RULE_1_ENABLED, targetItem.isRule1Enabled());
            targetItem.setRule1Enabled(b);

            b = store.getBooleanProperty(segmentationElement, RULE_2_ENABLED, targetItem.isRule2Enabled());
            targetItem.setRule2Enabled(b);

            b = store.getBooleanProperty(segmentationElement, RULE_3_ENABLED, targetItem.isRule3Enabled());
            targetItem.setRule3Enabled(b);

            // An unreadable type keeps the current one and marks the item modified.
            loadSegmentationType(store, segmentationElement, targetItem);

            // Read with no default, unlike the booleans, so the path is replaced outright by
            // getProperty's result even when the key is absent.
            targetItem.setSrxFilePath(store.getProperty(segmentationElement, SRX_FILE_PATH));

            ElementReference esmElement = store.getElement(segmentationElement, SINGLE_ESM);

            List<String> characters = store.getList(esmElement, ESM_CHARACTERS);

            targetItem.setEsmCharacters(characters);

            // The abbreviations are always replaced with a newly built map, which is empty when no
            // blocks are stored.
            Map<Locale, List<String>> abbreviations = loadAbbreviations(segmentationElement, store);
            targetItem.setAbbreviationsMap(abbreviations);
        }
    }

    @Override
    protected void storeProjectConfigurationItem(SegmentationConfigurationItem item, ConfigurationStoreService store,
            String rootPathInStore) throws ProjectConfigurationItemStoragerException {

        ElementReference rootElement = getRootElement(store, rootPathInStore);

        try {
            ElementReference segmentationElement = recreateStoragerRootElement(store, rootElement);

            // Booleans are stored as the strings "true" or "false", which the boolean reads in
            // loadProjectConfigurationItem take back.
            String value = Boolean.toString(item.isSegmentationOnBreak());
            store.addProperty(segmentationElement, SEGMENTATION_ON_BREAK, value);

            // A type that cannot be converted is logged and its property left out, and the rest of
            // the item is still written; loading that configuration then keeps the existing type
            // and marks the item modified.
            try {
                store.addProperty(segmentationElement, SEGMENTATION_TYPE,
                        getSegmentationParser().parse(item.getSegmentationType()));
            } catch (EnumParserException e) {
                LOG.error("Can't parse SegmentationType to String.", e);
            }

            store.addProperty(segmentationElement, SRX_FILE_PATH, item.getSrxFilePath());

            store.addProperty(segmentationElement, CARRIAGE_RETURN_ESM, Boolean.toString(item.isCarriageReturnEsm()));
            store.addProperty(segmentationElement, LINE_FEED_ESM, Boolean.toString(item.isLineFeedEsm()));
            store.addProperty(segmentationElement, NBSP_ESM, Boolean.toString(item.isNbspEsm()));
            store.addProperty(segmentationElement, SPACE_ESM, Boolean.toString(item.isSpaceEsm()));
            store.addProperty(segmentationElement, TAB_ESM, Boolean.toString(item.isTabEsm()));

            store.addProperty(segmentationElement, RULE_1_ENABLED, Boolean.toString(item.isRule1Enabled()));
            store.addProperty(segmentationElement, RULE_2_ENABLED, Boolean.toString(item.isRule2Enabled()));
            store.addProperty(segmentationElement, RULE_3_ENABLED, Boolean.toString(item.isRule3Enabled()));

            List<String> esmCharacters = item.getEsmCharacters();

            // The ESM characters are written as a list under their own child element, matching the
            // getElement and getList pair used when loading.
            ElementReference esmElement = store.addProperty(segmentationElement, SINGLE_ESM, null);
            store.addList(esmElement, ESM_CHARACTERS, esmCharacters, true);

            // Abbreviations are written last, after all flags, the path and the ESM list.
            storeAbbreviations(store, segmentationElement, item);

        } catch (ConfigurationStoreException e) {
            LOG.error(e.getMessage(), e);
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }
}
