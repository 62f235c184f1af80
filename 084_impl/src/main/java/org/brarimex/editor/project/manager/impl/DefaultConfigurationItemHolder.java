/*
 * Serves configuration items that are not ApplicationConfigurationItem subtypes, at DEFAULT level,
 * loading them from the ml storager holder into an ItemContainer on first use. After loading, it
 * marks itself initialized and sends DEFAULT_ML_LOADED through the ListenerManager, passing itself
 * to the listeners. Updates replace the item in the container, then write it through whichever
 * storager holder knows its class, trying the ml holder first and falling back to the application
 * holder, and then save the store. Reads and updates check the item type before any loading
 * happens.
 */
package org.brarimex.editor.project.manager.impl;

import java.util.List;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.project.manager.services.StoragerHolder;
import org.brarimex.editor.project.services.ApplicationConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolderException;
import org.brarimex.editor.project.services.ConfigurationItemLevel;
import org.brarimex.editor.project.services.ConfigurationListenerException;
import org.brarimex.editor.project.services.ProjectConfigurationEventType;
import org.brarimex.editor.project.services.ProjectConfigurationItemStorager;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.project.services.edit.ConfigurableProjectException;
import org.brarimex.editor.project.services.edit.ItemContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The holder of configuration items that represents default configuration independently from user settings.<br>
 * Items of application level are not accepted.<br>
 * Items are loaded lazily on the first access.
 */
