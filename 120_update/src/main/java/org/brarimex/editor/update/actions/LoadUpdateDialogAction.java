/*
 * Runs a long-running action that asks an update site for application and dictionary delivery
 * units, keeps those that are missing from or newer than the current application's bundles, and
 * opens an update dialog listing them, or an info message when there are none. longProcess fetches
 * the raw JSON through an UpdateSiteCommunicator and turns connection failures, empty, malformed
 * or unsuccessful responses into ActionServiceException. On success it passes the parsed response
 * to continueLoadUpdateDialog, which parses, sorts, filters, builds the dialog rows and stores the
 * chosen units in the temporary context. Branding and HTTP services are injected through the
 * add/remove methods and read through synchronized getters.
 */
package org.brarimex.editor.update.actions;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.ProgressBarType;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.branding.services.BrandingServiceProvider;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.http.services.HttpAssistanceClientService;
import org.brarimex.editor.http.services.HttpAssistanceClientServiceProvider;
import org.brarimex.editor.osgi.BundleVersionComparator;
import org.brarimex.editor.preferences.services.items.BundleDescriptor;
import org.brarimex.editor.preferences.services.items.DuType;
import org.brarimex.editor.preferences.services.items.UpdateApplicationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.update.UpdateSiteCommunicator;
import org.brarimex.editor.update.actions.parameters.LoadUpdateDialogActionParameter;
import org.brarimex.editor.update.services.DeliveryUnit;
import org.brarimex.editor.update.services.DownloadUrlDataResponse;
import org.brarimex.editor.update.services.DuDataResponse;
import org.brarimex.editor.update.services.GridUpdateGroup;
import org.brarimex.editor.update.services.UpdateSiteResponse;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;

