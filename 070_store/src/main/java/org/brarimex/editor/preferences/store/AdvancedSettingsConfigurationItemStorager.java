/*
 * Storager for the advanced settings item that persists nothing. The factory item is a
 * default-constructed AdvancedSettingsConfigurationItem, copying transfers no data, and both load
 * and store leave the item and the store untouched.
 */
package org.brarimex.editor.preferences.store;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.preferences.services.items.AdvancedSettingsConfigurationItem;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdvancedSettingsConfigurationItemStorager
                                                      extends
                                                      AbstractStorager<AdvancedSettingsConfigurationItem> {

    /**
     * Root element name reported through getStoragerRootElementName, though neither load nor store
     * touches an element under it.
     */
    private static final String ADVANCED_SETTINGS = "advancedSettings";

    private static final Logger LOG = LoggerFactory.getLogger(AdvancedSettingsConfigurationItemStorager.class);

    /**
     * Empty body: the target keeps whatever values it already had.
     */
    @Override
    protected void copyItemData(final AdvancedSettingsConfigurationItem sourceItem,
                                final AdvancedSettingsConfigurationItem targetItem) {
    }

    @Override
    protected AdvancedSettingsConfigurationItem
              createFactoryItem(final MlProjectOptionsType mlProjectOptionsType) {
        return new AdvancedSettingsConfigurationItem();
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

    @Override
    protected String getStoragerRootElementName() {
        return ADVANCED_SETTINGS;
    }

    /**
     * Reads nothing, so the target item keeps its current values.
     */
    @Override
    protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
                                                AdvancedSettingsConfigurationItem targetItem) {
    }

    /**
     * Writes nothing, so it never throws the declared exception.
     */
    @Override
    protected void storeProjectConfigurationItem(AdvancedSettingsConfigurationItem item,
                                                 ConfigurationStoreService store, String rootPathInStore)
        throws ProjectConfigurationItemStoragerException {
    }

}
