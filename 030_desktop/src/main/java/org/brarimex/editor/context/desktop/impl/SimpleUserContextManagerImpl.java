/*
 * Keeps a single desktop UserContext and returns it for every lookup, whatever id, session or
 * username is asked for. activate registers two listeners on the loading monitor. When the web
 * server and application store are reported, the first listener builds a project manager on the
 * "appPrefStore" configuration store, wraps it in a new context and reports
 * PROJECT_MANAGER_CREATED. When the last window is closing, the second listener destroys that
 * project manager and reports PROJECT_MANAGER_DESTROYED. The add and remove methods inject the
 * services, and the loading monitor must be present before activate runs.
 */
package org.brarimex.editor.context.desktop.impl;

import java.util.Collections;
import java.util.List;

import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.configuration.services.AppConfigurationStoreCreatorService;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.context.authorisation.UserRole;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.UserContextManager;
import org.brarimex.editor.context.services.UserContextManagerException;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerCreatorParameter;
import org.brarimex.editor.project.manager.services.ProjectManagerCreatorService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.workbench.services.LoadingMonitorComponent;
import org.brarimex.editor.workbench.services.LoadingMonitorListener;
import org.brarimex.editor.workbench.services.LoadingMonitorService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The basic {@link UserContextManager} implementation.
 */
public class SimpleUserContextManagerImpl implements UserContextManager {
    private static final Logger LOG = LoggerFactory.getLogger(SimpleUserContextManagerImpl.class);

    private AppConfigurationStoreCreatorService _appCretor;
    /**
     * The only context held. It is null until createContext runs, so getActiveContext returns null
     * before then and the methods that dereference it throw NullPointerException.
     */
    private UserContext _context;
    private LoadingMonitorService _loadingMonitor;
    private ProjectManagerCreatorService _pmCreator;

    @Override
    public synchronized void addContext(UserContext context, String obfuscatedHttpSessionId) throws
        UserContextManagerException {

        createProjectManagerAndContext();
    }

    @Override
    public synchronized UserContext getActiveContext(String id, boolean touch) {
        return getContext();
    }

    public List<UserContext> getActiveContexts(List<String> contextIDs) {
        // Returns a one-element list for any input, including an empty list of ids.
        return Collections.singletonList(getContext());
    }

    public UserContext getContext(String id) {
        return getContext();
    }

    public String getContextId(String httpSessionId, String virtualSessionId) {
        return getContext().getUserContextId();
    }

    public List<String> getContextIdsWithHttpSessionId(String httpSessionId) {
        // Returns the stored context's HTTP session id in a one-element list, without comparing it
        // to the argument.
        return Collections.singletonList(getContext().getHttpSessionId());
    }

    public List<String> getContextIdsWithUsername(String username) {
        return Collections.singletonList(getContext().getUserContextId());
    }

    public String getObfuscatedHttpSessionId(String httpSessionId) {
        return null;
    }

    public boolean isContextActive(String contextId) {
        // Returns true for any id, since the stored context stands for every context.
        return true;
    }

    @Override
    public synchronized boolean contextCleaningByIdAsynchronously(String id) {
        getPmCreator().destroyProjectManagerService("appPrefStore");
        getAppCretor().destroyAppConfigurationStore("appPrefStore");

        return true;
    }

    private void createContext(ProjectManagerService pm) {
        // The context is created with a null id, so getContextId and getContextIdsWithUsername
        // return null.
        String contextId = null;
        UserContext context = new UserContext(contextId);
        TemporaryContext temp = new TemporaryContext();
        // Looked up under the same store id that createPm gave the project manager, so the context
        // and the project manager share one store.
        ConfigurationStoreService store = extractAppStore();

        context.setApplicationConfigurationStore(store);
        context.setProjectManager(pm);
        context.setTemporaryContext(temp);

        context.setDesktop(DevelopmentFeatureSwitch.IS_DESKTOP);

        // The username comes from the general preferences item of the project manager's current
        // application configuration, so pm must be fully created first.
        GeneralPreferencesConfigurationItem pci = pm.getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);

        String username = pci.getUsername();
        context.setUsername(username);

        // no need to check authorization in desktop case
        context.setUserRole(UserRole.ACCESS_SENSITIVE_CONTENT);

