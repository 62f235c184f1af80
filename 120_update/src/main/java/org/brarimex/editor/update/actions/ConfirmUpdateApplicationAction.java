/*
 * Confirms an application update by resolving the selected delivery-unit ids against the
 * "availableDUs" map in the temporary context and splitting them into at most one application unit
 * and any number of other bundles. When XLIFF documents are open and an application unit is
 * selected, the work is handed to an UpdateApplicationSequencer. Otherwise the application update
 * is downloaded and launched, which closes all windows, and each other bundle is downloaded into
 * the installed-jars directory and recorded in the UpdateApplicationItem. The outcome is shown as
 * an info message and pushed into the dialog. Services arrive and leave through add/remove
 * methods, whose synchronized setters and getters share the instance lock.
 */
package org.brarimex.editor.update.actions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.browserwindow.services.WindowManager;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.commons.process.ProgressAwareInputStream;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.context.services.AppResourcesServiceProvider;
import org.brarimex.editor.http.services.HttpAssistanceClientService;
import org.brarimex.editor.http.services.HttpAssistanceClientServiceProvider;
import org.brarimex.editor.http.services.HttpStreamResult;
import org.brarimex.editor.os.services.NativeSupportException;
import org.brarimex.editor.os.services.NativeSupportService;
import org.brarimex.editor.os.services.NativeSupportServiceProvider;
import org.brarimex.editor.preferences.services.items.BundleDescriptor;
import org.brarimex.editor.preferences.services.items.DuType;
import org.brarimex.editor.preferences.services.items.UpdateApplicationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.update.AppInstallationRunner;
import org.brarimex.editor.update.BundleFileCreator;
import org.brarimex.editor.update.UpdateSiteCommunicator;
import org.brarimex.editor.update.actions.parameters.ConfirmUpdateApplicationActionParameter;
import org.brarimex.editor.update.services.DeliveryUnit;
import org.brarimex.editor.update.services.SelectedDuData;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The provider interfaces are met by returning the injected service fields, which lets this action
 * pass itself as the service source to the update-site communicator and the installation runner.
 */
