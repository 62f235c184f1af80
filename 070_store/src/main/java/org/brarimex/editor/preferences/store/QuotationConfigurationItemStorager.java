/*
 * Saves and restores the on/off switch of a quotation settings item under a "quotation" element of
 * the configuration store. Loading reads the "enable" property as text. A missing or empty value
 * keeps the item's current setting, logs a warning and marks the item modified. Storing writes the
 * switch as "true" or "false". Items come from a factory service that is attached and detached at
 * runtime through synchronized accessors.
 */
package org.brarimex.editor.preferences.store;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.preferences.services.FactoryItemCreatorService;
import org.brarimex.editor.preferences.services.items.QuotationConfigurationItem;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuotationConfigurationItemStorager
                extends AbstractStorager<QuotationConfigurationItem> {

    /**
     * Property holding the switch; storing and loading both use this name.
     */
    private static final String ENABLE = "enable";

    private static final Logger LOG = LoggerFactory.getLogger(QuotationConfigurationItemStorager.class);

    private static final String QUOTATION = "quotation";

    /**
     * Null until a service is added and again after it is removed; accessed only through the
     * synchronized getter and setter.
     */
    private FactoryItemCreatorService _factoryItemCreatorService;

    private synchronized FactoryItemCreatorService getFactoryItemCreatorService() {
        return _factoryItemCreatorService;
    }

    /**
     * Fallback for an absent or empty enable value: the item keeps its existing setting, a warning
     * is logged when that level is on, and the item is flagged as modified.
     */
    private void prepareUsingDefaultValue(QuotationConfigurationItem targetItem,
                                          final String propertyName) {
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

    @Override
    protected void copyItemData(QuotationConfigurationItem sourceItem,
                                QuotationConfigurationItem targetItem) {
        targetItem.setEnable(sourceItem.isEnable());
    }

    /**
     * Ignores the options type. If no service has been added, the getter returns null and this
     * call throws NullPointerException.
     */
    @Override
    protected QuotationConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
        return getFactoryItemCreatorService().createItem(QuotationConfigurationItem.class);
    }

    protected Logger getLog() {
        return LOG;
    }

    protected String getStoragerRootElementName() {
        return QUOTATION;
    }

    @Override
    protected void loadProjectConfigurationItem(ConfigurationStoreService storeService,
                                                String targetPathInStorage,
                                                QuotationConfigurationItem targetItem) {
        ElementReference storeRootElement = getRootElement(storeService, targetPathInStorage);
        try {
            // Uses the QUOTATION constant directly, which is also the name
            // getStoragerRootElementName returns, so the two must change together.
            ElementReference quoteElement = storeService.getElement(storeRootElement, QUOTATION);
            // reading properties
            String propertyEnable = storeService.getProperty(quoteElement,
                                                             ENABLE);
            // Any non-empty text other than "true" (case ignored), for example "on", sets enable
            // to false without marking the item modified.
            if (StringUtils.isNotEmpty(propertyEnable)) {
                targetItem.setEnable(Boolean.parseBoolean(propertyEnable));
            } else {
                prepareUsingDefaultValue(targetItem, ENABLE);
            }
        } catch (ConfigurationStoreException cse) {
            throw new ProjectConfigurationItemStoragerException(cse);
        }
    }

    /**
     * Clears the service only if it equals the current one, so removing a service that was already
     * replaced keeps the newer one. Passing null throws NullPointerException.
     */
    protected void removeFactoryItemCreatorService(FactoryItemCreatorService factoryItemCreatorService) {
        if (factoryItemCreatorService.equals(getFactoryItemCreatorService())) {
            setFactoryItemCreatorService(null);
        }
    }

    @Override
    protected void storeProjectConfigurationItem(QuotationConfigurationItem collectedDataItem,
                                                 ConfigurationStoreService storeService,
                                                 String targetPathInStorage) throws ProjectConfigurationItemStoragerException {
        ElementReference storeRootElement = getRootElement(storeService, targetPathInStorage);
        try {
            // The single enable property is added under the element returned here, written by
            // Boolean.toString as "true" or "false".
            ElementReference targetElement = recreateStoragerRootElement(storeService, storeRootElement);
            storeService.addProperty(targetElement,
                                     ENABLE,
                                     Boolean.toString(collectedDataItem.isEnable()));
        } catch (ConfigurationStoreException e) {
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }
}
