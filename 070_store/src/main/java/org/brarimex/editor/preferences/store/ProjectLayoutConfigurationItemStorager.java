/*
 * Maps a project-layout settings item to and from the configuration store as four boolean flags.
 * The flags choose whether a language is shown by full name or by locale code, both in general and
 * in the status bar. Loading finds the storager element under the root element for the given path
 * and reads each flag as text. When a flag is absent or empty, the item keeps its existing value
 * and is marked modified. Storing writes the same four flags, two of them under a nested
 * status-bar element. Items are built through a factory service that is attached and detached at
 * runtime behind synchronized accessors.
 */
package org.brarimex.editor.preferences.store;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.preferences.services.FactoryItemCreatorService;
import org.brarimex.editor.preferences.services.items.ProjectLayoutConfigurationItem;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectLayoutConfigurationItemStorager
                extends AbstractStorager<ProjectLayoutConfigurationItem> {

    private static final Logger LOG = LoggerFactory.getLogger(ProjectLayoutConfigurationItemStorager.class);

    /**
     * Element and property names used in the store; loading and storing must use the same names,
     * or saved values read back as missing.
     */
    private static final String PROJECT_LAYOUT = "projectLayout";
    protected static final String FULL_LANGUAGE_NAME = "fullLanguageName";
    protected static final String LOCALE_CODES = "localeCodes";
    protected static final String STATUS_BAR_FULL_LANGUAGE_NAME = "statusBarFullLanguageName";
    protected static final String STATUS_BAR_LOCALE_CODES = "statusBarLocaleCodes";
    protected static final String STATUS_BAR_REPRESENTATION = "statusBarLanguageRepresentation";

    /**
     * Null until a service is added and again after it is removed; it is only read or written
     * through the synchronized accessors, so a thread creating items sees the latest service.
     */
    private FactoryItemCreatorService _factoryItemCreatorService;

    private synchronized FactoryItemCreatorService getFactoryItemCreatorService() {
        return _factoryItemCreatorService;
    }

    /**
     * Fallback for a flag that is absent or empty: the item keeps whatever value it already held
     * for that flag and is marked modified.
     */
    private void prepareUsingDefaultValue(ProjectLayoutConfigurationItem targetItem,
                                          final String propertyName) {
        // The level check skips the String.format call when warnings are turned off.
        if (LOG.isWarnEnabled()) {
            LOG.warn(String.format("Problem during reading %s from store. Using default value for this property. ",
                                   propertyName));
        }

        targetItem.setModified(true);
    }

    private synchronized void setFactoryItemCreatorService(FactoryItemCreatorService factoryItemCreatorService) {
        _factoryItemCreatorService = factoryItemCreatorService;
    }

    protected void addFactoryItemCreatorService(FactoryItemCreatorService factoryItemCreatorService) {
        setFactoryItemCreatorService(factoryItemCreatorService);
    }

    /**
     * Copies only the four flags; the modified state is not carried over.
     */
    @Override
    protected void copyItemData(ProjectLayoutConfigurationItem sourceItem,
                                ProjectLayoutConfigurationItem targetItem) {
        targetItem.setFullLanguageRepresentation(sourceItem.isFullLanguageRepresentation());
        targetItem.setShortLanguageRepresentation(sourceItem.isShortLanguageRepresentation());
        targetItem.setFullLanguageRepresentationInStatusBar(sourceItem.isFullLanguageRepresentationInStatusBar());
        targetItem.setShortLanguageRepresentationInStatusBar(sourceItem.isShortLanguageRepresentationInStatusBar());
    }

    /**
     * The options type is ignored. A factory service must have been added first, otherwise the
     * getter returns null and this call throws NullPointerException.
     */
    @Override
    protected ProjectLayoutConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
        return getFactoryItemCreatorService().createItem(ProjectLayoutConfigurationItem.class);
    }

    protected Logger getLog() {
        return LOG;
    }

    protected String getStoragerRootElementName() {
        return PROJECT_LAYOUT;
    }

    @Override
    protected void loadProjectConfigurationItem(ConfigurationStoreService storeService,
                                                String targetPathInStorage,
                                                ProjectLayoutConfigurationItem targetItem) {
        ElementReference storeRootElement = getRootElement(storeService, targetPathInStorage);
        // This lookup sits outside the try, so a ConfigurationStoreException from it is not
        // wrapped in ProjectConfigurationItemStoragerException.
        ElementReference storagerRootElement = storeService.getElement(storeRootElement, getStoragerRootElementName());
        try {
            ElementReference statusbarElement = storeService.getElement(storagerRootElement,
                                                                        STATUS_BAR_REPRESENTATION);
            String propertyValue = storeService.getProperty(statusbarElement,
                                                            STATUS_BAR_LOCALE_CODES);
            // Boolean.parseBoolean gives true only for "true" in any letter case, so a non-empty
            // value such as "yes" sets the flag to false without taking the default path and
            // without marking the item modified.
            if (StringUtils.isNotEmpty(propertyValue)) {
                targetItem.setShortLanguageRepresentationInStatusBar(Boolean.parseBoolean(propertyValue));
            } else {
                prepareUsingDefaultValue(targetItem, STATUS_BAR_LOCALE_CODES);
            }
            // Each flag is checked on its own, so one missing value does not stop the others from
            // loading.
            propertyValue = storeService.getProperty(statusbarElement,
                                                     STATUS_BAR_FULL_LANGUAGE_NAME);
            if (StringUtils.isNotEmpty(propertyValue)) {
                targetItem.setFullLanguageRepresentationInStatusBar(Boolean.parseBoolean(propertyValue));
            } else {
                prepareUsingDefaultValue(targetItem, STATUS_BAR_FULL_LANGUAGE_NAME);
            }

            // The two general flags sit directly on the storager element, not under the status-bar
            // element.
            propertyValue = storeService.getProperty(storagerRootElement,
                                                     LOCALE_CODES);
            if (StringUtils.isNotEmpty(propertyValue)) {
                targetItem.setShortLanguageRepresentation(Boolean.parseBoolean(propertyValue));
            } else {
                prepareUsingDefaultValue(targetItem, LOCALE_CODES);
            }

            propertyValue = storeService.getProperty(storagerRootElement,
                                                     FULL_LANGUAGE_NAME);
            if (StringUtils.isNotEmpty(propertyValue)) {
                targetItem.setFullLanguageRepresentation(Boolean.parseBoolean(propertyValue));
            } else {
                prepareUsingDefaultValue(targetItem, FULL_LANGUAGE_NAME);
            }
        } catch (ConfigurationStoreException cse) {
            throw new ProjectConfigurationItemStoragerException(cse);
        }
    }

    /**
     * Clears the service only when the one passed equals the current one, so detaching a service
     * that was already replaced keeps the newer one. The argument must not be null, because equals
     * is called on it.
     */
    protected void removeFactoryItemCreatorService(FactoryItemCreatorService factoryItemCreatorService) {
        if (factoryItemCreatorService.equals(getFactoryItemCreatorService())) {
            setFactoryItemCreatorService(null);
        }
    }

    @Override
    protected void storeProjectConfigurationItem(ProjectLayoutConfigurationItem collectedDataItem,
                                                 ConfigurationStoreService storeService,
                                                 String targetPathInStorage) throws ProjectConfigurationItemStoragerException {
        ElementReference storeRootElement = getRootElement(storeService, targetPathInStorage);
        try {
            // All four properties are added under the element returned here.
            ElementReference targetElement = recreateStoragerRootElement(storeService, storeRootElement);
            // This property is added with a null value and then serves as the parent of the two
            // status-bar flags, matching the nested getElement lookup in load.
            ElementReference statusbarElement = storeService.addProperty(targetElement,
                                                                         STATUS_BAR_REPRESENTATION,
                                                                         null);
            // String.valueOf writes "true" or "false", which load turns back into a boolean with
            // Boolean.parseBoolean.
            storeService.addProperty(statusbarElement,
                                     STATUS_BAR_LOCALE_CODES,
                                     String.valueOf(collectedDataItem.isShortLanguageRepresentationInStatusBar()));
            storeService.addProperty(statusbarElement,
                                     STATUS_BAR_FULL_LANGUAGE_NAME,
                                     String.valueOf(collectedDataItem.isFullLanguageRepresentationInStatusBar()));
            storeService.addProperty(targetElement,
                                     LOCALE_CODES,
                                     String.valueOf(collectedDataItem.isShortLanguageRepresentation()));
            storeService.addProperty(targetElement,
                                     FULL_LANGUAGE_NAME,
                                     String.valueOf(collectedDataItem.isFullLanguageRepresentation()));
        } catch (ConfigurationStoreException e) {
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }
}
