/*
 * Saves the fields of an MlSharedDataConfigurationItem as properties of one element below the
 * project configuration root in a ConfigurationStoreService, and reads them back onto an item. The
 * fields are two timestamps, a set of boolean display flags and an integer config id. Loading and
 * storing use the same key constants, so a key renamed in one direction must be renamed in the
 * other. copyItemData moves the same fields between two in-memory items, and createFactoryItem
 * builds the starting item from the options that the factory holder supplies for a given options
 * type. Dates are UTC strings in the store and millisecond timestamps in the item, and a date of
 * -1 is not written.
 */
package org.brarimex.editor.preferences.store.project;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.mloptions.FactoryMlProjectOptionsHolder;
import org.brarimex.editor.project.services.strategy.ProjectFeatureStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MlSharedDataConfigurationItemStorager
        extends AbstractStorager<MlSharedDataConfigurationItem> {

    /**
     * Each of these keys is used by both the loader and the storer; changing a value makes the
     * loader stop finding data that was saved under the old key.
     */
    private static final String CREATION_DATE = "creationDate";
    private static final String DISABLE_LOCK_SEGMENT = "disableLockSegment";
    private static final String DISABLE_TRANSLATION_PREVIEW = "disableTranslationPreview";
    private static final String ELEMENT_NAME = "MlSharedData";
    private static final String ENABLE_QUERY_MANAGEMENT = "enableQueryManagement";
    private static final String FILTER_SEGMENT_HISTORY = "filterSegmentHistory";
    private static final String HIDE_FILE_PREVIEW = "hideFilePreview";
    private static final String HIDE_MACHINE_TRANSLATION = "hideMachineTranslation";
    private static final String HIDE_MT_SCORE = "hideMtScore";
    private static final String HIDE_TRANSLATION_NOTES = "hideTranslationNotes";
    private static final String LAST_SAVED_DATE = "lastSavedDate";
    private static final String NEXT_GEN_TRANSCHECK_CONFIG_ID = "nextGenTranscheckConfigId";

    private static final String HIDE_SPELL_PREFERENCES = "hideSpellcheckPreferences";

    private static final Logger LOG = LoggerFactory
            .getLogger(MlSharedDataConfigurationItemStorager.class);

    @Override
    protected void copyItemData(MlSharedDataConfigurationItem sourceItem,
            MlSharedDataConfigurationItem targetItem) {
        targetItem.setMlCreationDate(sourceItem.getMlCreationDate());
        targetItem.setLastSavedDate(sourceItem.getLastSavedDate());
        targetItem.setDisableTranslatedFileButtons(
                sourceItem.isDisableTranslatedFileButtons());
        targetItem.setHideNotesTable(sourceItem.isHideNotesTable());
        targetItem.setFilterSegmentHistoryData(
                sourceItem.isFilterSegmentHistoryData());
        targetItem.setHideMachineTranslation(
                sourceItem.isHideMachineTranslation());
        targetItem.setHideMtScore(sourceItem.isHideMtScore());
        targetItem.setDisableLockSegmentButton(
                sourceItem.isDisableLockSegmentButton());
        targetItem.setHideFilePreview(sourceItem.isHideFilePreview());
        targetItem.setEnableQueryManagement(sourceItem.isEnableQueryManagement());
        targetItem.setNextGenTranscheckConfigId(sourceItem.getNextGenTranscheckConfigId());
        // The strategies are merged into the target's existing map rather than replacing it: an
        // entry keyed by the same strategy class is overwritten by the source's, and any other
        // entries already in the target stay.
        Map<Class<? extends ProjectFeatureStrategy>, ProjectFeatureStrategy> featureStrategies = targetItem
                .getFeatureStrategies();
        featureStrategies.putAll(sourceItem.getFeatureStrategies());
        targetItem.setMlProjectOptions(sourceItem.getMlProjectOptions());
    }

    @Override
    protected MlSharedDataConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
        // The item is built around the options that FactoryMlProjectOptionsHolder provides for the
        // requested type, and its creation date is stamped with the current time in milliseconds.
        MlSharedDataConfigurationItem sharedDataConfigurationItem = new MlSharedDataConfigurationItem(
                FactoryMlProjectOptionsHolder
                        .provideMlProjectOptions(mlProjectOptionsType));
        sharedDataConfigurationItem.setMlCreationDate(System.currentTimeMillis());
        // The modified flag is cleared after the date is set, so the item reports no changes once
        // construction is finished.
        sharedDataConfigurationItem.setModified(false);
        return sharedDataConfigurationItem;
    }

    protected Logger getLog() {
        return LOG;
    }

    protected String getStoragerRootElementName() {
        return ELEMENT_NAME;
    }

    @Override
    protected void loadProjectConfigurationItem(
            ConfigurationStoreService store, String storeConfigurationPath,
            MlSharedDataConfigurationItem targetItem) {
        ElementReference projectConfigurationElement = getRootElement(store,
                storeConfigurationPath);
        // The shared element is looked up under the name from getStoragerRootElementName, and
        // every read below uses it as the parent.
        ElementReference mlSharedElement = store.getElement(
                projectConfigurationElement, getStoragerRootElementName());
        ElementReference creationDateReference = store.getElement(mlSharedElement,
                CREATION_DATE);
        // When no creationDate child exists, one is added with a null value, so loading can add to
        // the store; the read that follows then goes through that new reference.
        if (creationDateReference == null) {
            creationDateReference = store.addProperty(mlSharedElement,
                    CREATION_DATE, null);
        }
        // The stored UTC string is converted to a millisecond timestamp and set on the item; the
        // lastSavedDate block below repeats the same steps for its own key.
        String value = store.getProperty(creationDateReference, null);
        long date = DateUtils.convertUTCDateToTimestamp(value);
        targetItem.setMlCreationDate(date);
        ElementReference lastSavedDateReference = store.getElement(mlSharedElement,
                LAST_SAVED_DATE);
        if (lastSavedDateReference == null) {
            lastSavedDateReference = store.addProperty(mlSharedElement,
                    LAST_SAVED_DATE, null);
        }
        value = store.getProperty(lastSavedDateReference, null);
        date = DateUtils.convertUTCDateToTimestamp(value);
        targetItem.setLastSavedDate(date);
        // Each boolean read passes the item's current value as the default, so a key absent from
        // the store leaves that flag as it was. For example, an item whose history filter is true
        // stays true when filterSegmentHistory was never written.
        boolean hideSegmentHistory = store.getBooleanProperty(mlSharedElement,
                FILTER_SEGMENT_HISTORY, targetItem.isFilterSegmentHistoryData());
        targetItem.setFilterSegmentHistoryData(hideSegmentHistory);
        boolean hideTranslationNotes = store.getBooleanProperty(mlSharedElement,
                HIDE_TRANSLATION_NOTES, targetItem.isHideNotesTable());
        targetItem.setHideNotesTable(hideTranslationNotes);
        boolean disableTranslationPreview = store.getBooleanProperty(mlSharedElement,
                DISABLE_TRANSLATION_PREVIEW,
                targetItem.isDisableTranslatedFileButtons());
        targetItem.setDisableTranslatedFileButtons(disableTranslationPreview);
        boolean hideMachineTranslation = store.getBooleanProperty(mlSharedElement,
                HIDE_MACHINE_TRANSLATION, targetItem.isHideMachineTranslation());
        targetItem.setHideMachineTranslation(hideMachineTranslation);
        boolean hideMtScore = store.getBooleanProperty(mlSharedElement,
                HIDE_MT_SCORE, targetItem.isHideMtScore());
        targetItem.setHideMtScore(hideMtScore);
        boolean disableLockSegment = store.getBooleanProperty(mlSharedElement,
                DISABLE_LOCK_SEGMENT, targetItem.isDisableLockSegmentButton());
        targetItem.setDisableLockSegmentButton(disableLockSegment);
        boolean disableFilePreview = store.getBooleanProperty(mlSharedElement,
                HIDE_FILE_PREVIEW, targetItem.isHideFilePreview());
        targetItem.setHideFilePreview(disableFilePreview);
        boolean enableQueryMgmt = store.getBooleanProperty(mlSharedElement,
                ENABLE_QUERY_MANAGEMENT, targetItem.isEnableQueryManagement());
        targetItem.setEnableQueryManagement(enableQueryMgmt);

        // The config id is set only when the stored text is non-empty and parses as an int. For
        // "42" the item gets 42, an empty value keeps the item's current id, and text such as
        // "abc" is logged at debug level and also leaves the id unchanged.
        String nextGenConfigIdStr = store.getProperty(mlSharedElement,
                NEXT_GEN_TRANSCHECK_CONFIG_ID);
        if (StringUtils.isNotEmpty(nextGenConfigIdStr)) {
            try {
                targetItem.setNextGenTranscheckConfigId(Integer.parseInt(nextGenConfigIdStr));
            } catch (NumberFormatException e) {
                LOG.debug("Failed to parse {}: {}", NEXT_GEN_TRANSCHECK_CONFIG_ID, nextGenConfigIdStr);
            }
        }
    }

    @Override
    protected void storeProjectConfigurationItem(
            MlSharedDataConfigurationItem mlSharedDataConfigurationItem,
            ConfigurationStoreService store, String storeConfigurationPath)
            throws ProjectConfigurationItemStoragerException {
        ElementReference projectConfigurationElementReference = getRootElement(
                store, storeConfigurationPath);
        // All properties below are written as children of the element returned by
        // recreateStoragerRootElement, which is held in creationDateReference.
        ElementReference creationDateReference = recreateStoragerRootElement(store,
                projectConfigurationElementReference);
        // A date of -1 is treated as unset and no creationDate property is written; the loader
        // then finds the key missing and adds an empty one. The lastSavedDate block below applies
        // the same rule.
        long creationDate = mlSharedDataConfigurationItem.getMlCreationDate();
        if (creationDate != -1) {
            String date = DateUtils.convertTimestamptToUTCDate(creationDate);
            store.addProperty(creationDateReference, CREATION_DATE, date);
        }
        long lastSavedDate = mlSharedDataConfigurationItem.getLastSavedDate();
        if (lastSavedDate != -1) {
            String date = DateUtils.convertTimestamptToUTCDate(lastSavedDate);
            store.addProperty(creationDateReference, LAST_SAVED_DATE, date);
        }
        // Each flag is written as the text "true" or "false" under the same key the loader reads
        // it from with getBooleanProperty.
        String value = String.valueOf(
                mlSharedDataConfigurationItem.isFilterSegmentHistoryData());
        store.addProperty(creationDateReference, FILTER_SEGMENT_HISTORY, value);
        value = String.valueOf(mlSharedDataConfigurationItem.isHideNotesTable());
        store.addProperty(creationDateReference, HIDE_TRANSLATION_NOTES, value);
        value = String.valueOf(
                mlSharedDataConfigurationItem.isDisableTranslatedFileButtons());
        store.addProperty(creationDateReference, DISABLE_TRANSLATION_PREVIEW,
                value);
        value = String
                .valueOf(mlSharedDataConfigurationItem.isHideMachineTranslation());
        store.addProperty(creationDateReference, HIDE_MACHINE_TRANSLATION, value);
        value = String.valueOf(mlSharedDataConfigurationItem.isHideMtScore());
        store.addProperty(creationDateReference, HIDE_MT_SCORE, value);
        value = String.valueOf(
                mlSharedDataConfigurationItem.isDisableLockSegmentButton());
        store.addProperty(creationDateReference, DISABLE_LOCK_SEGMENT, value);
        value = String
                .valueOf(mlSharedDataConfigurationItem.isHideFilePreview());
        store.addProperty(creationDateReference, HIDE_FILE_PREVIEW, value);
        value = String
                .valueOf(mlSharedDataConfigurationItem.isEnableQueryManagement());
        store.addProperty(creationDateReference, ENABLE_QUERY_MANAGEMENT, value);
        // The config id is written through String.valueOf whatever its value, and the loader reads
        // it back with Integer.parseInt.
        value = String
                .valueOf(mlSharedDataConfigurationItem.getNextGenTranscheckConfigId());
        store.addProperty(creationDateReference, NEXT_GEN_TRANSCHECK_CONFIG_ID, value);
    }

}