        // Published only after every field is set, so this manager never hands out a half-built
        // context.
        setContext(context);
    }

    private ProjectManagerService createPm() {
        ProjectManagerCreatorParameter param = new ProjectManagerCreatorParameter();
        // Together these settings make the project manager read the "appPrefStore" application
        // store and load projects as soon as it is created.
        param.setAppConfigurationStoreId("appPrefStore");
        param.setUseAppConfigurationStore(true);
        param.setLoadProjectsOnStartup(true);

        return getPmCreator().createProjectManager(param);
    }

    private void createProjectManagerAndContext() {
        if (LOG.isInfoEnabled()) {
            LOG.info("Creating ProjectManagerService");
        }

        // The project manager is created before the context because createContext reads the
        // username from it. Any exception reaches the caller, and the loading listener turns it
        // into a failure report.
        ProjectManagerService pm = createPm();
        createContext(pm);

        if (LOG.isInfoEnabled()) {
            LOG.info("ProjectManagerService created");
        }
    }

    private void destroyProjectManagerService() {
        try {
            getPmCreator().destroyProjectManagerService("appPrefStore");
        } finally {
            // Sits in finally so the destroyed notification is sent even when destroying the
            // project manager throws.
            getLoadingMonitor().componentLoaded(LoadingMonitorComponent.PROJECT_MANAGER_DESTROYED, true);
        }
    }

    private ConfigurationStoreService extractAppStore() {
        return getAppCretor().getAppConfigurationStore("appPrefStore");
    }

    private AppConfigurationStoreCreatorService getAppCretor() {
        return _appCretor;
    }

    private UserContext getContext() {
        return _context;
    }

    private synchronized LoadingMonitorService getLoadingMonitor() {
        return _loadingMonitor;
    }

    private synchronized ProjectManagerCreatorService getPmCreator() {
        return _pmCreator;
    }

    private void notifyFailedPmCreation() {
        getLoadingMonitor().componentLoaded(LoadingMonitorComponent.PROJECT_MANAGER_CREATED, false);
    }

    private void notifySucceededPmCreation() {
        getLoadingMonitor().componentLoaded(LoadingMonitorComponent.PROJECT_MANAGER_CREATED, true);
    }

    private void registerLoadingListeners() {
        // The first listener watches WEBSERVER_STARTED and APPLICATION_STORE_LOADED, the second
        // LAST_WINDOW_CLOSING.
        getLoadingMonitor().registerListener(
            new LoadingMonitorComponent[] { LoadingMonitorComponent.WEBSERVER_STARTED,
                    LoadingMonitorComponent.APPLICATION_STORE_LOADED }, new LoadingMonitorListener() {
                @Override
                public void componentsLoaded(boolean succeeded) {
                    // On an unsuccessful load, creation is never tried and a failure is reported.
                    // Any exception from creation is logged and reported as a failed creation
                    // instead of propagating into the monitor.
                    if (succeeded) {
                        try {
                            createProjectManagerAndContext();
                            notifySucceededPmCreation();
                        } catch (Exception e) {
                            LOG.error(e.getMessage(), e);
                            notifyFailedPmCreation();
                        }
                    } else {
                        notifyFailedPmCreation();
                    }
                }
            });
        getLoadingMonitor().registerListener(new LoadingMonitorComponent[] { LoadingMonitorComponent.LAST_WINDOW_CLOSING },
                new LoadingMonitorListener() {
                    @Override
                    public void componentsLoaded(boolean succeeded) {
                        // The succeeded flag is ignored, so closing the last window always tears
                        // down the project manager.
                        destroyProjectManagerService();
                    }
                });
    }

    private void setAppCretor(AppConfigurationStoreCreatorService appCretor) {
        _appCretor = appCretor;
    }

    private void setContext(UserContext context) {
        _context = context;
    }

    private synchronized void setLoadingMonitor(LoadingMonitorService loadingMonitor) {
        _loadingMonitor = loadingMonitor;
    }

    private synchronized void setPmCreator(ProjectManagerCreatorService creator) {
        _pmCreator = creator;
    }

    protected void activate() {
        // Registers listeners only. The context is built later, when the loading monitor fires, so
        // getContext stays null until then.
        registerLoadingListeners();
    }

    protected void addAppConfigurationStoreCreatorService(AppConfigurationStoreCreatorService service) {
        setAppCretor(service);
    }

    protected void addLoadingMonitorService(LoadingMonitorService service) {
        setLoadingMonitor(service);
    }

    protected void addProjectManagerCreatorService(ProjectManagerCreatorService service) {
        setPmCreator(service);
    }

    protected void removeAppConfigurationStoreCreatorService(AppConfigurationStoreCreatorService service) {
        // Clears the field only when the departing service equals the current one, so a
        // replacement already added is kept.
        if (service.equals(getAppCretor())) {
            setAppCretor(null);
        }
    }

    protected void removeLoadingMonitorService(LoadingMonitorService service) {
        if (service.equals(getLoadingMonitor())) {
            setLoadingMonitor(null);
        }
    }

    protected void removeProjectManagerCreatorService(ProjectManagerCreatorService service) {
        if (service.equals(getPmCreator())) {
            setPmCreator(null);
        }
    }
}
