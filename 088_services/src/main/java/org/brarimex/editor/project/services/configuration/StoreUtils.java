package org.brarimex.editor.project.services.configuration;

import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.slf4j.Logger;

public class StoreUtils {

    public static final String NON_EXISTING_ROOT_PATH = "Non existing root path %s";

    private StoreUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Checking existing of a root path and the appropriate configuration
     *
     * @return ElementReference root configuration element
     */
    private static ElementReference checkConfiguationsExistance(ConfigurationStoreService store, String rootPathInStore,
            String rootElementName) {
        ElementReference storeRootElement = getRootElement(store, rootPathInStore);
        return store.getElement(storeRootElement, rootElementName);
    }

    /**
     * Checks that there is a root path in configuration store
     */
    protected static void checkRootPathExistance(ConfigurationStoreService store, String rootPathInStore) {
        // A null parent means the path is resolved from the store root.
        if (!store.containsElement(null, rootPathInStore)) {
            throw new ProjectConfigurationItemStoragerException(String.format(NON_EXISTING_ROOT_PATH, rootPathInStore));
        }
    }

    /**
     * Gets root ElementReference for given root path
     *
     * @return ElementReference root element
     */
    protected static ElementReference getRootElement(ConfigurationStoreService store, String rootPathInStore)
            throws ProjectConfigurationItemStoragerException {
        return store.getElement(null, rootPathInStore);
    }

    /**
     * Checks that there is a root path for config storage and the appropriate
     * configuration
     *
     * @return true if the appropriate configuration in store exists
     */
    protected static boolean isAvailableInStore(ConfigurationStoreService store, String rootPathInStore,
            String rootElementName, Logger log) {
        boolean result;
        try {
            // A missing element counts as unavailable, the same as a storager exception, which is
            // logged rather than passed on.
            result = checkConfiguationsExistance(store, rootPathInStore, rootElementName) != null;
        } catch (ProjectConfigurationItemStoragerException e) {
            log.error(e.getMessage(), e);
            result = false;
        }

        return result;
    }

    /**
     * Create/recreate root configuration element
     *
     * @return ElementReference
     * @throws ProjectConfigurationItemStoragerException
     */
    protected static ElementReference recreateStoragerRootElement(ConfigurationStoreService store,
            ElementReference rootElement, String rootElementName) throws ProjectConfigurationItemStoragerException {

        // An existing tree is removed first, so the new element starts empty and does not keep any
        // old children.
        try {
            if (store.containsElement(rootElement, rootElementName)) {
                // remove old configuration
                store.removeTree(rootElement, rootElementName);
            }
            // add new configuration
            return store.addProperty(rootElement, rootElementName, null);
        } catch (ConfigurationStoreException e) {
            // Store exceptions are wrapped so callers deal with one exception type.
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }

    protected static void removeStoragerRootElement(ConfigurationStoreService store, ElementReference rootElement,
            String rootElementName, Logger log) throws ProjectConfigurationItemStoragerException {
        try {
            // A null name means there is nothing to remove.
            if (rootElementName != null && store.containsElement(rootElement, rootElementName)) {
                store.removeTree(rootElement, rootElementName);
                log.info("Removed old storager, name {}", rootElementName);
            }
        } catch (ConfigurationStoreException e) {
            // A store failure here is only logged at debug level and is never passed on to the
            // caller.
            log.debug("Old storager doesn't exist, name {}", rootElementName);
        }
    }
}
