/*
 * Persists the project-level transcheck configuration: one "activeTranscheck" flag plus the
 * settings of every individual check. The per-check work is delegated to a
 * TranscheckTestsStoragerService. Copy, factory creation, load and store all go through that
 * service, after handling the flag themselves. Factory items first get per-check defaults and are
 * then passed to a FactoryItemPostconfigurationService. Both services are attached and detached
 * through the add/remove methods at the end of the class. Store exceptions raised while loading or
 * storing are rethrown as ProjectConfigurationItemStoragerException.
 */
package org.brarimex.editor.transcheck.storager;

import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.FactoryItemPostconfigurationService;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.transcheck.services.TranscheckTestsStoragerService;
import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranscheckProjectConfigurationItemStorager
        extends AbstractStorager<TranscheckProjectConfigurationItem> {

    private static final Logger LOG = LoggerFactory
            .getLogger(TranscheckProjectConfigurationItemStorager.class);

    /**
     * Name of the settings element. Loading looks up this child of the root element, and
     * getStoragerRootElementName reports the same name.
     */
    private static final String TRANSCHECK_SETTINGS = "transcheckSettings";

    /**
     * Null until addFactoryItemPostconfigurationService runs. createFactoryItem calls through it
     * without a check.
     */
    private FactoryItemPostconfigurationService _factoryItemPostconfigurationService;

    /**
     * Null until addTranscheckTestsStoragerService runs. Every copy, factory, load and store call
     * dereferences it.
     */
    private TranscheckTestsStoragerService _transcheckTestsStoragerService;

    @Override
    protected void copyItemData(TranscheckProjectConfigurationItem sourceItem,
            TranscheckProjectConfigurationItem targetItem) {

        // The active flag and the modified state are copied here. The per-check settings are then
        // copied by the tests service.
        targetItem.setActiveTranscheck(sourceItem.isActiveTranscheck());

        targetItem.setModified(sourceItem.isModified());

        getTranscheckTestsStoragerService().copy(sourceItem, targetItem);
    }

    @Override
    protected TranscheckProjectConfigurationItem createFactoryItem(
            MlProjectOptionsType mlProjectOptionsType) {

        TranscheckProjectConfigurationItem item = new TranscheckProjectConfigurationItem();

        // Per-check defaults are created before post-configuration, so the post-configuration step
        // receives an item whose checks are already filled in.
        getTranscheckTestsStoragerService().createFactory(item);

        getFactoryItemPostconfigurationService().postConfigureItem(item);

        return item;
    }

    private synchronized FactoryItemPostconfigurationService getFactoryItemPostconfigurationService() {
        return _factoryItemPostconfigurationService;
    }

    private TranscheckTestsStoragerService getTranscheckTestsStoragerService() {
        return _transcheckTestsStoragerService;
    }

    protected Logger getLog() {
        return LOG;
    }

    protected String getStoragerRootElementName() {
        return TRANSCHECK_SETTINGS;
    }

    @Override
    protected void loadProjectConfigurationItem(ConfigurationStoreService store,
            String rootPathInStore, TranscheckProjectConfigurationItem targetItem) {

        ElementReference rootElement = getRootElement(store, rootPathInStore);

        // Both the flag and the per-check settings are read from the "transcheckSettings" child of
        // the root element.
        ElementReference rootSettingsElement = store.getElement(rootElement, TRANSCHECK_SETTINGS);
        try {
            // The item's current flag is passed as the default value for the read.
            Boolean activeTranscheck = store.getBooleanProperty(rootSettingsElement,
                    "activeTranscheck", targetItem.isActiveTranscheck());

            targetItem.setActiveTranscheck(activeTranscheck);

            getTranscheckTestsStoragerService().load(store, rootSettingsElement, targetItem);
        } catch (ConfigurationStoreException e) {
            // Rethrown with the original message and the store exception as cause.
            throw new ProjectConfigurationItemStoragerException(e.getMessage(), e);
        }

    }

    private synchronized void setFactoryItemPostconfigurationService(
            FactoryItemPostconfigurationService factoryItemPostconfigurationService) {
        _factoryItemPostconfigurationService = factoryItemPostconfigurationService;
    }

    private void setTranscheckTestsStoragerService(
            TranscheckTestsStoragerService transcheckTestsStoragerService) {
        _transcheckTestsStoragerService = transcheckTestsStoragerService;
    }

    @Override
    protected void storeProjectConfigurationItem(TranscheckProjectConfigurationItem item,
            ConfigurationStoreService store, String rootPathInStore)
            throws ProjectConfigurationItemStoragerException {

        ElementReference rootElement = getRootElement(store, rootPathInStore);
        // The element returned here is the parent of both the flag and all per-check settings,
        // matching the element that loading reads from.
        ElementReference settingsElement = recreateStoragerRootElement(store, rootElement);
        try {
            store.addProperty(settingsElement, "activeTranscheck",
                    Boolean.toString(item.isActiveTranscheck()));
            getTranscheckTestsStoragerService().store(item, store, settingsElement);
        } catch (ConfigurationStoreException e) {
            throw new ProjectConfigurationItemStoragerException(e.getMessage(), e);
        }
    }

    /**
     * The add/remove pairs set and clear the two service fields. Only the post-configuration
     * field's accessors are synchronized.
     */
    protected void addFactoryItemPostconfigurationService(
            FactoryItemPostconfigurationService factoryItemPostconfigurationService) {
        setFactoryItemPostconfigurationService(factoryItemPostconfigurationService);
    }

    protected void addTranscheckTestsStoragerService(
            TranscheckTestsStoragerService transcheckTestsStoragerService) {
        setTranscheckTestsStoragerService(transcheckTestsStoragerService);
    }

    protected void removeFactoryItemPostconfigurationService(
            FactoryItemPostconfigurationService factoryItemPostconfigurationService) {
        // The field is cleared only if the service being removed is the one held. If service A was
        // replaced by B and A is removed later, B stays set.
        if (factoryItemPostconfigurationService.equals(getFactoryItemPostconfigurationService())) {
            setFactoryItemPostconfigurationService(null);
        }
    }

    protected void removeTranscheckTestsStoragerService(
            TranscheckTestsStoragerService transcheckTestsStoragerService) {
        if (transcheckTestsStoragerService.equals(getTranscheckTestsStoragerService())) {
            setTranscheckTestsStoragerService(null);
        }
    }
}