public class LoadUpdateDialogAction extends AbstractWuiAction implements
        HttpAssistanceClientServiceProvider, BrandingServiceProvider {

    /**
     * Static, so one generator is shared by every instance; it makes the "bundle_"-prefixed key
     * for each chosen unit, and the same key becomes the row id in the dialog and the key in the
     * stored "availableDUs" map.
     */
    private static UniqueIdGenerator _generator = new UniqueIdGenerator();

    private static final String GRID_GROUP = "gridGroup"; //$NON-NLS-1$

    private static final String ID_PREFIX = "bundle_"; //$NON-NLS-1$

    private static final String MISSING_PARAM = "Missing parameter: initDialogData."; //$NON-NLS-1$

    /**
     * Keys of each row map built in prepareUpdateDialogData; UPDATE_PACKAGES is the dialog-model
     * key that holds the list of those rows.
     */
    private static final String UPDATE_PACKAGE_ID = "updatePackageId"; //$NON-NLS-1$

    private static final String UPDATE_PACKAGE_NAME = "updatePackageName"; //$NON-NLS-1$

    private static final String UPDATE_PACKAGE_VERSION = "updatePackageVersion"; //$NON-NLS-1$

    private static final String UPDATE_PACKAGES = "updatePackages"; //$NON-NLS-1$

    protected static final String CHECKING_UPDATES_MONITOR_VIEWABLE = Messages
            .getString("LoadUpdateDialogAction.0"); //$NON-NLS-1$

    protected static final String CONNECTION_ERROR_VIEWABLE = Messages
            .getString("LoadUpdateDialogAction.5"); //$NON-NLS-1$

    /**
     * Used as a String.format pattern that receives the IOException message, unlike the other
     * messages, which are shown as they are.
     */
    protected static final String CONNECTION_ERRORS_VIEWABLE = Messages
            .getString("LoadUpdateDialogAction.4"); //$NON-NLS-1$

    protected static final String CONNECTION_FAIL_TRY_AGAIN_VIEWABLE = Messages
            .getString("LoadUpdateDialogAction.2"); //$NON-NLS-1$

    protected static final String INVALID_RESPONSE_VIEWABLE = Messages
            .getString("LoadUpdateDialogAction.3"); //$NON-NLS-1$

    protected static final String NO_UPDATE_VIEWABLE = Messages
            .getString("LoadUpdateDialogAction.1"); //$NON-NLS-1$

    /**
     * Set and cleared only through the synchronized setters below, so the add/remove callbacks and
     * the getters see a consistent value.
     */
    private BrandingService _brandingService;

    private HttpAssistanceClientService _httpAssistanceClientService;

    @Override
    public synchronized BrandingService getBrandingService() {
        return _brandingService;
    }

    @Override
    public synchronized HttpAssistanceClientService getHttpAssistanceClientService() {
        return _httpAssistanceClientService;
    }

    @Override
    public Class<?> getParameterClass() {
        return LoadUpdateDialogActionParameter.class;
    }

    /**
     * Reached only when the update site reported success; runs parse, sort, filter, dialog
     * preparation and storage in that order.
     */
    private void continueLoadUpdateDialog(ProgressActionData progressActionData,
            UpdateSiteResponse updateSiteParsedResponse) {

        LoadUpdateDialogActionParameter param = (LoadUpdateDialogActionParameter) progressActionData
                .getActionParam();

        List<DeliveryUnit> updateSiteDUs = parseAvailableDUs(updateSiteParsedResponse
                .getAvailableDus());

        // Sorts by name ascending; because extractNewDeliveryUnits collects into a LinkedHashMap,
        // this order carries through to the rows shown in the dialog.
        Collections.sort(updateSiteDUs, new Comparator<DeliveryUnit>() {

            @Override
            public int compare(DeliveryUnit firstDU, DeliveryUnit secondDU) {
                return firstDU.getName().compareTo(secondDU.getName());
            }
        });

        // Names of installed and default bundles together; a site unit whose name is absent here
        // counts as new.
        Map<String, BundleDescriptor> alreadyInstalledBundles = provideAlreadyInstalledBundles();
        Map<String, DeliveryUnit> newAvailableDus = extractNewDeliveryUnits(
                alreadyInstalledBundles, updateSiteDUs);

        prepareUpdateDialogData(newAvailableDus, param.getInitDialogData(),
                progressActionData);

        // The map is stored after the dialog is prepared, keyed by the same random ids the dialog
        // rows carry, so a row id maps back to its DeliveryUnit.
        TemporaryContext temporaryContext = ContextHolder.getContext()
                .getTemporaryContext();
        temporaryContext.setItem("availableDUs", newAvailableDus); //$NON-NLS-1$
    }

    /**
     * Picks site units to offer, in the iteration order of updateSiteDUs. A unit whose name is not
     * installed is always chosen. An installed one is chosen only when both versions are non-empty
     * and isNewVersionHigher(installed, site) is true; with either version empty it is skipped.
     * Example: site "x" with "x" not installed is added under a fresh "bundle_" key, while site
     * "y" with an empty version and "y" installed is dropped.
     */
    private Map<String, DeliveryUnit> extractNewDeliveryUnits(
            Map<String, BundleDescriptor> installedBundles,
            List<DeliveryUnit> updateSiteDUs) {

        Map<String, DeliveryUnit> chosenUpdates = new LinkedHashMap<String, DeliveryUnit>();

        BundleVersionComparator bundleVersionComparator = new BundleVersionComparator();
        for (DeliveryUnit updateSiteDU : updateSiteDUs) {
            // The null test comes first so getName is never called on a null unit; a null unit is
            // put into the map as is.
            if (updateSiteDU == null
                    || !installedBundles.containsKey(updateSiteDU.getName())) {
                chosenUpdates.put(_generator.getRandomId(ID_PREFIX),
                        updateSiteDU);
                continue;
            }
            BundleDescriptor bundleDescriptor = installedBundles
                    .get(updateSiteDU.getName());
            // A name can map to a null descriptor, so the null check guards getVersion before any
            // comparison.
            boolean compareVersions = (bundleDescriptor != null
                    && StringUtils.isNotEmpty(bundleDescriptor.getVersion())
                    && StringUtils.isNotEmpty(updateSiteDU.getVersion()));
            if (!compareVersions) {
                continue;
            }

            // Argument order matters: installed version first, site version second.
            if (bundleVersionComparator.isNewVersionHigher(
                    bundleDescriptor.getVersion(), updateSiteDU.getVersion())) {
                chosenUpdates.put(_generator.getRandomId(ID_PREFIX),
                        updateSiteDU);
            }
        }

        return chosenUpdates;
    }

    /**
     * An empty list shows an INFO message and no dialog is opened; otherwise the rows go into the
     * model under UPDATE_PACKAGES and the dialog is updated with initDialogData.
     */
    private void openUpdateDialog(ProgressActionData progressActionData,
            InitDialogData initDialogData, List<Object> updatePackages) {
        Map<String, Object> model = new HashMap<String, Object>();
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

        if (updatePackages.isEmpty()) {
            displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.INFO,
                    WuiMessageDialogParam.INFO_TITLE_VIEWABLE, NO_UPDATE_VIEWABLE);
        } else {
            model.put(UPDATE_PACKAGES, updatePackages);
            atomicUpdateDialog(dialog, model, initDialogData);
        }
    }

    /**
     * Converts each response into a DeliveryUnit, skipping any response without download URL data.
     * duType has to equal a DuType constant name exactly, since Enum.valueOf throws
     * IllegalArgumentException otherwise.
     */
    private List<DeliveryUnit> parseAvailableDUs(DuDataResponse[] duDataResponses) {
        List<DeliveryUnit> updatePackages = new ArrayList<DeliveryUnit>();
        for (DuDataResponse duDataResponse : duDataResponses) {
            String description = duDataResponse.getDescription();
            String duType = duDataResponse.getDuType();
            String id = duDataResponse.getId();
            String name = duDataResponse.getName();
            String version = duDataResponse.getVersion();
            String fileName = duDataResponse.getFileName();

            DownloadUrlDataResponse downloadUrlData = duDataResponse
                    .getDownloadUrlData();
            if (downloadUrlData != null) {
                String downloadUrl = downloadUrlData.getUrl();
                updatePackages.add(new DeliveryUnit(id, name, version,
                        fileName, description, DuType.valueOf(duType),
                        downloadUrl));
            }
        }
        return updatePackages;
    }

    /**
     * Builds one row map per chosen unit, in map order, with its map key as the id; APPLICATION
     * units go to the MAJOR grid group and every other type to MINOR.
     */
    private void prepareUpdateDialogData(
            Map<String, DeliveryUnit> newAvailableDus,
            InitDialogData initDialogData, ProgressActionData progressActionData) {
        List<Object> updatePackages = new ArrayList<Object>();
        for (Map.Entry<String, DeliveryUnit> availableDuEntry : newAvailableDus
                .entrySet()) {
            DeliveryUnit newDU = availableDuEntry.getValue();
            GridUpdateGroup gridUpdateGroup = (DuType.APPLICATION == newDU
                    .getDuType() ? GridUpdateGroup.MAJOR
                    : GridUpdateGroup.MINOR);

            Map<String, Object> updatePackage = new HashMap<String, Object>();
            updatePackage.put(UPDATE_PACKAGE_ID, availableDuEntry.getKey());
            updatePackage.put(UPDATE_PACKAGE_NAME, newDU.getName());
            updatePackage.put(UPDATE_PACKAGE_VERSION, newDU.getVersion());
            updatePackage.put(GRID_GROUP, gridUpdateGroup.getValue());

            updatePackages.add(updatePackage);
        }

        openUpdateDialog(progressActionData, initDialogData, updatePackages);
    }

    /**
     * Merges the current application's installed and default bundles into a new map.
     */
    private Map<String, BundleDescriptor> provideAlreadyInstalledBundles() {
        ProjectManagerService projectManager = ContextHolder.getContext()
                .getProjectManager();
        UpdatableConfigurationItemHolder currentAppItemHolder = projectManager
                .getCurrentApplicationConfigurationItemHolder();
        UpdateApplicationItem updateApplicationItem = currentAppItemHolder
                .getProjectConfigurationItem(UpdateApplicationItem.class);
        Map<String, BundleDescriptor> installedBundles = new HashMap<String, BundleDescriptor>();
        installedBundles.putAll(updateApplicationItem.getInstalledBundles());
        // Added after the installed bundles, so when a name appears in both maps the default
        // bundle's descriptor replaces the installed one.
        installedBundles.putAll(updateApplicationItem.getDefaultBundles());

        return installedBundles;
    }

    /**
     * Asks only for APPLICATION and DICTIONARY units and passes this action, which implements both
     * service provider interfaces, to the communicator.
     */
    private String provideUpdateSiteResponse(
            ProcessStatusNotifier processStatusNotifier) throws IOException {
        UpdateSiteCommunicator updateSiteCommunicator = createUpdateSiteCommunicator();
        DuType[] requestedDuTypes = new DuType[] { DuType.APPLICATION,
                DuType.DICTIONARY };
        return updateSiteCommunicator.provideDUsFromUpdateSite(this,
                requestedDuTypes, processStatusNotifier);
    }

    private synchronized void setBrandingService(
            BrandingService brandingService) {
        _brandingService = brandingService;
    }

    private synchronized void setHttpAssistanceClientService(
            HttpAssistanceClientService httpAssistanceClientService) {
        _httpAssistanceClientService = httpAssistanceClientService;
    }

    protected void addBrandingService(BrandingService brandingService) {
        setBrandingService(brandingService);
    }

    protected void addHttpAssistanceClientService(
            HttpAssistanceClientService httpAssistanceClientService) {
        setHttpAssistanceClientService(httpAssistanceClientService);
    }

    /**
     * Rejects a parameter with no InitDialogData before the long process runs, since that data is
     * needed to update the dialog.
     */
    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException {
        LoadUpdateDialogActionParameter param = (LoadUpdateDialogActionParameter) parameter;
        if (param.getInitDialogData() == null) {
            throw new ActionServiceException(MISSING_PARAM, false);
        }
    }

    /**
     * Protected factory so a subclass can supply its own communicator.
     */
    protected UpdateSiteCommunicator createUpdateSiteCommunicator() {
        return new UpdateSiteCommunicator();
    }

    /**
     * Shows an infinite progress bar, fetches and parses the site response, then continues to the
     * dialog. Every failure branch throws, so monitor.finished is reached only on the success
     * path.
     */
    @Override
    protected void longProcess(ProgressActionData progressActionData)
            throws ActionServiceException {
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData, ProgressBarType.INFINITE);
        monitor.started(CHECKING_UPDATES_MONITOR_VIEWABLE);

        ProcessStatusNotifier processStatusNotifier = progressActionData
                .getProcessItem().getProcessStatusNotifier();
        String updateSiteResponse;
        try {
            updateSiteResponse = provideUpdateSiteResponse(processStatusNotifier);
        } catch (RuntimeException e) {
            throw new ActionServiceException(CONNECTION_ERROR_VIEWABLE, e, true);
        } catch (IOException e) {
            String error = String.format(CONNECTION_ERRORS_VIEWABLE,
                    e.getMessage());
            throw new ActionServiceException(error, e, true);
        }

        // A null or empty body is treated as a failed connection and the user is asked to try
        // again.
        if (StringUtils.isEmpty(updateSiteResponse)) {
            throw new ActionServiceException(CONNECTION_FAIL_TRY_AGAIN_VIEWABLE,
                    true);
        }

        UpdateSiteResponse updateSiteParsedResponse;
        try {
            updateSiteParsedResponse = JSONUtils.toBean(updateSiteResponse,
                    UpdateSiteResponse.class);
        } catch (JsonSyntaxException e) {
            throw new ActionServiceException(INVALID_RESPONSE_VIEWABLE, e, true);
        }

        // For an unsuccessful response, the site's own message is shown if present, otherwise the
        // generic try-again text.
        if (updateSiteParsedResponse.isSuccess()) {
            continueLoadUpdateDialog(progressActionData,
                    updateSiteParsedResponse);
        } else {
            String message = updateSiteParsedResponse.getMessage();
            if (StringUtils.isEmpty(message)) {
                throw new ActionServiceException(
                        CONNECTION_FAIL_TRY_AGAIN_VIEWABLE, true);
            } else {
                throw new ActionServiceException(message, true);
            }
        }

        monitor.finished();
    }

    /**
     * Clears the field only when the service being removed equals the one held, so removing a
     * stale service leaves a newer one in place.
     */
    protected void removeBrandingService(BrandingService brandingService) {
        if (brandingService.equals(getBrandingService())) {
            setBrandingService(null);
        }
    }

    protected void
            removeHttpAssistanceClientService(HttpAssistanceClientService httpAssistanceClientService) {
        if (httpAssistanceClientService.equals(getHttpAssistanceClientService())) {
            setHttpAssistanceClientService(null);
        }
    }
}
