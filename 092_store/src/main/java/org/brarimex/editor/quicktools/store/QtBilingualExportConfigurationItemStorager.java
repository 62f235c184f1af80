/*
 * Saves the bilingual-export quick tool settings held in a QtBilingualExportConfigurationItem as
 * properties of one child element in a ConfigurationStoreService, and reads them back. Loading
 * looks up that child under the root element for a given path and copies each stored value onto an
 * item passed in. Where an enum string fails validation or parsing, the item keeps its own value.
 * Storing gets the child through recreateStoragerRootElement and writes every setting as a string:
 * nine flags through String.valueOf and four enums through their own string forms. Store failures
 * in either direction are rethrown as ProjectConfigurationItemStoragerException.
 */
package org.brarimex.editor.quicktools.store;

import org.brarimex.editor.bilingualexport.services.BilingualExportType;
import org.brarimex.editor.bilingualexport.services.BilingualReviewExtensionType;
import org.brarimex.editor.bilingualexport.services.WFCExportTagType;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.quicktools.services.items.QtBilingualExportConfigurationItem;
import org.brarimex.editor.quicktools.services.parsers.QtBilingualExportLocationOptionEnumParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtBilingualExportConfigurationItemStorager extends AbstractStorager<QtBilingualExportConfigurationItem> {

    /**
     * Property keys under the child element. Loading and storing must use the same key for each
     * setting, or a saved value will not be found again.
     */
    private static final String BILINGUAL_REVIEW_EXTENSION = "bilingualReviewExtension";

    private static final Logger LOG = LoggerFactory.getLogger(QtBilingualExportConfigurationItemStorager.class);

    protected static final String EXCLUDE_NOTES = "excludeNotes";

    protected static final String EXPORT_AS_ONE_BILINGUAL = "exportAsOneBilingualFile";

    protected static final String OPEN_REPORT_AFTER_EXPORT = "openReportAfterExport";

    protected static final String PROTECT_DOCUMENT = "protectDocument";

    /**
     * Name of the child element, returned by getStoragerRootElementName and looked up under the
     * root element during loading.
     */
    protected static final String ROOT_ELEMENT = "qtBilingualExportConfiguration";

    protected static final String SELECTED_OPTION = "selectedOption";

    protected static final String SELECTED_WFC_EXPORT_OPTION = "selectedWFCExportOption";

    protected static final String TRACK_CHANGES = "trackChanges";

    protected static final String SELECTED_EXPORT_LOCATION_OPTION = "bilingualExportLocationOption";

    protected static final String APP_NAME = "appName";

    protected static final String INSTRUCTIONS = "instructions";

    protected static final String LEGEND = "legend";

    protected static final String THIS_DOCUMENT = "thisDocument";

    /**
     * One converter is used in both directions: from the stored string to the location enum when
     * loading, and from the enum back to a string when storing.
     */
    private final QtBilingualExportLocationOptionEnumParser _exportLocationOptionParser = new QtBilingualExportLocationOptionEnumParser();

    private QtBilingualExportLocationOptionEnumParser getExportLocationOptionParser() {
        return _exportLocationOptionParser;
    }

    /**
     * Reads the export-location string and converts it with the shared parser. If parsing throws
     * EnumParserException, the item keeps the location it already had and is flagged modified, and
     * the rest of the load goes on.
     */
    private void loadExportLocationOption(QtBilingualExportConfigurationItem item, ConfigurationStoreService store,
            ElementReference qtBilingualExportElement) {

        String stringProperty = store.getProperty(qtBilingualExportElement, SELECTED_EXPORT_LOCATION_OPTION);
        try {
            item.setBilingualExportLocationOption(getExportLocationOptionParser().parse(stringProperty));
        } catch (EnumParserException e) {
            LOG.warn("QtAdvancedSplitFileOption isn't available. Using default.");
            item.setModified(true);
        }
    }

    /**
     * Copies all thirteen settings from source to target, the same set that loading and storing
     * handle. A setting added to the item must be added here, in loading and in storing, or it
     * will be dropped on copy or when saved.
     */
    @Override
    protected void copyItemData(QtBilingualExportConfigurationItem sourceItem,
            QtBilingualExportConfigurationItem targetItem) {
        targetItem.setOpenReportAfterExport(sourceItem.isOpenReportAfterExport());
        targetItem.setExcludeNotes(sourceItem.isExcludeNotes());
        targetItem.setTrackChanges(sourceItem.isTrackChanges());
        targetItem.setProtectDocument(sourceItem.isProtectDocument());
        targetItem.setExportAsOneBilingualFile(sourceItem.isExportAsOneBilingualFile());
        targetItem.setSelectedOption(sourceItem.getSelectedOption());
        targetItem.setSelectedWFCExportOption(sourceItem.getSelectedWFCExportOption());
        targetItem.setOutputExtension(sourceItem.getOutputExtension());
        targetItem.setBilingualExportLocationOption(sourceItem.getBilingualExportLocationOption());
        targetItem.setAppName(sourceItem.isAppName());
        targetItem.setInstructions(sourceItem.isInstructions());
        targetItem.setLegend(sourceItem.isLegend());
        targetItem.setThisDocument(sourceItem.isThisDocument());
    }

    /**
     * The options type is ignored, so every call yields a new item with the item class's own
     * defaults.
     */
    @Override
    protected QtBilingualExportConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
        return new QtBilingualExportConfigurationItem();
    }

    protected Logger getLog() {
        return LOG;
    }

    protected String getStoragerRootElementName() {
        return ROOT_ELEMENT;
    }

    @Override
    protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
            QtBilingualExportConfigurationItem item) {
        // The settings live in a child of the root element. When that child is absent, only a
        // warning is logged and the item is left as it was passed in.
        ElementReference rootElement = getRootElement(store, rootPathInStore);

        ElementReference qtBilingualExportElement = store.getElement(rootElement, getStoragerRootElementName());

        if (qtBilingualExportElement != null) {
            try {
                // Each flag is read with the item's current value given as the default argument,
                // and the result is written back. If an exception is thrown part-way, the flags
                // read before it stay applied to the item.
                boolean booleanProperty = store.getBooleanProperty(qtBilingualExportElement, OPEN_REPORT_AFTER_EXPORT,
                        item.isOpenReportAfterExport());
                item.setOpenReportAfterExport(booleanProperty);

                booleanProperty = store.getBooleanProperty(qtBilingualExportElement, EXCLUDE_NOTES,
                        item.isExcludeNotes());
                item.setExcludeNotes(booleanProperty);

                booleanProperty = store.getBooleanProperty(qtBilingualExportElement, TRACK_CHANGES,
                        item.isTrackChanges());
                item.setTrackChanges(booleanProperty);

                booleanProperty = store.getBooleanProperty(qtBilingualExportElement, PROTECT_DOCUMENT,
                        item.isProtectDocument());
                item.setProtectDocument(booleanProperty);

                booleanProperty = store.getBooleanProperty(qtBilingualExportElement, EXPORT_AS_ONE_BILINGUAL,
                        item.isExportAsOneBilingualFile());
                item.setExportAsOneBilingualFile(booleanProperty);

                booleanProperty = store.getBooleanProperty(qtBilingualExportElement, APP_NAME,
                        item.isAppName());
                item.setAppName(booleanProperty);

                booleanProperty = store.getBooleanProperty(qtBilingualExportElement, INSTRUCTIONS,
                        item.isInstructions());
                item.setInstructions(booleanProperty);

                booleanProperty = store.getBooleanProperty(qtBilingualExportElement, LEGEND,
                        item.isLegend());
                item.setLegend(booleanProperty);

                booleanProperty = store.getBooleanProperty(qtBilingualExportElement, THIS_DOCUMENT,
                        item.isThisDocument());
                item.setThisDocument(booleanProperty);

                // An enum setting is changed only when the stored string passes isValid. For
                // example, an unrecognised selectedOption string skips setSelectedOption, and the
                // item keeps its previous export type.
                String property = store.getProperty(qtBilingualExportElement, SELECTED_OPTION);
                if (BilingualExportType.isValid(property)) {
                    item.setSelectedOption(BilingualExportType.parse(property));
                }

                property = store.getProperty(qtBilingualExportElement, BILINGUAL_REVIEW_EXTENSION);
                if (BilingualReviewExtensionType.isValid(property)) {
                    item.setOutputExtension(BilingualReviewExtensionType.parse(property));
                }

                property = store.getProperty(qtBilingualExportElement, SELECTED_WFC_EXPORT_OPTION);
                if (WFCExportTagType.isValid(property)) {
                    item.setSelectedWFCExportOption(WFCExportTagType.parse(property));
                }

                // The location option is handled in a helper because its parser reports bad input
                // by exception, and that exception is caught there rather than here.
                loadExportLocationOption(item, store, qtBilingualExportElement);
            } catch (ConfigurationStoreException e) {
                throw new ProjectConfigurationItemStoragerException(e);
            }
        } else {
            if (LOG.isWarnEnabled()) {
                LOG.warn("No qtBilingualExport configuration found in store");
            }
        }
    }

    @Override
    protected void storeProjectConfigurationItem(QtBilingualExportConfigurationItem item,
            ConfigurationStoreService store, String rootPathInStore) {
        ElementReference rootElement = getRootElement(store, rootPathInStore);

        try {
            // Every property below is written onto the element returned here, not onto the root
            // element itself.
            ElementReference qtBilingualExportElement = recreateStoragerRootElement(store, rootElement);
            store.addProperty(qtBilingualExportElement, OPEN_REPORT_AFTER_EXPORT,
                    String.valueOf(item.isOpenReportAfterExport()));
            store.addProperty(qtBilingualExportElement, EXCLUDE_NOTES, String.valueOf(item.isExcludeNotes()));
            store.addProperty(qtBilingualExportElement, TRACK_CHANGES, String.valueOf(item.isTrackChanges()));
            store.addProperty(qtBilingualExportElement, PROTECT_DOCUMENT, String.valueOf(item.isProtectDocument()));
            store.addProperty(qtBilingualExportElement, EXPORT_AS_ONE_BILINGUAL,
                    String.valueOf(item.isExportAsOneBilingualFile()));
            store.addProperty(qtBilingualExportElement, APP_NAME, String.valueOf(item.isAppName()));
            store.addProperty(qtBilingualExportElement, INSTRUCTIONS, String.valueOf(item.isInstructions()));
            store.addProperty(qtBilingualExportElement, LEGEND, String.valueOf(item.isLegend()));
            store.addProperty(qtBilingualExportElement, THIS_DOCUMENT, String.valueOf(item.isThisDocument()));
            // These three getters are dereferenced directly, so the output extension, selected
            // option and WFC option must be non-null. A null one raises NullPointerException, and
            // the properties after it are not written.
            store.addProperty(qtBilingualExportElement, BILINGUAL_REVIEW_EXTENSION, item.getOutputExtension().getExtension());
            store.addProperty(qtBilingualExportElement, SELECTED_OPTION, item.getSelectedOption().getOption());
            store.addProperty(qtBilingualExportElement, SELECTED_WFC_EXPORT_OPTION,
                    item.getSelectedWFCExportOption().getOption());
            // If location conversion fails, the failure is logged and only this property is left
            // out. The other settings, already added, stay in the store.
            try {
                store.addProperty(qtBilingualExportElement, SELECTED_EXPORT_LOCATION_OPTION,
                        getExportLocationOptionParser().parse(item.getBilingualExportLocationOption()));
            } catch (EnumParserException e) {
                LOG.error("Can't parse BilingualExportLocationOption to String.", e);
            }
        } catch (ConfigurationStoreException e) {
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }
}
