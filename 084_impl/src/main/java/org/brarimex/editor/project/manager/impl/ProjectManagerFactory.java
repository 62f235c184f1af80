/*
 * Creates and destroys ProjectManagerServiceImpl instances, with at most one for each application
 * configuration store id, tracked in a concurrent map. Creation wires the current store creator
 * service, every storager and every listener from the holder services into a new instance,
 * activates it with a property map, and then records it. Destruction deactivates the instance,
 * unwires the same dependencies and drops the record. The holders are bound through the protected
 * add and remove callbacks, and removing a holder also detaches its storagers or listeners from
 * every recorded manager.
 */
package org.brarimex.editor.project.manager.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.AppConfigurationStoreCreatorService;
import org.brarimex.editor.project.manager.services.ProjectManagerCreatorException;
import org.brarimex.editor.project.manager.services.ProjectManagerCreatorParameter;
import org.brarimex.editor.project.manager.services.ProjectManagerCreatorService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.ProjectConfigurationItemStorager;
import org.brarimex.editor.project.services.ProjectConfigurationListener;
import org.brarimex.editor.project.services.ProjectConfigurationListenersHolder;
import org.brarimex.editor.project.services.StoragerServicesHolderService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectManagerFactory implements ProjectManagerCreatorService {

    private static final Logger LOG = LoggerFactory.getLogger(ProjectManagerFactory.class);

    private AppConfigurationStoreCreatorService _appConfigurationStoreCreatorService;

    /**
     * Store id to manager. ConcurrentHashMap rejects null keys, so destroyProjectManagerService
     * with a null id throws NullPointerException from get.
     */
    private final Map<String, ProjectManagerServiceImpl> _createdPm = new ConcurrentHashMap<String, ProjectManagerServiceImpl>();

    private ProjectConfigurationListenersHolder _listenersHolder;

    private StoragerServicesHolderService _storagerServicesHolderService;

    public synchronized ProjectManagerService createProjectManager(final ProjectManagerCreatorParameter parameterObject)
            throws ProjectManagerCreatorException {

        final String configStoreId = parameterObject.getAppConfigurationStoreId();
        // An empty id is rejected before any object is built.
        if (StringUtils.isEmpty(configStoreId)) {
            throw new ProjectManagerCreatorException("Empty appConfigurationStoreId");
        }
        // Only one manager may exist per store id; the caller must destroy the existing one before
        // creating another with the same id.
        if (getCreatedPm().containsKey(configStoreId)) {
            throw new ProjectManagerCreatorException("AppConfigurationStoreId already used for creating ProjectManagerService");
        }
        // Passed to activate: the store id under the key ConfigurationStoreService.target, plus
        // the two boolean flags from the parameter object.
        final Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("ConfigurationStoreService.target", configStoreId);
        properties.put("UseAppConfigurationStore", parameterObject.isUseAppConfigurationStore());
        properties.put("loadProjectsOnStartup", parameterObject.isLoadProjectsOnStartup());
        // Every exception is wrapped in ProjectManagerCreatorException. This includes a
        // NullPointerException when a holder service has not been bound yet.
        try {
            final ProjectManagerServiceImpl service = new ProjectManagerServiceImpl();
            service.addAppConfigurationStoreCreatorService(getAppConfigurationStoreCreatorService());
            Set<ProjectConfigurationItemStorager<? extends ConfigurationItem>> storagers = getStoragerServicesHolderService().getServices();
            for (ProjectConfigurationItemStorager<? extends ConfigurationItem> storager : storagers) {
                service.addProjectConfigurationItemStorager(storager);
            }
            for (ProjectConfigurationListener listener : getListenersHolder().getServices()) {
                service.addProjectConfigurationListener(listener);
            }
            // Activation runs only after all wiring is done. The instance is put into the map only
            // if activate succeeds, so a failed creation leaves no entry and the same id can be
            // tried again.
            service.activate(properties);
            getCreatedPm().put(configStoreId, service);
            LOG.info("ProjectManager created, using store: {}", configStoreId);
            return service;
        } catch (final Exception e) {
            // catch all
            throw new ProjectManagerCreatorException(e);
        }
    }

    /**
     * An unknown id only logs a warning.
     */
    public synchronized void destroyProjectManagerService(final String appConfigurationStoreId) {
        final ProjectManagerServiceImpl pm = getCreatedPm().get(appConfigurationStoreId);
        if (pm != null) {
            // The manager is deactivated before its dependencies are removed, reversing the order
            // used in createProjectManager.
            pm.deactivate();
            pm.removeAppConfigurationStoreCreatorService(getAppConfigurationStoreCreatorService());
            Set<ProjectConfigurationItemStorager<? extends ConfigurationItem>> storagers = getStoragerServicesHolderService().getServices();
            for (ProjectConfigurationItemStorager<? extends ConfigurationItem> storager : storagers) {
                pm.removeProjectConfigurationItemStorager(storager);
            }
            for (ProjectConfigurationListener listener : getListenersHolder().getServices()) {
                pm.removeProjectConfigurationListener(listener);
            }
            // The entry is removed last, after which the id can be used for a new manager.
            getCreatedPm().remove(appConfigurationStoreId);
            LOG.debug("Destoryed Project Manager Service: {}", appConfigurationStoreId);
        } else {
            LOG.warn("Non existing Project Manager Service: {}", appConfigurationStoreId);
        }
    }

    private AppConfigurationStoreCreatorService getAppConfigurationStoreCreatorService() {
        return _appConfigurationStoreCreatorService;
    }

    private Map<String, ProjectManagerServiceImpl> getCreatedPm() {
        return _createdPm;
    }

    /**
     * These synchronized accessors use the same lock as createProjectManager and
     * destroyProjectManagerService. A holder therefore cannot be swapped while one of those
     * methods is running.
     */
    private synchronized ProjectConfigurationListenersHolder getListenersHolder() {
        return _listenersHolder;
    }

    private synchronized StoragerServicesHolderService getStoragerServicesHolderService() {
        return _storagerServicesHolderService;
    }

    private void setAppConfigurationStoreCreatorService(final AppConfigurationStoreCreatorService appConfigurationStoreCreatorService) {
        _appConfigurationStoreCreatorService = appConfigurationStoreCreatorService;
    }

    private synchronized void setListenersHolder(ProjectConfigurationListenersHolder listenersHolder) {
        _listenersHolder = listenersHolder;
    }

    private synchronized void setStoragerServicesHolderService(final StoragerServicesHolderService storagerServiceHolderService) {
        _storagerServicesHolderService = storagerServiceHolderService;
    }

    /**
     * Binding callback that only replaces the reference. Managers created earlier keep the
     * dependencies they were wired with; only later creations use the new one.
     */
    protected void addAppConfigurationStoreCreatorService(final AppConfigurationStoreCreatorService service) {
        setAppConfigurationStoreCreatorService(service);
    }

    protected void addProjectConfigurationListenersHolder(ProjectConfigurationListenersHolder listenersHolder) {
        setListenersHolder(listenersHolder);
    }

    protected void addStoragerServicesHolderService(final StoragerServicesHolderService service) {
        setStoragerServicesHolderService(service);
    }

    /**
     * Clears the reference only when the argument equals the bound service. Unlike the two holder
     * removals, it leaves already created managers untouched.
     */
    protected void removeAppConfigurationStoreCreatorService(final AppConfigurationStoreCreatorService service) {
        if (service.equals(getAppConfigurationStoreCreatorService())) {
            setAppConfigurationStoreCreatorService(null);
        }
    }

    /**
     * When the argument equals the bound holder, its listeners are detached from every created
     * manager before the reference is cleared. A null argument throws, because equals is called on
     * it.
     */
    protected void removeProjectConfigurationListenersHolder(ProjectConfigurationListenersHolder listenersHolder) {
        if (listenersHolder.equals(getListenersHolder())) {
            for (ProjectManagerServiceImpl pm : getCreatedPm().values()) {
                for (ProjectConfigurationListener listener : getListenersHolder().getServices()) {
                    pm.removeProjectConfigurationListener(listener);
                }
            }
            setListenersHolder(null);
        }
    }

    /**
     * Same pattern for storagers: each one of the bound holder is removed from every created
     * manager, and then the reference is set to null.
     */
    protected void removeStoragerServicesHolderService(final StoragerServicesHolderService service) {
        if (service.equals(getStoragerServicesHolderService())) {
            for (ProjectManagerServiceImpl pm : getCreatedPm().values()) {
                Set<ProjectConfigurationItemStorager<? extends ConfigurationItem>> storagers = getStoragerServicesHolderService().getServices();
                for (ProjectConfigurationItemStorager<? extends ConfigurationItem> storager : storagers) {
                    pm.removeProjectConfigurationItemStorager(storager);
                }
            }
            setStoragerServicesHolderService(null);
        }
    }
}
