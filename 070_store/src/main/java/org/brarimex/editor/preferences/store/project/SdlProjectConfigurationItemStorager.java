/*
 * Saves and restores the one setting of an SdlProjectConfigurationItem, its original package path,
 * in a configuration store. On load, the value is read as a property of the child element named by
 * getStoragerRootElementName under the root at rootPathInStore. On store, it is written to the
 * element returned by recreateStoragerRootElement. copyItemData moves the same single value
 * between two items, and createFactoryItem supplies a new item for either path.
 */
package org.brarimex.editor.preferences.store.project;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.project.services.configuration.SdlProjectConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdlProjectConfigurationItemStorager extends AbstractStorager<SdlProjectConfigurationItem> {

    private static final Logger LOG = LoggerFactory.getLogger(SdlProjectConfigurationItemStorager.class);

    /**
     * Child element under the store root that holds this item's data; load finds it through
     * getStoragerRootElementName.
     */
    private static final String ELEMENT_NAME = "sdlProjectConfig";

    /**
     * Property key for the package path; load and store must use the same key for a written value
     * to be read back.
     */
    private static final String ORIGINAL_PACKAGE_PATH = "originalPackagePath";

    @Override
    protected void copyItemData(final SdlProjectConfigurationItem sourceItem,
                                final SdlProjectConfigurationItem targetItem) {
        targetItem.setOriginalPackagePath(sourceItem.getOriginalPackagePath());
    }

    @Override
    protected SdlProjectConfigurationItem createFactoryItem(final MlProjectOptionsType mlProjectOptionsType) {
        return new SdlProjectConfigurationItem();
    }

    protected Logger getLog() {
        return LOG;
    }

    protected String getStoragerRootElementName() {
        return ELEMENT_NAME;
    }

    @Override
    protected void loadProjectConfigurationItem(final ConfigurationStoreService store,
                                                final String rootPathInStore,
                                                final SdlProjectConfigurationItem targetItem) {
        ElementReference rootElement = getRootElement(store, rootPathInStore);
        // The name comes from getStoragerRootElementName, so overriding that method moves where
        // load looks.
        ElementReference sdlProjectElement = store.getElement(rootElement, getStoragerRootElementName());
        String originalPackagePath = store.getProperty(sdlProjectElement, ORIGINAL_PACKAGE_PATH);
        // The value is set exactly as getProperty returned it, with no check for empty or missing
        // values.
        targetItem.setOriginalPackagePath(originalPackagePath);
    }

    @Override
    protected void storeProjectConfigurationItem(final SdlProjectConfigurationItem item,
                                                 final ConfigurationStoreService store,
                                                 final String rootPathInStore)
        throws ProjectConfigurationItemStoragerException {
        ElementReference rootElement = getRootElement(store, rootPathInStore);
        // Writes go to the element from recreateStoragerRootElement, not to one found by
        // getElement as on load.
        ElementReference creationElement = recreateStoragerRootElement(store, rootElement);

        String value = item.getOriginalPackagePath();
        // The path is passed unchanged, whatever getOriginalPackagePath returns.
        store.addProperty(creationElement, ORIGINAL_PACKAGE_PATH, value);
    }
}
