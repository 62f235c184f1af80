/*
 * Serves configuration items that must be ApplicationConfigurationItem subtypes, loading them from
 * a single StoragerHolder into an ItemContainer the first time any public method runs. Reads and
 * updates first check the item type, then trigger the one-time load, then use the container.
 * Updates also write the item back through the same storager holder and save the configuration
 * store. The load is guarded by double-checked locking on a volatile flag and a private lock
 * object, so concurrent first callers load once. Every storage call uses the USER level fixed in
 * the constructor.
 */
package org.brarimex.editor.project.manager.impl;

import java.util.List;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.project.manager.services.StoragerHolder;
import org.brarimex.editor.project.services.ApplicationConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolderException;
import org.brarimex.editor.project.services.ConfigurationItemLevel;
import org.brarimex.editor.project.services.ConfigurationListenerException;
import org.brarimex.editor.project.services.ProjectConfigurationItemStorager;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.project.services.edit.ConfigurableProjectException;
import org.brarimex.editor.project.services.edit.ItemContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The holder of configuration items on application level (application item level at the current moment).<br>
 * Domain sign: Encapsulation of configuration items that represents global configuration at the current moment.<br>
 * If retrieve or set methods were invoked before complete
 * initialization, the system at lazy manner runs initialization process before the requested method results.<br>
 * The class is thread-safe
 */
public class CurrentApplicationConfigurationItemHolder implements UpdatableConfigurationItemHolder {

    private static final Logger LOG = LoggerFactory.getLogger(CurrentApplicationConfigurationItemHolder.class);

    /**
     * Message prefix for the unchecked exception raised when a class or item outside the
     * ApplicationConfigurationItem hierarchy is passed; the rejected class or item is appended.
     */
    protected static final String USING_NON_APPLICATION_ITEM_LEVEL_IN_IS_NOT_SUPPORTED =
            "Only application item level is supported. Called: ";

    private final StoragerHolder _applicationStoragerHolder;

    /**
     * Set only after loadItems returns; volatile, so a thread that reads true also sees the filled
     * container without taking the lock.
     */
    private volatile boolean _fullyInitialized;

    private final ItemContainer _itemContainer;

    private final ConfigurationItemLevel _level;

    private final String _rootPath;

    private final ConfigurationStoreService _store;

    /**
     * Lock for the one-time load only; once the flag is true, calls no longer take it.
     */
    private final Object lateInitializationSynch = new Object();

    protected CurrentApplicationConfigurationItemHolder(ConfigurationStoreService store, String rootPath,
            final StoragerHolder applicationStoragerHolder) throws ConfigurationItemHolderException {
        _applicationStoragerHolder = applicationStoragerHolder;
        _store = store;
        _rootPath = rootPath;
        // Every provideItem and updateItem call from this holder passes this level.
        _level = ConfigurationItemLevel.USER;
        _itemContainer = new ItemContainer();
        setFullyInitialized(false);
    }

    @Override
    public <T extends ConfigurationItem> T getProjectConfigurationItem(Class<T> configItemClass)
            throws ConfigurationItemHolderException {
        // The type is checked before loading, so a wrong class fails without touching storage.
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
    public <T extends ConfigurationItem> void updateProjectConfigurationItem(T configurationItem)
            throws ConfigurationItemHolderException {
        checkItemLevel(configurationItem);
        checkInitialization();
        try {
            getItemContainer().setProjectConfigurationItem(configurationItem);
            // The container is changed before the store is written, so if saving fails, later
            // reads still return the new item.
            saveItemInMlStorager(configurationItem);
        } catch (ConfigurableProjectException | ConfigurationListenerException e) {
            throw new ConfigurationItemHolderException(e, false);
        }
    }

    private void checkInitialization() throws ConfigurationItemHolderException {
        if (!isFullyInitialized()) {
            // The second check inside the lock stops a thread that waited here from loading again
            // after another thread has finished.
            synchronized (lateInitializationSynch) {
                if (!isFullyInitialized()) {
                    lateInitialization();
                    // The flag is set only when loading returns normally; if loadItems throws, it
                    // stays false and the next call runs the whole load again.
                    setFullyInitialized(true);
                }
            }
        }
    }

    private void checkItemClassLevel(Class<? extends ConfigurationItem> configItemClass) {
        // isAssignableFrom accepts the interface itself and any implementing class; any other
        // ConfigurationItem class throws.
        if (!ApplicationConfigurationItem.class.isAssignableFrom(configItemClass)) {
            throw new ConfigurationItemHolderException(USING_NON_APPLICATION_ITEM_LEVEL_IN_IS_NOT_SUPPORTED
                    + configItemClass);
        }
    }

    private <T extends ConfigurationItem> void checkItemLevel(T configurationItem) {
        // Same rule applied to the instance; a null item fails instanceof and is rejected.
        if (!(configurationItem instanceof ApplicationConfigurationItem)) {
            throw new ConfigurationItemHolderException(USING_NON_APPLICATION_ITEM_LEVEL_IN_IS_NOT_SUPPORTED
                    + configurationItem);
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
        if (LOG.isDebugEnabled()) {
            LOG.debug("Default item holder fully initialized");
        }
    }

    private void loadItems() {
        for (ProjectConfigurationItemStorager<? extends ConfigurationItem> storager:
            getApplicationStoragerHolder().getStoragerList()) {
            try {
                // The storager holder builds each item from the store under the root path, at USER
                // level with standard options.
                ConfigurationItem item = getApplicationStoragerHolder().provideItem(storager, getLevel(), getStore(),
                        getRootPath(), MlProjectOptionsType.STANDARD);
                getItemContainer().setProjectConfigurationItem(item);
            } catch (ProjectConfigurationItemStoragerException e) {
                // The first failing storager ends the loop; items set before it stay in the
                // container.
                throw new ConfigurationItemHolderException(e, false);
            }
        }
    }

    private <T extends ConfigurationItem> void saveItemInMlStorager(T configurationItem)
            throws ConfigurationItemHolderException {
        // Uses the runtime class, so a subclass item is looked up under its own class, not a
        // declared supertype.
        Class<T> itemTypeClass = (Class<T>) configurationItem.getClass();
        StoragerHolder holder = getApplicationStoragerHolder();
        ProjectConfigurationItemStorager<T> storager = holder.getStorager(itemTypeClass);
        if (storager == null) {
            throw new ConfigurationItemHolderException(String.format("No storager registered for %s", itemTypeClass));
        }
        holder.updateItem(storager, configurationItem, getLevel(), getStore(), getRootPath());
        // The store is saved once for every successful update.
        getStore().save();
    }

    private void setFullyInitialized(boolean fullInitialized) {
        _fullyInitialized = fullInitialized;
    }
}
