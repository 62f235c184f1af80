/*
 * Persists the bilingual export/import options: five boolean flags plus the output extension,
 * under the element named bilingualExportImport. Storing writes each flag as "true" or "false" and
 * the extension through getExtension. Loading checks each stored text before using it. For a value
 * that is missing or malformed, it leaves the item's current value, logs a warning and marks the
 * item modified through markUsingDefaultValue. When the element itself is absent, loading only
 * logs a warning and changes nothing.
 */
package org.brarimex.editor.preferences.store;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.bilingualexport.services.BilingualReviewExtensionType;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.preferences.services.items.BilingualExportImportConfigurationItem;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BilingualExportImportConfigurationItemStorager
                                                           extends
                                                           AbstractStorager<BilingualExportImportConfigurationItem> {

    private static final String BILINGUAL_EXPORT_IMPORT_ITEM = "bilingualExportImport";

    private static final String BILINGUAL_REVIEW_EXTENSION = "bilingualReviewExtension";

    private static final String EXCLUDE_NOTES_COLUMN = "excludeNotesColumn";

    private static final String EXPORT_AS_ONE_BILINGUAL_FILE = "exportAsOneBilingualFile";

    private static final Logger LOG =
                                    LoggerFactory.getLogger(BilingualExportImportConfigurationItemStorager.class);

    private static final String OPEN_REPORT_AFTER_EXPORT = "openReportAfterExport";

    private static final String PROTECT_DOCUMENT = "protectDocument";

    private static final String TRACK_CHANGES = "trackChanges";

    /**
     * Accepts only the exact lowercase texts "true" and "false". "TRUE" and "yes" both fail here,
     * although Boolean.parseBoolean alone would read "TRUE" as true and "yes" as false.
     */
    private boolean isValidBooleanProperty(String storeProperty) {
        return StringUtils.isNotEmpty(storeProperty)
            && (storeProperty.equals(Boolean.FALSE.toString()) || storeProperty.equals(Boolean.TRUE.toString()));
    }

    /**
     * Called when a stored value is rejected. The property itself is left alone, so the item keeps
     * its earlier value, and setModified(true) marks the item as modified.
     */
    private void markUsingDefaultValue(BilingualExportImportConfigurationItem item, String property) {
        if (LOG.isWarnEnabled()) {
            LOG.warn(String.format(
                                   "Problem during reading %s from store. Using default value for this property. ",
                                   property));
        }
        item.setModified(true);
    }

    /**
     * Copies all five flags and the output extension from source to target.
     */
    @Override
    protected void copyItemData(final BilingualExportImportConfigurationItem sourceItem,
                                final BilingualExportImportConfigurationItem targetItem) {

        targetItem.setExcludeNotesColumn(sourceItem.isExcludeNotesColumn());
        targetItem.setOpenReportAfterExport(sourceItem.isOpenReportAfterExport());
        targetItem.setTrackChanges(sourceItem.isTrackChanges());
        targetItem.setProtectDocument(sourceItem.isProtectDocument());
        targetItem.setExportAsOneBilingualFile(sourceItem.isExportAsOneBilingualFile());
        targetItem.setOutputExtension(sourceItem.getOutputExtension());

    }

    @Override
    protected BilingualExportImportConfigurationItem
              createFactoryItem(final MlProjectOptionsType mlProjectOptionsType) {
        return new BilingualExportImportConfigurationItem();
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

    @Override
    protected String getStoragerRootElementName() {
        return BILINGUAL_EXPORT_IMPORT_ITEM;
    }

    @Override
    protected void loadProjectConfigurationItem(final ConfigurationStoreService store,
                                                final String rootPathInStore,
                                                final BilingualExportImportConfigurationItem targetItem) {
        final ElementReference rootElement = getRootElement(store, rootPathInStore);
        final ElementReference generalDataElement = store.getElement(rootElement, getStoragerRootElementName());

        // A missing element is not an error: no property is read, and the item is not marked
        // modified.
        if (generalDataElement != null) {
            try {

                // Example: a stored openReportAfterExport of "True" is rejected, so the flag keeps
                // its current value, a warning names the property and the item becomes modified.
                String storeProperty = store.getProperty(generalDataElement, OPEN_REPORT_AFTER_EXPORT);
                if (isValidBooleanProperty(storeProperty)) {
                    targetItem.setOpenReportAfterExport(Boolean.parseBoolean(storeProperty));
                } else {
                    markUsingDefaultValue(targetItem, OPEN_REPORT_AFTER_EXPORT);
                }

                storeProperty = store.getProperty(generalDataElement, TRACK_CHANGES);
                if (isValidBooleanProperty(storeProperty)) {
                    targetItem.setTrackChanges(Boolean.parseBoolean(storeProperty));
                } else {
                    markUsingDefaultValue(targetItem, TRACK_CHANGES);
                }

                storeProperty = store.getProperty(generalDataElement, EXCLUDE_NOTES_COLUMN);
                if (isValidBooleanProperty(storeProperty)) {
                    targetItem.setExcludeNotesColumn(Boolean.parseBoolean(storeProperty));
                } else {
                    markUsingDefaultValue(targetItem, EXCLUDE_NOTES_COLUMN);
                }

                storeProperty = store.getProperty(generalDataElement, PROTECT_DOCUMENT);
                if (isValidBooleanProperty(storeProperty)) {
                    targetItem.setProtectDocument(Boolean.parseBoolean(storeProperty));
                } else {
                    markUsingDefaultValue(targetItem, PROTECT_DOCUMENT);
                }

                storeProperty = store.getProperty(generalDataElement, EXPORT_AS_ONE_BILINGUAL_FILE);
                if (isValidBooleanProperty(storeProperty)) {
                    targetItem.setExportAsOneBilingualFile(Boolean.parseBoolean(storeProperty));
                } else {
                    markUsingDefaultValue(targetItem, EXPORT_AS_ONE_BILINGUAL_FILE);
                }

                storeProperty = store.getProperty(generalDataElement, BILINGUAL_REVIEW_EXTENSION);
                // The extension is checked with BilingualReviewExtensionType.isValid rather than
                // the boolean test, and parse runs only after that check passes.
                if (BilingualReviewExtensionType.isValid(storeProperty)) {
                    targetItem.setOutputExtension(BilingualReviewExtensionType.parse(storeProperty));
                } else {
                    markUsingDefaultValue(targetItem, BILINGUAL_REVIEW_EXTENSION);
                }

            } catch (ConfigurationStoreException e) {
                LOG.error(e.getMessage(), e);
                // A store error ends loading at that point; properties already set on the item
                // stay as they are.
                throw new ProjectConfigurationItemStoragerException(e);
            }
        } else if (LOG.isWarnEnabled()) {
            LOG.warn("No bilingualExportImport preferences element found in store");
        }
    }

    @Override
    protected void storeProjectConfigurationItem(final BilingualExportImportConfigurationItem item,
                                                 final ConfigurationStoreService store, final String rootPathInStore)
        throws ProjectConfigurationItemStoragerException {

        final ElementReference rootElement = getRootElement(store, rootPathInStore);

        try {
            // copySourceFilesElement holds the element returned by recreateStoragerRootElement,
            // and all six properties are written below it.
            final ElementReference copySourceFilesElement = recreateStoragerRootElement(store, rootElement);

            store.addProperty(copySourceFilesElement, OPEN_REPORT_AFTER_EXPORT,
                              String.valueOf(item.isOpenReportAfterExport()));
            store.addProperty(copySourceFilesElement, TRACK_CHANGES, String.valueOf(item.isTrackChanges()));
            store.addProperty(copySourceFilesElement, EXCLUDE_NOTES_COLUMN, String.valueOf(item.isExcludeNotesColumn()));
            store.addProperty(copySourceFilesElement, PROTECT_DOCUMENT, String.valueOf(item.isProtectDocument()));
            store.addProperty(copySourceFilesElement, EXPORT_AS_ONE_BILINGUAL_FILE,
                              String.valueOf(item.isExportAsOneBilingualFile()));
            // getExtension gives the text that loading validates with
            // BilingualReviewExtensionType.isValid and turns back into a value with parse.
            store.addProperty(copySourceFilesElement, BILINGUAL_REVIEW_EXTENSION,
                              item.getOutputExtension().getExtension());

        } catch (ConfigurationStoreException e) {
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }

}
