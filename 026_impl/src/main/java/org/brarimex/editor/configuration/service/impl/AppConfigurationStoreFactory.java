/*
 * Creates configuration stores and keeps a per-factory registry of the file-backed ones, keyed by
 * store id. When both a read path and a write path are given, it builds a
 * ConfigurationStoreSimpleXmlImpl, activates it with a property map whose backup paths are the
 * given paths plus ".sfc", and registers it. Otherwise it returns an unregistered MemoryStoreImpl.
 * Lookup, the existence check and destroy all work only against that registry, so only file-backed
 * stores can later be found or destroyed.
 */
package org.brarimex.editor.configuration.service.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.AppConfigurationStoreCreatorService;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.StoreCreatorException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppConfigurationStoreFactory implements AppConfigurationStoreCreatorService {

    private static final Logger LOG = LoggerFactory.getLogger(AppConfigurationStoreFactory.class);

    /**
     * Registry of activated file-backed stores by id. It is a ConcurrentHashMap, which rejects
     * null keys, so passing a null id to the lookup, check or destroy methods throws
     * NullPointerException.
     */
    private Map<String, ConfigurationStoreService> _createdStores;

    public AppConfigurationStoreFactory() {
        setCreatedStores(new ConcurrentHashMap<String, ConfigurationStoreService>());
    }

    @Override
    public boolean checkConfigurationExistance(String configStoreId) {
        return getCreatedStores().containsKey(configStoreId);
    }

    @Override
    public ConfigurationStoreService createAppConfigurationStore(String configStoreId,
                                                                 String readResourcePath,
                                                                 String writeResourcePath) throws StoreCreatorException {
        ConfigurationStoreService configurationStoreService;
        // A null on either path selects the in-memory branch, even when an id is given, and that
        // store is not registered. Only the id and the read path are checked for emptiness here;
        // an empty write path is rejected later by activate and surfaces as StoreCreatorException.
        if (readResourcePath != null && writeResourcePath != null) {
            if (StringUtils.isEmpty(configStoreId) || StringUtils.isEmpty(readResourcePath)) {
                throw new StoreCreatorException("Null or empty arguments");
            }
            // Ids are unique per factory, so a second create with the same id fails until
            // destroyAppConfigurationStore removes the first.
            if (getCreatedStores().containsKey(configStoreId))
                throw new StoreCreatorException(String.format("ConfigurationStore %s already created", configStoreId));

            configurationStoreService = configureFullConfigurationStoreService(configStoreId,
                                                                               readResourcePath,
                                                                               writeResourcePath);
            LOG.debug("FullConfigurationStore Service is ready.");
        } else {
            configurationStoreService = new MemoryStoreImpl();
            LOG.debug("MemoryStore Service is ready.");
        }
        return configurationStoreService;
    }

    @Override
    public AppConfigurationStoreCreatorService createAppConfigurationStoreCreatorService() {

        // Returns a new factory with its own empty registry, so stores created through it are not
        // visible from this one.
        return new AppConfigurationStoreFactory();
    }

    @Override
    public void destroyAppConfigurationStore(String configStoreId) {
        ConfigurationStoreService store = getCreatedStores().get(configStoreId);
        if (store == null) {
            LOG.warn("No appConfigurationStore created that has configStoreId {}", configStoreId);
        } else {
            // Only drops the registry entry; the store object is not saved here, and anyone still
            // holding it can keep using it.
            getCreatedStores().remove(configStoreId);
            LOG.debug("Destroyed store: {}", configStoreId);
        }
    }

    @Override
    public ConfigurationStoreService getAppConfigurationStore(String configStoreId) {
        return getCreatedStores().get(configStoreId);
    }

    @Override
    public String getBackupResourcePath(String resourcePath) {
        return getBackupResourcePathInternal(resourcePath);
    }

    private ConfigurationStoreService configureFullConfigurationStoreService(String configStoreId,
                                                                             String readResourcePath,
                                                                             String writeResourcePath) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("confStoreId", configStoreId);
        properties.put("resPathRead", readResourcePath);
        // Backup paths are derived, never passed in: for example, a write path of conf.xml gives a
        // write backup of conf.xml.sfc.
        properties.put("resPathReadBackup", getBackupResourcePathInternal(readResourcePath));
        properties.put("resPathWrite", writeResourcePath);
        properties.put("resPathWriteBackup", getBackupResourcePathInternal(writeResourcePath));
        try {
            ConfigurationStoreSimpleXmlImpl simpleConfigurationStoreService = new ConfigurationStoreSimpleXmlImpl();
            // The store is registered only after activate succeeds, so a failed load leaves no
            // entry behind, and its ConfigurationStoreException is rewrapped as
            // StoreCreatorException for callers.
            simpleConfigurationStoreService.activate(properties);
            getCreatedStores().put(configStoreId, simpleConfigurationStoreService);
            return simpleConfigurationStoreService;
        } catch (ConfigurationStoreException e) {
            throw new StoreCreatorException(e);
        }
    }

    private String getBackupResourcePathInternal(String resourcePath) {
        // A null path gives null, which activate treats as having no backup file.
        return resourcePath == null ? null : resourcePath + ".sfc";
    }

    private Map<String, ConfigurationStoreService> getCreatedStores() {
        return _createdStores;
    }

    private void setCreatedStores(Map<String, ConfigurationStoreService> createdStores) {
        _createdStores = createdStores;
    }
}
