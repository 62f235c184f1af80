/*
 * Persists the three boolean options of a QtPopulateUniquesConfigurationItem in a
 * ConfigurationStoreService. They sit under one child element, named by ROOT_ELEMENT, below the
 * element that getRootElement resolves from the given path. Storing writes each flag as the text
 * "true" or "false" into the element returned by recreateStoragerRootElement, and loading reads
 * the same three property names back into an existing item. The property-name constants are the
 * only link between the two directions, so a key renamed on one side must be renamed on the other
 * or saved values stop loading.
 */
package org.brarimex.editor.quicktools.store;

import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.quicktools.services.items.QtPopulateUniquesConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtPopulateUniquesConfigurationItemStorager
        extends AbstractStorager<QtPopulateUniquesConfigurationItem> {

    private static final Logger LOG = LoggerFactory.getLogger(QtPopulateUniquesConfigurationItemStorager.class);

    protected static final String PLACE_REPORT_FILE_NEXT_TO_TXLF = "placeReportFileNextToTxlf";

    protected static final String POPULATE_TXLF_IN_NEW_FOLDER = "populateTxlfInNewFolder";

    protected static final String REPORT_NON_POPULATED_SEGMENTS = "reportNonPopulatedSegments";

    protected static final String ROOT_ELEMENT = "qtPopupateUniquesConfiguration";

    /**
     * Copies every flag this storager persists, so a copy carries the same state as a store
     * followed by a load. A flag added to the item must be added here and in both the store and
     * load methods.
     */
    @Override
    protected void copyItemData(QtPopulateUniquesConfigurationItem sourceItem,
            QtPopulateUniquesConfigurationItem targetItem) {
        targetItem.setPopulateTxlfInNewFolder(sourceItem.isPopulateTxlfInNewFolder());
        targetItem.setReportNonPopulatedSegments(sourceItem.isReportNonPopulatedSegments());
        targetItem.setPlaceReportFileNextToTxlf(sourceItem.isPlaceReportFileNextToTxlf());
    }

    /**
     * The options type is ignored; every call returns a new item holding that item's own default
     * flag values.
     */
    @Override
    protected QtPopulateUniquesConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
        return new QtPopulateUniquesConfigurationItem();
    }

    protected Logger getLog() {
        return LOG;
    }

    protected String getStoragerRootElementName() {
        return ROOT_ELEMENT;
    }

    @Override
    protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
            QtPopulateUniquesConfigurationItem targetItem) {
        ElementReference rootElement = getRootElement(store, rootPathInStore);
        // A null result means nothing was stored for this item, so the whole block is skipped and
        // the item keeps every value it had.
        ElementReference qtPopulateUniquesElement = store.getElement(rootElement, getStoragerRootElementName());
        boolean booleanProperty;
        if (qtPopulateUniquesElement != null) {
            // Each read passes the item's current value as the fallback, so one missing property
            // leaves only that flag unchanged while the others still load.
            booleanProperty = store.getBooleanProperty(qtPopulateUniquesElement, POPULATE_TXLF_IN_NEW_FOLDER,
                    targetItem.isPopulateTxlfInNewFolder());
            targetItem.setPopulateTxlfInNewFolder(booleanProperty);
            booleanProperty = store.getBooleanProperty(qtPopulateUniquesElement, REPORT_NON_POPULATED_SEGMENTS,
                    targetItem.isReportNonPopulatedSegments());
            targetItem.setReportNonPopulatedSegments(booleanProperty);
            booleanProperty = store.getBooleanProperty(qtPopulateUniquesElement, PLACE_REPORT_FILE_NEXT_TO_TXLF,
                    targetItem.isPlaceReportFileNextToTxlf());
            targetItem.setPlaceReportFileNextToTxlf(booleanProperty);

        }
    }

    @Override
    protected void storeProjectConfigurationItem(QtPopulateUniquesConfigurationItem item,
            ConfigurationStoreService store, String rootPathInStore)
            throws ProjectConfigurationItemStoragerException {
        ElementReference rootElement = getRootElement(store, rootPathInStore);
        try {
            ElementReference qtPopulateUniquesElement = recreateStoragerRootElement(store, rootElement);
            // Boolean.toString gives "true" or "false", the text form that the load side reads
            // back with getBooleanProperty.
            store.addProperty(qtPopulateUniquesElement, POPULATE_TXLF_IN_NEW_FOLDER,
                    Boolean.toString(item.isPopulateTxlfInNewFolder()));
            store.addProperty(qtPopulateUniquesElement, REPORT_NON_POPULATED_SEGMENTS,
                    Boolean.toString(item.isReportNonPopulatedSegments()));
            store.addProperty(qtPopulateUniquesElement, PLACE_REPORT_FILE_NEXT_TO_TXLF,
                    Boolean.toString(item.isPlaceReportFileNextToTxlf()));
        } catch (ConfigurationStoreException e) {
            // Store failures reach callers only as ProjectConfigurationItemStoragerException,
            // which carries the original exception.
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }
}
