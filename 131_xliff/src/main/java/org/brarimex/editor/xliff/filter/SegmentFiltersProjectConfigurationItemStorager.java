/*
 * Loads, stores and copies the segment filters project settings. The only setting is the
 * short-segment maximum word count, kept as a string property under its own root element in the
 * configuration store. Loading leaves the target item's existing value when the property is absent
 * or cannot be parsed. Storing writes the property into the element returned by
 * recreateStoragerRootElement.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SegmentFiltersProjectConfigurationItemStorager extends
        AbstractStorager<SegmentFiltersProjectConfigurationItem> {

    private final static Logger LOG = LoggerFactory
            .getLogger(SegmentFiltersProjectConfigurationItemStorager.class);

    /**
     * Element name used in the store; changing it would make previously saved settings unreadable.
     */
    private final static String SEGMENT_FILTERS_SETTINGS = "segmentFiltersSetings";

    private final static String SHORT_SEGMENT_FILTER_MAX_WORD_COUNT = "shortSegmentFilterMaxWordCount";

    @Override
    protected void copyItemData(
            SegmentFiltersProjectConfigurationItem sourceItem,
            SegmentFiltersProjectConfigurationItem targetItem) {
        targetItem
                .setShortSegmentFilterMaxWordCount(sourceItem
                        .getShortSegmentFilterMaxWordCount());
    }

    @Override
    protected SegmentFiltersProjectConfigurationItem createFactoryItem(
            MlProjectOptionsType mlProjectOptionsType) {
        // The options type is ignored. Each call returns a new item with the item's own defaults.
        return new SegmentFiltersProjectConfigurationItem();
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

    @Override
    protected String getStoragerRootElementName() {
        return SEGMENT_FILTERS_SETTINGS;
    }

    @Override
    protected void loadProjectConfigurationItem(
            ConfigurationStoreService store, String rootPathInStore,
            SegmentFiltersProjectConfigurationItem targetItem) {
        ElementReference rootElement = getRootElement(store, rootPathInStore);
        ElementReference segmentFiltersElement = store.getElement(rootElement,
                getStoragerRootElementName());
        try {
            // When the property is missing, the target item keeps its current value.
            if (store.containsElement(segmentFiltersElement,
                    SHORT_SEGMENT_FILTER_MAX_WORD_COUNT)) {
                // For example, a stored "5" sets the limit to 5. A non-numeric value throws
                // NumberFormatException, which is logged below, and the value is left unchanged.
                int maxResultSize = Integer.parseInt(store.getProperty(
                        segmentFiltersElement,
                        SHORT_SEGMENT_FILTER_MAX_WORD_COUNT));
                targetItem.setShortSegmentFilterMaxWordCount(maxResultSize);
            }
        } catch (NumberFormatException e) {
            LOG.error("Error while parsing shortSegmentFilterMaxWordCount storage. Using default value.");
        }
    }

    @Override
    protected void storeProjectConfigurationItem(
            SegmentFiltersProjectConfigurationItem item,
            ConfigurationStoreService store, String rootPathInStore)
            throws ProjectConfigurationItemStoragerException {
        ElementReference rootElement = getRootElement(store, rootPathInStore);
        try {
            ElementReference segmentFiltersElement = recreateStoragerRootElement(
                    store, rootElement);
            // The integer is written as its decimal string, which is the form the load method
            // parses back.
            store.addProperty(
                    segmentFiltersElement,
                    SHORT_SEGMENT_FILTER_MAX_WORD_COUNT,
                    Integer.toString(item.getShortSegmentFilterMaxWordCount()));
        } catch (ConfigurationStoreException e) {
            // Store failures are rethrown wrapped as the storager's own exception type.
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }
}