public class ConfirmUpdateApplicationAction extends AbstractWuiAction implements HttpAssistanceClientServiceProvider,
        NativeSupportServiceProvider, AppResourcesServiceProvider {
    /**
     * Statuses of downloaded bundles.
     */
    private enum DownloadBundleStatus {
        /**
         * Bundle is not successfully downloaded.
         */
        FAIL,

        /**
         * Bundle is successfully downloaded.
         */
        SUCCESS;
    }

    private static final String CLOSING_APP_MONITOR_VIEWABLE =
        Messages.getString("ConfirmUpdateApplicationAction.6"); //$NON-NLS-1$
    private static final String DOWNLOADING_UPDATES_MONITOR_VIEWABLE =
        Messages.getString("ConfirmUpdateApplicationAction.5"); //$NON-NLS-1$
    private static final Logger LOG = LoggerFactory.getLogger(ConfirmUpdateApplicationAction.class);
    protected static final String DIALOG_ID = "dialogId";
    protected static final String DICTIONARIES_UPDATED_NEEDED_RESTART_VIEWABLE =
        Messages.getString("ConfirmUpdateApplicationAction.4"); //$NON-NLS-1$
    /**
     * Used as a format string with one placeholder: downloadSingleBundle fills it with the unit
     * name, and prepareMessageForUpdate fills it with "<br/>" to head the list of failed bundles.
     */
    protected static final String DOWNLOAD_DELIVERY_UNIT_FAIL_VIEWABLE =
        Messages.getString("ConfirmUpdateApplicationAction.0"); //$NON-NLS-1$
    protected static final String DOWNLOADED_DICTIONARIES_CAN_NOT_BE_STORED_VIEWABLE =
        Messages.getString("ConfirmUpdateApplicationAction.3"); //$NON-NLS-1$
    protected static final String ERROR_ON_DOWNLOAD_VIEWABLE =
        Messages.getString("ConfirmUpdateApplicationAction.1"); //$NON-NLS-1$
    protected static final String NOTHING_FOR_UPDATE_VIEWABLE =
        Messages.getString("ConfirmUpdateApplicationAction.2"); //$NON-NLS-1$
    /**
     * Keys of the result map built by updateResultsForUI; DIALOG_ID is the key for the dialog id
     * in that same map.
     */
    protected static final String SUCCESSFULLY_UPDATED = "successfullyUpdated";
    protected static final String UNSUCCESSFULLY_UPDATED = "unsuccessfullyUpdated";
    protected static final String UPDATE_APP_ABORTED = "Update application aborted.";
    /**
     * Message thrown by checkParameter when the id array is null.
     */
    protected static final String UPDATE_PACKAGE_IDS_IS_NULL = "Parameter \"updatePackageIds\" must be specified";
    /**
     * The two final collaborators are fixed at construction, while the service fields below change
     * at runtime through the synchronized setters.
     */
    private final AppInstallationRunner _appInstallationRunner;
    private AppResourcesService _appResourcesService;
    private HttpAssistanceClientService _httpAssistanceClientService;
    private NativeSupportService _nativeSupportService;
    private OpenedXliffRegistryService _openedXliffRegistry;
    private final UpdateSiteCommunicator _updateSiteCommunicator;
    private WindowManager _windowManager;

    /**
     * Passing nulls makes the protected constructor create default communicator and runner
     * instances.
     */
    public ConfirmUpdateApplicationAction() {
        this(null, null);
    }

    /**
     * Lets a caller supply its own collaborators, for example test doubles; a null argument falls
     * back to a new default instance, so both fields are never null.
     */
    protected ConfirmUpdateApplicationAction(UpdateSiteCommunicator updateSiteCommunicator,
                                             AppInstallationRunner appInstallationRunner) {
        _updateSiteCommunicator = updateSiteCommunicator != null ? updateSiteCommunicator
                                                                 : new UpdateSiteCommunicator();

        _appInstallationRunner = appInstallationRunner != null ? appInstallationRunner : new AppInstallationRunner();
    }

    /**
     * Read under the same lock as setAppResourcesService, so a value set or cleared by add/remove
     * is seen by the thread running the update.
     */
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
     * The type that checkParameter and longProcess cast the incoming action parameter to.
     */
    @Override
    public Class<?> getParameterClass() {
        return ConfirmUpdateApplicationActionParameter.class;
    }

    /**
     * Called only after the new application has been launched, so the running instance's windows
     * are shut down.
     */
    private void closeRunningApp() {
        getWindowManager().closeAllWindows();
    }

    /**
     * Accepts a null result or a null stream, and logs close errors instead of rethrowing them, so
     * a call from a finally block does not replace an exception already thrown by the download.
     */
    private void closeStream(HttpStreamResult httpResult) {
        if (httpResult != null) {
            try {
                InputStream inputSteam = httpResult.getInputStreamContent();
                if (inputSteam != null) {
                    inputSteam.close();
                }
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Spends 5% of the monitor on start-up, gives the application update a 10% sub-monitor and
     * gives the dictionaries whatever remains. Results go into the caller-supplied map so
     * longProcess can reuse them for the dialog. When nothing was selected, that map stays empty.
     */
    private String continueWithUpdate(ProgressActionData data, SelectedDuData selectedDuData, ProcessMonitor monitor,
                                      Map<DownloadBundleStatus, Map<String, BundleDescriptor>> downloadedDictionariesResult) {
        // Progress: 0. Initialize progress
        monitor.message(DOWNLOADING_UPDATES_MONITOR_VIEWABLE);
        monitor.donePerc(5.0);

        String message;
        // Reached, for example, when every requested id was missing from the context map or the id
        // array was empty.
        if (selectedDuData.getSelectedDUs().isEmpty() && selectedDuData.getApplicationDu() == null) {
            message = NOTHING_FOR_UPDATE_VIEWABLE;
        } else {
            UpdatableConfigurationItemHolder itemHolder = getUpdatableItemHolder();

            UpdateApplicationItem updateApplicationItem = itemHolder
                    .getProjectConfigurationItem(UpdateApplicationItem.class);

            ProcessStatusNotifier processStatusNotifier = data.getProcessItem().getProcessStatusNotifier();

            // Progress: Start download of Application update, goal to 10% of total progress.
            boolean appUpdateInstalled = performApplicationUpdate(selectedDuData.getApplicationDu(),
                                                                  updateApplicationItem, itemHolder,
                                                                  monitor.getSubMonitor(10.0), processStatusNotifier);

            // Progress: Download of dictionaries with the remaining progress
            downloadedDictionariesResult.putAll(performDictionariesUpdate(selectedDuData.getSelectedDUs(),
                                                                           updateApplicationItem, itemHolder,
                                                                           monitor.getSubMonitor(),
                                                                           processStatusNotifier));

            // Runs only after both updates, because the message depends on the application flag
            // and on both result buckets.
            message = prepareMessageForUpdate(downloadedDictionariesResult, appUpdateInstalled);
        }

        return message;
    }

    /**
     * Returns a descriptor pointing at the saved file when the server answers 200. For any other
     * status it returns null, and performDictionariesUpdate records the unit as failed. A
     * SocketException becomes an "Update canceled" error, and any other IOException becomes the
     * formatted download-failure error; both leave the loop in the caller. The HTTP stream is
     * closed in every case.
     */
    private BundleDescriptor downloadSingleBundle(BundleFileCreator bundleFileCreator, File bundleFolder,
                                                  ProcessMonitor monitor, ProcessStatusNotifier processStatusNotifier,
                                                  DeliveryUnit deliveryUnit, int totalDusForDownload,
                                                  int downloadingDu) {

        BundleDescriptor deliveryUnitDesciptor = null;

        HttpStreamResult httpResult = null;
        try {
            int timeout = 0;
            File newBundleFile = bundleFileCreator.createBundleFile(bundleFolder, deliveryUnit);
            HashMap<String, String> additionalRequestParameters = new HashMap<String, String>();
            String url = deliveryUnit.getUrl();
            httpResult = getHttpAssistanceClientService().downloadFileGETRequest(url, timeout,
                                                                                 additionalRequestParameters, null,
                                                                                 processStatusNotifier);
            // Only status 200 is treated as a download; a status such as 404 skips the copy and
            // leaves the descriptor null.
            if (httpResult.getStatusCode() == 200) {
                // Wraps the response with its content length, this bundle's 1-based position and
                // the total count, so the per-bundle monitor advances while copyInputStreamToFile
                // reads it; for example, the second of three bundles passes 2 and 3.
                InputStream progressInputStream = new ProgressAwareInputStream(httpResult.getInputStreamContent(),
                                                                               httpResult.getContentLength(),
                                                                               Optional.of(monitor), downloadingDu,
                                                                               totalDusForDownload);

                FileUtils.copyInputStreamToFile(progressInputStream, newBundleFile);
                // The unit's type is carried over by enum name through DuType.valueOf, so a name
                // with no matching DuType constant would throw IllegalArgumentException.
                deliveryUnitDesciptor = new BundleDescriptor(deliveryUnit.getId(), deliveryUnit.getName(),
                                                             deliveryUnit.getVersion(), deliveryUnit.getDescription(),
                                                             DuType.valueOf(deliveryUnit.getDuType().name()),
                                                             newBundleFile.getAbsolutePath());
            }
        } catch (SocketException e) {
            throw new ActionServiceException(String.format("Update canceled: %s", deliveryUnit.getName()), e);
        } catch (IOException e) {
            throw new ActionServiceException(String.format(DOWNLOAD_DELIVERY_UNIT_FAIL_VIEWABLE, deliveryUnit.getName()),
                                             e, true);
        } finally {
            closeStream(httpResult);
        }

        return deliveryUnitDesciptor;
    }

    /**
     * Get map of availableDUs from the context.
     *
     * @return current available DUs.
     */
    @SuppressWarnings("unchecked")
    private Map<String, DeliveryUnit> getAllAvailableDUs() {
        // Starts as an empty map, so a missing item or one that is not a Map produces no matches;
        // each selected id is then logged as not found.
        Map<String, DeliveryUnit> availableDus = new HashMap<String, DeliveryUnit>();

        TemporaryContext temporaryContext = ContextHolder.getContext().getTemporaryContext();
        Object availableDusObj = temporaryContext.getItem("availableDUs");
        if (availableDusObj instanceof Map<?, ?>) {
            // The cast is unchecked: the keys and values are assumed to be String ids and
            // DeliveryUnit objects without being verified.
            availableDus = (Map<String, DeliveryUnit>) availableDusObj;
        }

        return availableDus;
    }

    private AppInstallationRunner getAppInstallationRunner() {
        return _appInstallationRunner;
    }

    private File getDownloadedBundleDirectory() {
        try {
            // An IOException here becomes an ActionServiceException before any bundle is fetched,
            // which aborts the whole dictionary update.
            return getAppResourcesService().getInstalledJarsDirectory();
        } catch (IOException e) {
            throw new ActionServiceException(DOWNLOADED_DICTIONARIES_CAN_NOT_BE_STORED_VIEWABLE, e, true);
        }
    }

    private synchronized OpenedXliffRegistryService getOpenedXliffRegistry() {
        return _openedXliffRegistry;
    }

    /**
     * Looked up from the global context on each call, so the holder current at update time is
     * used.
     */
    private UpdatableConfigurationItemHolder getUpdatableItemHolder() {

        ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();

        return projectManager.getCurrentApplicationConfigurationItemHolder();
    }

    private UpdateSiteCommunicator getUpdateSiteCommunicator() {
        return _updateSiteCommunicator;
    }

    private synchronized WindowManager getWindowManager() {
        return _windowManager;
    }

    /**
     * True only when at least one document id is registered as open and an application unit is
     * selected; dictionary-only updates never take the sequencer path.
     */
    private boolean isClosingResourceSuggested(SelectedDuData selectedDuData) {
        List<String> openedDocs = getOpenedXliffRegistry().getOpenedDocIds();
        return !openedDocs.isEmpty() && selectedDuData.getApplicationDu() != null;
    }

    /**
     * Downloads the application through the communicator, launches it through the runner, then
     * reports 5% with the closing message and closes all windows. Because the exceptions are
     * rethrown, windows are closed and the notice flag is reset only after a successful launch. A
     * SocketException maps to the abort message, and an IOException or NativeSupportException maps
     * to the download-error message.
     */
    private boolean performApplicationUpdate(Map.Entry<String, DeliveryUnit> applicationDu,
                                             UpdateApplicationItem updateApplicationItem,
                                             UpdatableConfigurationItemHolder currentApplicationItemHolder,
                                             ProcessMonitor monitor, ProcessStatusNotifier processStatusNotifier) {
        boolean appUpdateInstalled = false;

        if (applicationDu != null) {
            UpdateSiteCommunicator updateSiteCommunicator = getUpdateSiteCommunicator();
            AppInstallationRunner appInstallationRunner = getAppInstallationRunner();
            try {
                String newApplicationPath = updateSiteCommunicator.downloadNewApplication(this, applicationDu.getValue(),
                                                                                          monitor.getSubMonitor(),
                                                                                          processStatusNotifier);
                appInstallationRunner.runNewApplication(this, newApplicationPath);
                appUpdateInstalled = true;

            } catch (SocketException e) {
                throw new ActionServiceException(UPDATE_APP_ABORTED, e);
            } catch (IOException | NativeSupportException e) {
                throw new ActionServiceException(ERROR_ON_DOWNLOAD_VIEWABLE, e, true);
            }

            // Progress: Application update is downloaded and installed, close running application.
            monitor.donePerc(5.0, CLOSING_APP_MONITOR_VIEWABLE);
            closeRunningApp();
        }

        // The flag can be true only when an application unit was given and both download and
        // launch returned normally; the flag reset is then persisted through the holder.
        if (appUpdateInstalled) {
            // if update was installed we reset flag AppUpdateNoticedPreviously
            updateApplicationItem.setUpdateAppNoticedPreviosly(false);

            currentApplicationItemHolder.updateProjectConfigurationItem(updateApplicationItem);
        }

        return appUpdateInstalled;
    }

    /**
     * Splits the monitor into one linear sub-monitor per unit and downloads the units one at a
     * time, sorting each into a success or fail map by id. With three units, each sub-monitor
     * covers a third, and the position counter passes 1, 2 and 3. An exception from any single
     * download propagates and ends the loop before the configuration item is updated.
     */
    private Map<DownloadBundleStatus, Map<String, BundleDescriptor>> performDictionariesUpdate(Map<String, DeliveryUnit> otherDusForInstall,
                                                                                               UpdateApplicationItem updateApplicationItem,
                                                                                               UpdatableConfigurationItemHolder currentApplicationItemHolder,
                                                                                               ProcessMonitor monitor,
                                                                                               ProcessStatusNotifier processStatusNotifier) {
        Map<String, BundleDescriptor> successfullyDownloadedBundles = new HashMap<String, BundleDescriptor>();
        Map<String, BundleDescriptor> bundlesNotDownloaded = new HashMap<String, BundleDescriptor>();

        // if there are dictionaries selected for update
        if (!otherDusForInstall.isEmpty()) {
            BundleFileCreator bundleFileCreator = new BundleFileCreator();

            // The download directory is resolved only when there is something to download.
            File bundleFolder = getDownloadedBundleDirectory();
            Iterator<ProcessMonitor> submonitorIterrator = monitor.createLinearSubMonitorsIterator(otherDusForInstall
                    .size());

            int totalDusForDownload = otherDusForInstall.size();
            int downloadingDu = 1;
            // Iterates the keys of a HashMap, so the download order is unspecified; the counter
            // gives the position in that order, not a fixed ranking.
            for (String deliveryUnitId : otherDusForInstall.keySet()) {
                // Progress: Download Bundles, one linear sub monitor per bundle.
                DeliveryUnit deliveryUnit = otherDusForInstall.get(deliveryUnitId);

                BundleDescriptor successfullyDownloadedBundleDesc = downloadSingleBundle(bundleFileCreator, bundleFolder,
                                                                                         submonitorIterrator.next(),
                                                                                         processStatusNotifier,
                                                                                         deliveryUnit,
                                                                                         totalDusForDownload,
                                                                                         downloadingDu++);
                if (successfullyDownloadedBundleDesc == null) {
                    // A failed unit gets a descriptor built from its name, version, type and file
                    // name, and prepareMessageForUpdate later prints its path.
                    bundlesNotDownloaded.put(deliveryUnitId,
                                             new BundleDescriptor(deliveryUnit.getName(), deliveryUnit.getVersion(),
                                                                  deliveryUnit.getDuType(), deliveryUnit.getFileName()));
                } else {
                    successfullyDownloadedBundles.put(deliveryUnitId, successfullyDownloadedBundleDesc);
                }
            }
        }

        // The configuration item is written only when at least one bundle arrived, so an
        // all-failed run leaves the stored bundle list untouched.
        if (!successfullyDownloadedBundles.isEmpty()) {
            updateApplicationItem.addInstalledBundles(successfullyDownloadedBundles.values());
            currentApplicationItemHolder.updateProjectConfigurationItem(updateApplicationItem);
        }

        // Both keys are always present, possibly with empty maps, which lets
        // prepareMessageForUpdate call isEmpty on each value without a null check.
        Map<DownloadBundleStatus, Map<String, BundleDescriptor>> result = new EnumMap<DownloadBundleStatus, Map<String, BundleDescriptor>>(DownloadBundleStatus.class);
        result.put(DownloadBundleStatus.SUCCESS, successfullyDownloadedBundles);
        result.put(DownloadBundleStatus.FAIL, bundlesNotDownloaded);

        return result;
    }

    /**
     * Builds HTML-ish text: if any bundle failed, it adds the failure header and then one path per
     * failed bundle, each followed by "<br/>". The restart notice is appended when the application
     * was installed or at least one bundle succeeded. For example, one failure plus one success
     * gives the header, one path line and the restart text.
     */
    private String prepareMessageForUpdate(Map<DownloadBundleStatus, Map<String, BundleDescriptor>> downloadedDictionariesResult,
                                           boolean appUpdateInstalled) {
        StringBuilder messageBuilder = new StringBuilder();

        Map<String, BundleDescriptor> unsuccessfullyDownloadedDictionaries = downloadedDictionariesResult
                .get(DownloadBundleStatus.FAIL);

        if (!unsuccessfullyDownloadedDictionaries.isEmpty()) {
            messageBuilder.append(String.format(DOWNLOAD_DELIVERY_UNIT_FAIL_VIEWABLE, "<br/>"));
            for (BundleDescriptor bundle : unsuccessfullyDownloadedDictionaries.values()) {
                messageBuilder.append(bundle.getPath());
                messageBuilder.append("<br/>");
            }
        }

        if (appUpdateInstalled || !(downloadedDictionariesResult.get(DownloadBundleStatus.SUCCESS).isEmpty())) {
            messageBuilder.append(DICTIONARIES_UPDATED_NEEDED_RESTART_VIEWABLE);
        }

        return messageBuilder.toString();
    }

    /**
     * Ids not found in the context are logged and skipped. A unit of type APPLICATION becomes the
     * single application entry; if several are selected, the last one in array order wins. Other
     * units are keyed by id, so a repeated id is kept once.
     */
    private SelectedDuData provideSelectedDuData(String[] selectedDuIds) {
        Map<String, DeliveryUnit> allAvailableDus = getAllAvailableDUs();

        Map.Entry<String, DeliveryUnit> appDuForInstall = null;
        Map<String, DeliveryUnit> otherDusForInstall = new HashMap<String, DeliveryUnit>();

        for (String selectedDuId : selectedDuIds) {
            if (allAvailableDus.containsKey(selectedDuId)) {
                DeliveryUnit selectedDu = allAvailableDus.get(selectedDuId);
                if ((DuType.APPLICATION == selectedDu.getDuType())) {
                    appDuForInstall = new AbstractMap.SimpleEntry<String, DeliveryUnit>(selectedDuId, selectedDu);
                } else {
                    otherDusForInstall.put(selectedDuId, selectedDu);
                }
            } else {
                LOG.error(String.format("DeliveryUnit with id \"%s\" can't be found in the temporary context.",
                                        selectedDuId));
            }
        }

        return new SelectedDuData(otherDusForInstall, appDuForInstall);
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private synchronized void setHttpAssistanceClientService(HttpAssistanceClientService httpAssistanceClientService) {
        _httpAssistanceClientService = httpAssistanceClientService;
    }

    private synchronized void setNativeSupportService(NativeSupportService nativeSupportService) {
        _nativeSupportService = nativeSupportService;
    }

    private synchronized void setOpenedXliffRegistry(OpenedXliffRegistryService openedXliffRegistry) {
        _openedXliffRegistry = openedXliffRegistry;
    }

    private synchronized void setWindowManager(WindowManager windowManager) {
        _windowManager = windowManager;
    }

    /**
     * Collects the ids from each bucket into plain lists for the UI and adds the dialog id. Null
     * buckets are tolerated because the map stays empty when nothing was selected; in that case
     * both lists are empty.
     */
    private Map<String, Object> updateResultsForUI(Map<DownloadBundleStatus, Map<String, BundleDescriptor>> downloadedDictionariesResult,
                                                   InitDialogData initDialogData) {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        List<String> successfullyUpdated = new ArrayList<String>();
        List<String> unsuccessfullyUpdated = new ArrayList<String>();

        Map<String, BundleDescriptor> successfullBundles = downloadedDictionariesResult.get(DownloadBundleStatus.SUCCESS);
        if (successfullBundles != null) {
            for (String bundleId : successfullBundles.keySet()) {
                successfullyUpdated.add(bundleId);
            }
        }
        resultMap.put(SUCCESSFULLY_UPDATED, successfullyUpdated);

        Map<String, BundleDescriptor> unsuccessfullBundles = downloadedDictionariesResult
                .get(DownloadBundleStatus.FAIL);
        if (unsuccessfullBundles != null) {
            for (String bundleId : unsuccessfullBundles.keySet()) {
                unsuccessfullyUpdated.add(bundleId);
            }
        }
        resultMap.put(UNSUCCESSFULLY_UPDATED, unsuccessfullyUpdated);

        resultMap.put(DIALOG_ID, initDialogData.getDialogId());

        return resultMap;
    }

    /**
     * The command id is validated against "confirmUpdateApp" before it is saved, so an activation
     * map carrying another id is rejected before anything is stored.
     */
    protected void activate(Map<String, Object> map) {
        validateCommandId("confirmUpdateApp", map);
        saveCommandId(map);
    }

    /**
     * Each add method only forwards to the matching synchronized setter.
     */
    protected void addAppResourcesService(AppResourcesService appResourcesService) {
        setAppResourcesService(appResourcesService);
    }

    protected void addHttpAssistanceClientService(HttpAssistanceClientService httpAssistanceClientService) {
        setHttpAssistanceClientService(httpAssistanceClientService);
    }

    protected void addNativeSupportService(NativeSupportService nativeSupportService) {
        setNativeSupportService(nativeSupportService);
    }

    protected void addOpenedXliffRegistryService(OpenedXliffRegistryService openedXliffRegistryService) {
        setOpenedXliffRegistry(openedXliffRegistryService);
    }

    protected void addWindowManager(WindowManager service) {
        setWindowManager(service);
    }

    /**
     * Rejects only a null id array. An empty array passes; it then finds no units, takes the
     * non-sequencer path and ends with the nothing-to-update message.
     */
    protected void checkParameter(Object parameter) throws ActionServiceException {
        ConfirmUpdateApplicationActionParameter param = (ConfirmUpdateApplicationActionParameter) parameter;

        if (param.getUpdatePackageIds() == null) {
            throw new ActionServiceException(UPDATE_PACKAGE_IDS_IS_NULL, false);
        }
    }

    /**
     * Chooses between deferring to the sequencer and running the update right away. The direct
     * path creates the monitor and notifies start before any download, finishes the monitor, then
     * shows the message and refreshes the dialog with per-bundle results. Exceptions from the
     * downloads propagate out of this method before the monitor is finished or any dialog update
     * is made.
     */
    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {

        ConfirmUpdateApplicationActionParameter param = (ConfirmUpdateApplicationActionParameter) data.getActionParam();

        SelectedDuData selectedDuData = provideSelectedDuData(param.getUpdatePackageIds());

        if (isClosingResourceSuggested(selectedDuData)) {
            // The sequencer receives the saved command id and the original parameter, and no
            // download starts here on this path.
            prepareSequence(data, new UpdateApplicationSequencer(getCommandId(), param));

        } else {
            ProcessMonitor monitor = createDefaultProcessMonitor(data);

            notifyStart(data);

            // Created here and filled by continueWithUpdate, so the same results feed both the
            // message and the dialog update.
            Map<DownloadBundleStatus, Map<String, BundleDescriptor>> downloadedDictionariesResult = new HashMap<DownloadBundleStatus, Map<String, BundleDescriptor>>();
            String message = continueWithUpdate(data, selectedDuData, monitor, downloadedDictionariesResult);

            monitor.finished();

            WuiDialog wuiDialog = getWuiElementHolder().getElement(WuiDialog.class);

            InitDialogData initDialogData = param.getInitDialogData();

            Map<String, Object> resultMap = updateResultsForUI(downloadedDictionariesResult, initDialogData);

            // The info message is displayed before the dialog is refreshed with the result map.
            displaySimpleMessage(data, WuiMessageDialogParam.DialogType.INFO, WuiMessageDialogParam.INFO_TITLE_VIEWABLE,
                                 message);

            atomicUpdateDialog(wuiDialog, resultMap, initDialogData);
        }
    }

    /**
     * Clears the field only when the departing service equals the current one, so removing a
     * service that has already been replaced leaves the replacement in place; the argument must be
     * non-null because equals is called on it.
     */
    protected void removeAppResourcesService(AppResourcesService appResourcesService) {
        if (appResourcesService.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    /**
     * Same rule as removeAppResourcesService: only an equal current service is cleared.
     */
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

    protected void removeOpenedXliffRegistryService(OpenedXliffRegistryService openedXliffRegistryService) {
        if (openedXliffRegistryService.equals(getOpenedXliffRegistry())) {
            setOpenedXliffRegistry(null);
        }
    }

    /**
     * Clears the window manager only if it equals the departing one. Once it is cleared,
     * closeRunningApp cannot close the windows until another manager is added.
     */
    protected void removeWindowManager(WindowManager service) {
        if (service.equals(getWindowManager())) {
            setWindowManager(null);
        }
    }
}