public class DefaultConfigurationItemHolder implements UpdatableConfigurationItemHolder {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultConfigurationItemHolder.class);

    /**
     * Format string; %s receives the rejected class or item.
     */
    protected static final String USING_APPLICATION_ITEM_LEVEL_IN_IS_RESTRICTED =
            "Using application item level in DefaultConfigurationItemHolder is restricted: %s";

    private final StoragerHolder _applicationStoragerHolder;

    /**
     * Becomes true before listeners are notified and is never reset afterwards.
     */
    private boolean _fullyInitialized;

    private final ItemContainer _itemContainer;

    private final ConfigurationItemLevel _level;

    /**
     * Receives the DEFAULT_ML_LOADED notification once the first load succeeds.
     */
    private final ListenerManager _listenerManager;

    /**
     * Source of the items loaded on first use and first choice when saving an update; the
     * application holder is used only as a fallback when saving.
     */
    private final StoragerHolder _mlStoragerHolder;

    private final String _rootPath;

    private final ConfigurationStoreService _store;

    protected DefaultConfigurationItemHolder(ConfigurationStoreService store, String rootPath,
            final StoragerHolder applicationStoragerHolder, final StoragerHolder mlStoragerHolder,
            final ListenerManager listenerManager) throws ConfigurationItemHolderException {
        _applicationStoragerHolder = applicationStoragerHolder;
        _mlStoragerHolder = mlStoragerHolder;
        _store = store;
        _rootPath = rootPath;
        // Every load and update from this holder passes this level.
        _level = ConfigurationItemLevel.DEFAULT;
        _itemContainer = new ItemContainer();
        _listenerManager = listenerManager;
        setFullyInitialized(false);
    }

    @Override
    public <T extends ConfigurationItem> T getProjectConfigurationItem(Class<T> configItemClass)
            throws ConfigurationItemHolderException {
        // The type is checked first, so a rejected class never triggers loading.
        checkItemClassLevel(configItemClass);
        checkInitialization();
        try {
            return getItemContainer().getProjectConfigurationItem(configItemClass);
        } catch (ConfigurableProjectException e) {
            throw new ConfigurationItemHolderException(e);
        }
    }

    @Override
    public List<Class<? extends ConfigurationItem>> getProjectConfigurationItemClasses() {
        checkInitialization();
        return getItemContainer().getProjectConfigurationItemClasses();
    }

    @Override
    public <T extends ConfigurationItem> void updateProjectConfigurationItem(T projectConfigurationItem)
            throws ConfigurationItemHolderException {
        checkItemLevel(projectConfigurationItem);
        checkInitialization();
        try {
            getItemContainer().setProjectConfigurationItem(projectConfigurationItem);
            saveItemInMlStorager(projectConfigurationItem);
        } catch (ConfigurableProjectException | ConfigurationListenerException e) {
            throw new ConfigurationItemHolderException(e, false);
        }
    }

    private void checkInitialization() throws ConfigurationItemHolderException {
        if (!isFullyInitialized()) {
            lateInitialization();
        }
    }

    private void checkItemClassLevel(Class<? extends ConfigurationItem> configItemClass) {
        // The reverse of the application holder's rule: any class assignable to
        // ApplicationConfigurationItem is refused.
        if (ApplicationConfigurationItem.class.isAssignableFrom(configItemClass)) {
            throw new ConfigurationItemHolderException(
                    String.format(USING_APPLICATION_ITEM_LEVEL_IN_IS_RESTRICTED, configItemClass));
        }
    }

    private <T extends ConfigurationItem> void checkItemLevel(T projectConfigurationItem) {
        // A null item fails instanceof and so passes this check, unlike in the application holder.
        if (projectConfigurationItem instanceof ApplicationConfigurationItem) {
            throw new ConfigurationItemHolderException(
                    String.format(USING_APPLICATION_ITEM_LEVEL_IN_IS_RESTRICTED, projectConfigurationItem));
        }
    }

    private StoragerHolder getApplicationStoragerHolder() {
        return _applicationStoragerHolder;
    }

    private ItemContainer getItemContainer() {
        return _itemContainer;
    }

    private ConfigurationItemLevel getLevel() {
        return _level;
    }

    private ListenerManager getListenerManager() {
        return _listenerManager;
    }

    private StoragerHolder getMlStoragerHolder() {
        return _mlStoragerHolder;
    }

    private String getRootPath() {
        return _rootPath;
    }

    private ConfigurationStoreService getStore() {
        return _store;
    }

    private boolean isFullyInitialized() {
        return _fullyInitialized;
    }

    private void lateInitialization() throws ConfigurationItemHolderException {
        loadItems();
        // The flag is set before notifying, so a listener that reads from this holder during the
        // callback gets the loaded items instead of starting another load.
        setFullyInitialized(true);
        ProcessMonitor monitor = null;
        // Listeners get this holder as the source and no progress monitor.
        getListenerManager().notifyAllListeners(this, ProjectConfigurationEventType.DEFAULT_ML_LOADED, monitor);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Default item holder fully initialized");
        }
    }

    private void loadItems() {
        // Only the ml holder's storagers are loaded; the application holder serves here only as a
        // fallback target for saving.
        for (ProjectConfigurationItemStorager<? extends ConfigurationItem> storager:
            getMlStoragerHolder().getStoragerList()) {
            try {
                ConfigurationItem item = getMlStoragerHolder().provideItem(storager, getLevel(), getStore(),
                        getRootPath(), MlProjectOptionsType.STANDARD);
                getItemContainer().setProjectConfigurationItem(item);
            } catch (ProjectConfigurationItemStoragerException e) {
                // A failing storager ends the load before the flag is set, so the next call loads
                // again from the start and the notification is not sent for the failed attempt.
                throw new ConfigurationItemHolderException(e, false);
            }
        }
    }

    private <T extends ConfigurationItem> void saveItemInMlStorager(T projectConfigurationItem)
            throws ConfigurationItemHolderException {
        Class<T> itemTypeClass = (Class<T>) projectConfigurationItem.getClass();
        StoragerHolder holder = getMlStoragerHolder();
        ProjectConfigurationItemStorager<T> storager = holder.getStorager(itemTypeClass);
        // Example: a class registered only in the application holder is not found in the ml
        // holder, so the lookup repeats there and the write goes through the application holder at
        // DEFAULT level.
        if (storager == null) {
            holder = getApplicationStoragerHolder();
            storager = holder.getStorager(itemTypeClass);
        }
        if (storager == null) {
            // Reached only when neither holder has a storager for the class.
            throw new ConfigurationItemHolderException(String.format("No storager registered for %s", itemTypeClass));
        }
        holder.updateItem(storager, projectConfigurationItem, getLevel(), getStore(), getRootPath());
        // The store is saved once for every successful update.
        getStore().save();
    }

    private void setFullyInitialized(boolean fullInitialized) {
        _fullyInitialized = fullInitialized;
    }
}
