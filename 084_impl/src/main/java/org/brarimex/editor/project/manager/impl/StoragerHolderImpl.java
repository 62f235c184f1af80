/*
 * Keeps a registry of storagers, keyed by the configuration item class each one handles, along
 * with one default store and path. Items are read and written through these storagers. provideItem
 * loads an item by falling back from the USER level to DEFAULT and then to FACTORY. updateItem
 * writes modified items back at the USER or DEFAULT level. Until addDefaultStore is called, the
 * default store and path are null, and they are handed to storagers as null.
 */
package org.brarimex.editor.project.manager.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.project.manager.services.ProjectManagerServiceException;
import org.brarimex.editor.project.manager.services.StoragerHolder;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemLevel;
import org.brarimex.editor.project.services.ProjectConfigurationItemStorager;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StoragerHolderImpl implements StoragerHolder {

    private static final Logger LOG = LoggerFactory.getLogger(StoragerHolderImpl.class);

    private ConfigurationStoreService _defaultStore;

    private String _defaultStorePath;

    /**
     * Keyed by each storager's getItemClass(), so a class maps to at most one storager. The
     * synchronized wrapper makes single put, get and remove calls atomic, but iterating over it
     * needs the map's own lock.
     */
    private final Map<Class<? extends ConfigurationItem>, ProjectConfigurationItemStorager<? extends ConfigurationItem>> _storagerMap = Collections
            .synchronizedMap(new HashMap<>());

    public StoragerHolderImpl() {
    }

    @Override
    public void addDefaultStore(ConfigurationStoreService store, String defaultPath)
        throws ProjectManagerServiceException {
        setDefaultStore(store);
        setDefaultStorePath(defaultPath);
        // The store and path are recorded even when the store is null. Only a non-null store gets
        // an element created at the default path, with a null value, and only when that element is
        // absent.
        if (store != null) {
            if (!store.containsElement(null, defaultPath)) {
                // add default element
                store.addProperty(null, defaultPath, null);
            }
        }
    }

    @Override
    public void addStorager(ProjectConfigurationItemStorager<? extends ConfigurationItem> storager) {
        if (storager != null) {
            // Registering a second storager for the same item class replaces the first one.
            getStoragerMap().put(storager.getItemClass(), storager);
        } else {
            LOG.error("Null storager parameter");
        }
    }

    @Override
    public <T extends ConfigurationItem> ProjectConfigurationItemStorager<T> getStorager(Class<T> itemType) {
        // The unchecked cast holds because addStorager keys each storager by its own item class.
        // Returns null when no storager is registered for itemType.
        @SuppressWarnings("unchecked")
        ProjectConfigurationItemStorager<T> storager = (ProjectConfigurationItemStorager<T>) getStoragerMap()
                .get(itemType);
        return storager;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ProjectConfigurationItemStorager<? extends ConfigurationItem>> getStoragerList() {
        List<ProjectConfigurationItemStorager<? extends ConfigurationItem>> list;
        // Copying under the map's lock keeps the iteration over values() from racing with
        // concurrent add or remove calls. The caller gets a snapshot that later registry changes
        // do not affect.
        synchronized (getStoragerMap()) {
            list = new ArrayList<ProjectConfigurationItemStorager<? extends ConfigurationItem>>(
                    getStoragerMap().values());
        }
        return list;
    }

    @Override
    public ConfigurationItem provideItem(
            ProjectConfigurationItemStorager<? extends ConfigurationItem> storager,
            ConfigurationItemLevel level,
            ConfigurationStoreService store,
            String pathInStore,
            MlProjectOptionsType mlProjectOptionsType) throws ProjectManagerServiceException,
            ProjectConfigurationItemStoragerException {
        if (storager == null) {
            throw new ProjectManagerServiceException("Null storager");
        }
        ConfigurationItem item = null;
        // try to load item from current store
        if (storager.isItemAvailable(level, store, pathInStore)) {
            item = storager.loadItem(level, mlProjectOptionsType, store, pathInStore);
        }
        // Fallback chain, for example: a USER request that is missing from the given store
        // switches to DEFAULT and tries the default store and path. If that also fails, the next
        // block drops to FACTORY. A FACTORY request skips both fallback blocks.
        if ((item == null) && (level == ConfigurationItemLevel.USER)) {
            level = ConfigurationItemLevel.DEFAULT;
            if (storager.isItemAvailable(level, getDefaultStore(), getDefaultStorePath())) {
                item = storager.loadItem(level, mlProjectOptionsType, getDefaultStore(), getDefaultStorePath());
                // A fallback copy is marked unmodified, so updateItem will not write it back
                // unless it is changed afterwards.
                item.clearModified();
            }
        }
        // Because level was reassigned above, a failed USER lookup also reaches this block.
        // FACTORY lookups pass no store and no path.
        if ((item == null) && (level == ConfigurationItemLevel.DEFAULT)) {
            level = ConfigurationItemLevel.FACTORY;
            if (storager.isItemAvailable(level, null, null)) {
                item = storager.loadItem(level, mlProjectOptionsType, null, null);
                item.clearModified();
            }
        }
        if (item == null) {
            // The level in the message is the last level tried, which is FACTORY when the request
            // began at USER or DEFAULT.
            throw new ProjectManagerServiceException("No items found at level: " + level + " ar any levels upper");
        }
        return item;
    }

    @Override
    public void removeStorager(ProjectConfigurationItemStorager<? extends ConfigurationItem> storager) {
        if (storager != null) {
            // Removes whatever storager is registered for this item class, even when it is a
            // different instance from the argument.
            getStoragerMap().remove(storager.getItemClass());
        } else {
            LOG.error("Null storager");
        }
    }

    @Override
    public <T extends ConfigurationItem> void updateItem(ProjectConfigurationItemStorager<T> storager,
            T item, ConfigurationItemLevel level, ConfigurationStoreService store, String pathInStore)
            throws ProjectManagerServiceException, ProjectConfigurationItemStoragerException {
        if ((storager != null) && (item != null)) {
            // Unmodified items cause no write at all, and the modified flag is left untouched.
            if (item.isModified()) {
                // we should save changes
                switch (level) {
                // user level update, possible only with store and it's resource's specified
                    case USER:
                        // A USER-level update needs a caller-supplied store and path. Missing
                        // either one throws instead of falling back to the default store.
                        if ((store != null) && (pathInStore != null)) {
                            storager.storeItem(item, level, store, pathInStore);
                            // mark as not modified only if the store persists
                            if (store.isPersisting()) {
                                item.clearModified();
                            }
                        } else {
                            throw new ProjectManagerServiceException("Null parameter(s)");
                        }
                        break;
                    case DEFAULT:
                        // A DEFAULT-level update ignores the store and path passed in and always
                        // targets the default store and path.
                        storager.storeItem(item, ConfigurationItemLevel.DEFAULT, getDefaultStore(), getDefaultStorePath());
                        // mark as not modified only if the default store persists
                        if ((getDefaultStore() != null) && getDefaultStore().isPersisting()) {
                            item.clearModified();
                        }
                        break;
                    default:
                        // FACTORY and any other level cannot be written.
                        throw new ProjectManagerServiceException("Not supported update for level: " + level);
                }
            } else {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Item is not modified, skipping update");
                }
            }
        } else {
            // Reached when the storager or the item is null. Here the method throws, whereas
            // addStorager and removeStorager only log null arguments.
            throw new ProjectManagerServiceException("Null parameter(s)");
        }
    }

    private ConfigurationStoreService getDefaultStore() {
        return _defaultStore;
    }

    private String getDefaultStorePath() {
        return _defaultStorePath;
    }

    private Map<Class<? extends ConfigurationItem>, ProjectConfigurationItemStorager<? extends ConfigurationItem>>
            getStoragerMap() {
        return _storagerMap;
    }

    private void setDefaultStore(ConfigurationStoreService store) {
        _defaultStore = store;
    }

    private void setDefaultStorePath(String defaultPath) {
        _defaultStorePath = defaultPath;
    }
}
