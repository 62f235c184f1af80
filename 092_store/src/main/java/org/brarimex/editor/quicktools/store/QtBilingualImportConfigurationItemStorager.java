/*
 * Saves and restores three bilingual-import quick tool flags (accepting tracked changes, opening
 * the report after import and creating a merged file) as properties of one child element in a
 * ConfigurationStoreService. Loading looks up that child under the root element for a path and
 * writes each stored flag onto an item passed in. Storing gets the child through
 * recreateStoragerRootElement and writes each flag with String.valueOf, so values are stored as
 * "true" or "false". Store failures in either direction are rethrown as
 * ProjectConfigurationItemStoragerException.
 */
package org.brarimex.editor.quicktools.store;

import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.quicktools.services.items.QtBilingualImportConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtBilingualImportConfigurationItemStorager extends AbstractStorager<QtBilingualImportConfigurationItem> {

    private static final Logger LOG = LoggerFactory.getLogger(QtBilingualImportConfigurationItemStorager.class);

    /**
     * Keys of the flag properties, shared by loading and storing.
     */
    protected static final String ACCEPT_TRACKED_CHANGES = "acceptTrackedChanges";

    protected static final String OPEN_REPORT_AFTER_IMPORT = "openReportAfterImport";

    protected static final String CREATE_MERGED_FILE = "createMergedFile";

    protected static final String ROOT_ELEMENT = "qtBilingualImportConfiguration";

    /**
     * Copies the same three flags that loading and storing handle, so a new flag must be added to
     * all three methods.
     */
    @Override
    protected void copyItemData(QtBilingualImportConfigurationItem sourceItem,
            QtBilingualImportConfigurationItem targetItem) {
        targetItem.setAcceptTrackedChanges(sourceItem.isAcceptTrackedChanges());
        targetItem.setOpenReportAfterImport(sourceItem.isOpenReportAfterImport());
        targetItem.setCreateMergedFile(sourceItem.isCreateMergedFile());
    }

    /**
     * The options type is not used, and each call returns a new item with its class defaults.
     */
    @Override
    protected QtBilingualImportConfigurationItem createFactoryItem(MlProjectOptionsType projectOptionsType) {
        return new QtBilingualImportConfigurationItem();
    }

    protected Logger getLog() {
        return LOG;
    }

    protected String getStoragerRootElementName() {
        return ROOT_ELEMENT;
    }

    @Override
    protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
            QtBilingualImportConfigurationItem item) {
        ElementReference rootElement = getRootElement(store, rootPathInStore);

        // A missing child element is not an error: a warning is logged and the item keeps the
        // values it came in with.
        ElementReference qtBilingualImportElement = store.getElement(rootElement, getStoragerRootElementName());

        if (qtBilingualImportElement != null) {
            try {
                // Each read passes the item's current flag as the default argument. A
                // ConfigurationStoreException on any read stops the reads after it, and the flags
                // already set stay on the item.
                boolean booleanProperty = store.getBooleanProperty(qtBilingualImportElement, ACCEPT_TRACKED_CHANGES,
                        item.isAcceptTrackedChanges());
                item.setAcceptTrackedChanges(booleanProperty);

                booleanProperty = store.getBooleanProperty(qtBilingualImportElement, OPEN_REPORT_AFTER_IMPORT,
                        item.isOpenReportAfterImport());
                item.setOpenReportAfterImport(booleanProperty);

                booleanProperty = store.getBooleanProperty(qtBilingualImportElement, CREATE_MERGED_FILE,
                        item.isCreateMergedFile());
                item.setCreateMergedFile(booleanProperty);
            } catch (ConfigurationStoreException e) {
                throw new ProjectConfigurationItemStoragerException(e);
            }
        } else {
            if (LOG.isWarnEnabled()) {
                LOG.warn("No qtBilingualImport configuration element found in store");
            }
        }
    }

    @Override
    protected void storeProjectConfigurationItem(QtBilingualImportConfigurationItem item,
            ConfigurationStoreService store, String rootPathInStore) {
        ElementReference rootElement = getRootElement(store, rootPathInStore);

        try {
            // All three properties go onto the element returned here. A failure on any write is
            // wrapped and rethrown, and the flags after it are not written.
            ElementReference qtBilingualImportElement = recreateStoragerRootElement(store, rootElement);
            store.addProperty(qtBilingualImportElement, ACCEPT_TRACKED_CHANGES,
                    String.valueOf(item.isAcceptTrackedChanges()));
            store.addProperty(qtBilingualImportElement, OPEN_REPORT_AFTER_IMPORT,
                    String.valueOf(item.isOpenReportAfterImport()));
            store.addProperty(qtBilingualImportElement, CREATE_MERGED_FILE, String.valueOf(item.isCreateMergedFile()));
        } catch (ConfigurationStoreException e) {
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }
}
