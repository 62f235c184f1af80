/*
 * Runs the automatic application update as a long-running action. It picks an application delivery
 * unit from the "availableDUs" item of the temporary context, downloads it through
 * UpdateSiteCommunicator, and starts it through AppInstallationRunner. It then resets the stored
 * update flags and closes all windows. The action passes itself as the service provider to both
 * helpers, so the HTTP, app resources and native support services must be bound through the add
 * methods before longProcess runs. Service fields are read and written under the instance lock,
 * and each remove method clears its field only when the given service is the one currently held.
 */
package org.brarimex.editor.update.actions;

import java.io.IOException;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.WindowManager;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.context.services.AppResourcesServiceProvider;
import org.brarimex.editor.http.services.HttpAssistanceClientService;
import org.brarimex.editor.http.services.HttpAssistanceClientServiceProvider;
import org.brarimex.editor.os.services.NativeSupportException;
import org.brarimex.editor.os.services.NativeSupportService;
import org.brarimex.editor.os.services.NativeSupportServiceProvider;
import org.brarimex.editor.preferences.services.items.DuType;
import org.brarimex.editor.preferences.services.items.UpdateApplicationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.update.AppInstallationRunner;
import org.brarimex.editor.update.UpdateSiteCommunicator;
import org.brarimex.editor.update.actions.parameters.AutomaticUpdateApplicationActionParameter;
import org.brarimex.editor.update.services.DeliveryUnit;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutomaticUpdateApplicationAction extends AbstractWuiAction implements NativeSupportServiceProvider, HttpAssistanceClientServiceProvider, AppResourcesServiceProvider {

    /**
     * User-facing message used when the download or the launch fails, loaded through the Messages
     * bundle.
     */
    protected static final String DOWNLOAD_PROCESS_FAIL_VIEWABLE = Messages.getString("AutomaticUpdateApplicationAction.0");

    private static final Logger LOG = LoggerFactory.getLogger(AutomaticUpdateApplicationAction.class);

    private final AppInstallationRunner _appInstallationRunner;
    private AppResourcesService _appResourcesService;
    private HttpAssistanceClientService _httpAssistanceClientService;
    private NativeSupportService _nativeSupportService;
    private final UpdateSiteCommunicator _updateSiteCommunicator;
    private WindowManager _windowManager;

    /**
     * The no-argument constructor creates default helpers. The protected constructor lets callers
     * supply their own, and a null argument means the default is used.
     */
    public AutomaticUpdateApplicationAction() {
        this(null, null);
    }

    protected AutomaticUpdateApplicationAction(UpdateSiteCommunicator updateSiteCommunicator, AppInstallationRunner appInstallationRunner) {
        _updateSiteCommunicator = updateSiteCommunicator == null ? new UpdateSiteCommunicator() : updateSiteCommunicator;
        _appInstallationRunner = appInstallationRunner == null ? new AppInstallationRunner() : appInstallationRunner;
    }

    @Override
    public synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    @Override
    public synchronized HttpAssistanceClientService getHttpAssistanceClientService() {
        return _httpAssistanceClientService;
    }

    @Override
    public synchronized NativeSupportService getNativeSupportService() {
        return _nativeSupportService;
    }

    /**
     * Declares AutomaticUpdateApplicationActionParameter as the parameter type; checkParameter
     * accepts any value unchanged.
     */
    public Class<?> getParameterClass() {
        return AutomaticUpdateApplicationActionParameter.class;
    }

    protected void activate(Map<String, Object> map) {
        // Activation checks the configuration map against the "automaticUpdateApp" command id
        // through the inherited validateCommandId.
        validateCommandId("automaticUpdateApp", map);
    }

    protected void addAppResourcesService(AppResourcesService appResourcesService) {
        setAppResourcesService(appResourcesService);
    }

    protected void addHttpAssistanceClientService(HttpAssistanceClientService httpAssistanceClientService) {
        setHttpAssistanceClientService(httpAssistanceClientService);
    }

    protected void addNativeSupportService(NativeSupportService nativeSupportService) {
        setNativeSupportService(nativeSupportService);
    }

    protected void addWindowManager(WindowManager service) {
        setWindowManager(service);
    }

    protected void checkParameter(Object parameter) throws ActionServiceException {
        // nothing to be done here
    }

    protected UpdateSiteCommunicator createUpdateSiteCommunicator() {
        return new UpdateSiteCommunicator();
    }

    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        // monitor.finished is reached at the end of either branch when no exception escapes; only
        // the sub-monitor is passed on to the download.
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);

        DeliveryUnit applicationDU = provideApplicationDuData();
        // With no application unit there is nothing to install, but the update flags are still
        // reset.
        if (applicationDU == null) {
            if (LOG.isInfoEnabled()) {
                LOG.info("There is nothing to update.");
            }
            setNoNewUpdate();
        }
        else {
            UpdateSiteCommunicator updateSiteCommunicator = getUpdateSiteCommunicator();
            AppInstallationRunner appInstallationRunner = getAppInstallationRunner();

            try {
                ProcessStatusNotifier processStatusNotifier = progressActionData
                        .getProcessItem()
                        .getProcessStatusNotifier();
                // Passing this as the provider gives the communicator the currently bound HTTP and
                // app resources services.
                String newApplicationPath = updateSiteCommunicator.downloadNewApplication(this, applicationDU, monitor.getSubMonitor(), processStatusNotifier);
                // The launch runs only after the download has returned a path. The flags are reset
                // only if the launch call returns without throwing.
                appInstallationRunner.runNewApplication(this, newApplicationPath);
                setNoNewUpdate();
            }
            catch (SocketException e) {
                throw new ActionServiceException("Update application aborted.", e);
            }
            catch (IOException | NativeSupportException e) {
                throw new ActionServiceException(DOWNLOAD_PROCESS_FAIL_VIEWABLE, e, true);
            }
            // Windows are closed only after a successful download and launch, because both catch
            // blocks rethrow and skip this line.
            closeRunningApp();
        }
        monitor.finished();
    }

    protected void removeAppResourcesService(AppResourcesService appResourcesService) {
        // This equals check, like those in the other remove methods, keeps the removal of an old
        // service from clearing a newer one that is already bound.
        if (appResourcesService.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    protected void removeHttpAssistanceClientService(HttpAssistanceClientService httpAssistanceClientService) {
        if (httpAssistanceClientService.equals(getHttpAssistanceClientService())) {
            setHttpAssistanceClientService(null);
        }
    }

    protected void removeNativeSupportService(NativeSupportService nativeSupportService) {
        if (nativeSupportService.equals(getNativeSupportService())) {
            setNativeSupportService(null);
        }
    }

    protected void removeWindowManager(WindowManager service) {
        if (service.equals(getWindowManager())) {
            setWindowManager(null);
        }
    }

    private void closeRunningApp() {
        // Requires a bound window manager, since getWindowManager returns the field as it is.
        getWindowManager().closeAllWindows();
    }

    @SuppressWarnings("unchecked")
    private Map<String, DeliveryUnit> getAllAvailableDUs() {
        Map<String, DeliveryUnit> availableDus = new HashMap<>();
        TemporaryContext temporaryContext = ContextHolder
                .getContext()
                .getTemporaryContext();
        Object availableDUsObj = temporaryContext.getItem("availableDUs");
        // A missing item, or anything other than a Map under "availableDUs", yields an empty map.
        // The cast is unchecked, so every value is assumed to be a DeliveryUnit.
        if (availableDUsObj != null && availableDUsObj instanceof Map) {
            availableDus = (Map<String, DeliveryUnit>) availableDUsObj;
        }
        return availableDus;
    }

    private AppInstallationRunner getAppInstallationRunner() {
        return _appInstallationRunner;
    }

    private UpdateSiteCommunicator getUpdateSiteCommunicator() {
        return _updateSiteCommunicator;
    }

    private synchronized WindowManager getWindowManager() {
        return _windowManager;
    }

    private DeliveryUnit provideApplicationDuData() {
        DeliveryUnit applicationDU = null;

        Map<String, DeliveryUnit> allAvailableDUs = getAllAvailableDUs();
        // Returns the first APPLICATION unit in the map's iteration order, or null when there is
        // none. If several exist, that order decides which one is chosen.
        for (DeliveryUnit selectedDu : allAvailableDUs.values()) {
            if (DuType.APPLICATION == selectedDu.getDuType()) {
                applicationDU = selectedDu;
                break;
            }
        }
        return applicationDU;
    }

    /**
     * The setters and getters share the instance lock, so a service swapped on another thread is
     * seen by the running action.
     */
    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private synchronized void setHttpAssistanceClientService(HttpAssistanceClientService httpAssistanceClientService) {
        _httpAssistanceClientService = httpAssistanceClientService;
    }

    private synchronized void setNativeSupportService(NativeSupportService nativeSupportService) {
        _nativeSupportService = nativeSupportService;
    }

    /**
     * Clears both the noticed and the skipped flags on the current application's
     * UpdateApplicationItem, then writes the item back through its holder.
     */
    private void setNoNewUpdate() {
        ProjectManagerService projectManager = ContextHolder
                .getContext()
                .getProjectManager();
        UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManager.getCurrentApplicationConfigurationItemHolder();
        UpdateApplicationItem updateApplicationItem = currentApplicationItemHolder.getProjectConfigurationItem(UpdateApplicationItem.class);
        updateApplicationItem.setUpdateAppNoticedPreviosly(false);
        updateApplicationItem.setUpdateAppSkippedPreviously(false);

        currentApplicationItemHolder.updateProjectConfigurationItem(updateApplicationItem);
    }

    private synchronized void setWindowManager(WindowManager windowManager) {
        _windowManager = windowManager;
    }
}
