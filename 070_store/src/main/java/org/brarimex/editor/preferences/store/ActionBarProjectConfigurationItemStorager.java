/*
 * Loads, saves and copies the action bar project settings: the active bar name plus any number of
 * custom bars, each an id paired with a configuration string. On save,
 * storeProjectConfigurationItem writes the active name under the element returned by
 * recreateStoragerRootElement. When custom bars exist, it also writes a customActionBars container
 * with one customActionBar entry per id. loadProjectConfigurationItem reads the same layout back
 * through loadActionBarItem and provideCustomActionBarConfiguration. A factory item gets its
 * simple and stock bar texts from bundled JSON resources and its active name from the master
 * settings service, which is held in a synchronized field set by addMasterSettingsService and
 * cleared by removeMasterSettingsService.
 */
package org.brarimex.editor.preferences.store;

import activator.Activator;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.mastersettings.model.StringSettingsKey;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.osgi.ResourceUtils;
import org.brarimex.editor.preferences.services.items.ActionBarProjectConfigurationItem;
import org.brarimex.editor.preferences.services.items.ActionBarType;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionBarProjectConfigurationItemStorager extends AbstractStorager<ActionBarProjectConfigurationItem> {

    private static final Logger LOG = LoggerFactory.getLogger(ActionBarProjectConfigurationItemStorager.class);

    protected static final String ACTION_BAR = "actionBar";

    protected static final String ACTIVE_ACTION_BAR = "activeConfigName";

    protected static final String CONFIGURATION = "configuration";

    protected static final String CUSTOM_ACTION_BAR = "customActionBar";

    protected static final String CUSTOM_ACTION_BARS = "customActionBars";

    /**
     * Master settings key whose value becomes the active bar name of a factory item, provided
     * ActionBarType.parse accepts it.
     */
    protected static final StringSettingsKey FACTORY_ACTIVE_CONFIG_NAME = new StringSettingsKey("default.actionbar");

    protected static final String ID = "id";

    /**
     * Folder inside the bundle from which SIMPLE_RESOURCE_FILE and STOCK_RESOURCE_FILE are read by
     * createFactoryItem.
     */
    protected static final String RESOURCES_LOCATION = "resources/actionbar/";

    protected static final String SIMPLE_RESOURCE_FILE = "simple.json";

    protected static final String STOCK_RESOURCE_FILE = "stock.json";

    /**
     * Shared by addMasterSettingsService, removeMasterSettingsService and factory item creation;
     * it is read and written only through the synchronized accessors, so a change made on one
     * thread is seen on another.
     */
    private MasterSettingsService _masterSettingsService;

    private synchronized MasterSettingsService getMasterSettingsService() {
        return _masterSettingsService;
    }

    /**
     * Fills item from the actionBar element: first the active name, then every custom bar found
     * below it.
     */
    private void loadActionBarItem(final ConfigurationStoreService store, final ElementReference rootElementInStore,
                                   final ActionBarProjectConfigurationItem item)
        throws ProjectConfigurationItemStoragerException {

        String active = store.getProperty(rootElementInStore, ACTIVE_ACTION_BAR);
        // An absent or empty stored name leaves the item's current active name in place.
        if (StringUtils.isNotEmpty(active)) {
            item.setActiveConfigName(active);
        }

        // load custom bars:
        final Map<String, String> customBarItems = provideCustomActionBarConfiguration(store, rootElementInStore);
        if (!customBarItems.isEmpty()) {
            for (Map.Entry<String, String> actionBar : customBarItems.entrySet()) {
                // addCustomActionBar reports failure by returning false; that failure is only
                // logged, and loading goes on with the next bar.
                boolean success = item.addCustomActionBar(actionBar.getKey(), actionBar.getValue());
                if (!success) {
                    LOG.error("There was a problem with loading customActionBars!");
                }
            }
        }
    }

    /**
     * Reads every customActionBar entry below customActionBars into a map from id to configuration
     * text. Store errors are logged and rethrown wrapped in
     * ProjectConfigurationItemStoragerException.
     */
    private Map<String, String> provideCustomActionBarConfiguration(final ConfigurationStoreService store,
                                                                    final ElementReference rootElementInStore) {
        Map<String, String> customBarsMap = new HashMap<String, String>();

        try {
            final ElementReference customBarsElement = store.getElement(rootElementInStore, CUSTOM_ACTION_BARS);
            int actionBarCount = store.countElements(customBarsElement, CUSTOM_ACTION_BAR);
            // Entries are addressed by a 1-based index: with a count of 3 the loop asks
            // StorePathUtil.arrayElement for indices 1, 2 and 3.
            for (int index = 1; index <= actionBarCount; index++) {
                ElementReference customBar =
                    store.getElement(customBarsElement, StorePathUtil.arrayElement(CUSTOM_ACTION_BAR, index));
                String customBarId = store.getProperty(customBar, ID);
                String customBarConfig = store.getProperty(customBar, CONFIGURATION);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("load customActionBar: {}", customBarId);
                }
                // A repeated id overwrites the earlier entry, so only the last configuration for
                // that id survives; the HashMap also does not keep the stored order.
                customBarsMap.put(customBarId, customBarConfig);
            }
        } catch (ConfigurationStoreException e) {
            LOG.error(e.getMessage(), e);
            throw new ProjectConfigurationItemStoragerException(e);
        }

        return customBarsMap;
    }

    /**
     * Sets the active name from the master settings value for FACTORY_ACTIVE_CONFIG_NAME.
     * ActionBarType.parse serves only as a check and its result is unused; if it throws
     * IllegalArgumentException, the error is logged and the item's active name stays unchanged.
     */
    private void setActiveConfigNameFromLiveconfig(ActionBarProjectConfigurationItem item) {
        String defaultActionBar = getMasterSettingsService().getConfiguration(FACTORY_ACTIVE_CONFIG_NAME);

        try {
            ActionBarType.parse(defaultActionBar);
            item.setActiveConfigName(defaultActionBar);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Active actionBar loaded from liveconfig.");
            }
        } catch (IllegalArgumentException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    private synchronized void setMasterSettingsService(final MasterSettingsService masterSettingsService) {
        _masterSettingsService = masterSettingsService;
    }

    /**
     * Installs the master settings service that createFactoryItem later reads; a later call
     * replaces the earlier service.
     */
    protected void addMasterSettingsService(final MasterSettingsService service) {
        setMasterSettingsService(service);
    }

    /**
     * Copies the active name and the simple and stock bar texts, then adds each custom bar of the
     * source to the target. Custom bars already in the target are not removed here, and an add
     * that returns false is only logged.
     */
    @Override
    protected void copyItemData(final ActionBarProjectConfigurationItem sourceItem,
                                final ActionBarProjectConfigurationItem targetItem) {
        targetItem.setActiveConfigName(sourceItem.getActiveConfigName());
        targetItem.setSimpleActionBar(sourceItem.getSimpleActionBar());
        targetItem.setStockActionBar(sourceItem.getStockActionBar());

        Set<String> customBarIds = sourceItem.getCustomActionBarIds();
        for (String customBarId : customBarIds) {
            String customBarDesc = sourceItem.getCustomActionBar(customBarId);
            boolean success = targetItem.addCustomActionBar(customBarId, customBarDesc);
            if (!success) {
                LOG.error("There was a problem with adding customActionBar!");
            }
        }
    }

    /**
     * Builds the default item: both bundled bar texts, either of which is null if its resource
     * fails to load, and the active name taken from master settings.
     */
    @Override
    protected ActionBarProjectConfigurationItem createFactoryItem(final MlProjectOptionsType mlProjectOptionsType) {
        ActionBarProjectConfigurationItem item = new ActionBarProjectConfigurationItem();

        String simpleActionBarConfig = provideFactoryActionBarConfiguration(RESOURCES_LOCATION, SIMPLE_RESOURCE_FILE);
        item.setSimpleActionBar(simpleActionBarConfig);
        String stockActionBarConfig = provideFactoryActionBarConfiguration(RESOURCES_LOCATION, STOCK_RESOURCE_FILE);
        item.setStockActionBar(stockActionBarConfig);

        // Needs a master settings service to have been added before this call, since the getter's
        // result is used without a check.
        setActiveConfigNameFromLiveconfig(item);

        return item;
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

    @Override
    protected String getStoragerRootElementName() {
        return ACTION_BAR;
    }

    @Override
    protected void loadProjectConfigurationItem(final ConfigurationStoreService store,
                                                final String rootPathInStore,
                                                final ActionBarProjectConfigurationItem targetItem) {
        // Resolves the actionBar element under the root path and hands it to loadActionBarItem.
        final ElementReference rootElement = getRootElement(store, rootPathInStore);
        final ElementReference actionBarElementInStore = store.getElement(rootElement, getStoragerRootElementName());
        loadActionBarItem(store, actionBarElementInStore, targetItem);
    }

    /**
     * Reads a bundled resource fully as UTF-8 text. try-with-resources closes the stream; any
     * exception is logged with the file name, and null is returned instead.
     */
    protected String provideFactoryActionBarConfiguration(final String resourceFolder, final String fileName) {
        String value = null;
        try (InputStream is =
            ResourceUtils.getInstance().getInputStream(Activator.getBundle(), resourceFolder, fileName);) {

            value = IOUtils.toString(is, StandardCharsets.UTF_8);
        } catch (Exception e) {
            LOG.error("Couldn't load action bar settings from " + fileName, e);
        }
        return value;
    }

    /**
     * Clears the held service only when the given one equals it, so removing a service that has
     * already been replaced keeps the newer one.
     */
    protected void removeMasterSettingsService(final MasterSettingsService service) {
        if (service.equals(getMasterSettingsService())) {
            setMasterSettingsService(null);
        }
    }

    @Override
    protected void storeProjectConfigurationItem(final ActionBarProjectConfigurationItem item,
                                                 final ConfigurationStoreService store, final String rootPathInStore)
        throws ProjectConfigurationItemStoragerException {

        final ElementReference rootElement = getRootElement(store, rootPathInStore);

        try {
            final ElementReference actionBarInStore = recreateStoragerRootElement(store, rootElement);
            // The active name is written first on every save; loadActionBarItem ignores an empty
            // value when reading it back.
            store.addProperty(actionBarInStore, ACTIVE_ACTION_BAR, item.getActiveConfigName());

            // The customActionBars container is created only when at least one custom bar exists,
            // so an item without custom bars stores just the active name.
            if (!item.getCustomActionBarIds().isEmpty()) {
                // addProperty with a null value is used here only to obtain a parent element for
                // the entries written below it.
                ElementReference customActionBarItems =
                    store.addProperty(actionBarInStore, CUSTOM_ACTION_BARS, (String) null);

                // Each id becomes its own customActionBar entry holding id and configuration, the
                // layout that provideCustomActionBarConfiguration reads back by index.
                for (String customBarId : item.getCustomActionBarIds()) {
                    ElementReference customActionBar =
                        store.addProperty(customActionBarItems, CUSTOM_ACTION_BAR, (String) null);
                    store.addProperty(customActionBar, ID, customBarId);
                    store.addProperty(customActionBar, CONFIGURATION, item.getCustomActionBar(customBarId));
                }
            }
        } catch (ConfigurationStoreException e) {
            LOG.error(e.getMessage(), e);
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }
}
