/*
 * Opens a local blacklist in the blacklist editor as a long-running, progress-reporting action.
 * checkParameter rejects a request without a location, with a type other than "local", or owned by
 * a project but lacking a project id. longProcess finds the blacklist's connection descriptor in
 * the project or quicktools configuration. If that descriptor already carries a connector id, the
 * action only switches to the editor perspective. Otherwise it closes every registered blacklist,
 * obtains a connector, registers it, stamps its id on the descriptor, and fills the
 * BlacklistAdminTable before activating the perspective. The services it needs are bound and
 * unbound through the add/remove methods and read through synchronized accessors.
 */
package org.brarimex.editor.blacklistadmin.actions;

import java.util.Set;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklistadmin.services.BlacklistAdminService;
import org.brarimex.editor.blacklistadmin.services.BlacklistAdminServiceException;
import org.brarimex.editor.blacklistadmin.services.BlacklistConnectorRegistryService;
import org.brarimex.editor.blacklistadmin.services.BlacklistData;
import org.brarimex.editor.browserwindow.services.WindowManagerServicesHolder;
import org.brarimex.editor.browserwindow.services.WindowTitle;
import org.brarimex.editor.commons.enums.ResourceAncestorsEnum;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.font.FontsPackerHelper;
import org.brarimex.editor.preferences.services.font.FontsProjectConfigurationItem;
import org.brarimex.editor.preferences.services.font.VirtualTableFontType;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.BlacklistAdminTable;
import org.brarimex.editor.wui.elements.perspective.BlacklistAdminPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.ServerInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * After the descriptor lookup the window title is updated on every path, including when nothing
 * was opened.
 */
public class PrepareBlacklistAdminAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(PrepareBlacklistAdminAction.class);

    /**
     * Format string: %s receives the rejected blacklist type, so a type of "remote" yields "remote
     * blacklist can't be opened in the Blacklist Editor, ...".
     */
    protected static final String BLACKLIST_IS_NOT_LOCAL = "%s blacklist can't be opened in the Blacklist Editor, only local blacklists could be opened.";

    protected static final String BLACKLIST_LOCATION_NOT_SPECIFIED = "blacklistLocation should be specified";

    protected static final String BLACKLIST_TYPE_NOT_SPECIFIED = "blacklistType should be specified.";

    protected static final String ML_PROJECTID_IS_NULL = "mlProjectid is not specified";

    /**
     * Written only by the add/remove hooks through synchronized setters and read through
     * synchronized getters, so the thread running longProcess sees the most recently bound
     * service.
     */
    private BlacklistAdminService _blacklistAdminService;

    private BlacklistConnectorRegistryService _blacklistConnectorRegistryService;

    private WindowManagerServicesHolder _windowManagerServicesHolder;

    @Override
    public Class<?> getParameterClass() {
        return PrepareBlacklistAdminParameter.class;
    }

    /**
     * Reads each entry's BlacklistData before removing it from the registry, because clearing the
     * descriptor needs the entry's ancestor and blacklist id. Afterwards no registered connector
     * is left and no descriptor found this way still claims to be open.
     */
    private void closeOpenedBlacklists() {
        Set<String> blacklistConnectorIds = getBlacklistConnectorRegistryService().getBlacklistConnectorIds();
        for (String blacklistConnectorId : blacklistConnectorIds) {
            BlacklistData blacklistData =
                    getBlacklistConnectorRegistryService().getBlacklistData(blacklistConnectorId);
            markBlacklistConnectionDescriptorClosed(blacklistData);
            getBlacklistConnectorRegistryService().removeBlacklistData(blacklistConnectorId);
        }
    }

    private synchronized BlacklistAdminService getBlacklistAdminService() {
        return _blacklistAdminService;
    }

    private synchronized BlacklistConnectorRegistryService getBlacklistConnectorRegistryService() {
        return _blacklistConnectorRegistryService;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Logs a failure of countTerms and returns 0 instead of failing, so the table then shows zero
     * terms.
     */
    private long getTermCount(BlacklistData blacklistConnectorData) {
        long termCount = 0;
        try {
            termCount = getBlacklistAdminService().countTerms(blacklistConnectorData.getBlacklistConnector());
        } catch (BlacklistAdminServiceException e) {
            LOG.error(e.getMessage(), e);
        }
        return termCount;
    }

    private synchronized WindowManagerServicesHolder getWindowManagerServicesHolder() {
        return _windowManagerServicesHolder;
    }

    /**
     * A non-null connector id on the descriptor is the flag that longProcess reads on the next
     * request to treat this blacklist as already open.
     */
    private void markBlacklistAsOpen(BlacklistConnectionDescriptor descriptor, String blacklistConnectorId) {
        descriptor.setBlacklistConnectorId(blacklistConnectorId);
    }

    /**
     * Finds the descriptor in the same configuration source that
     * provideBlacklistConnectionDescriptor used for this ancestor and clears its connector id. For
     * any ancestor other than PROJECT or QUICKTOOLS it throws ActionServiceException.
     */
    private void markBlacklistConnectionDescriptorClosed(BlacklistData blacklistData) {
        switch (blacklistData.getBlacklistAncestor()) {
        case PROJECT:
            BlProject blProject = blacklistData.getBlProject();
            // The BlProject is null when openNewBlacklistAdmin found no ML project for the id, so
            // there is no project descriptor to clear.
            if (blProject != null) {
                BlacklistProjectConfigurationItem blacklistItem =
                        blProject.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);
                BlacklistConnectionDescriptor descriptor =
                        blacklistItem.getBlacklistConnectionDescriptorById(blacklistData.getBlacklistId());
                if (descriptor != null) {
                    descriptor.setBlacklistConnectorId(null);
                }
            }
            break;
        case QUICKTOOLS:
            UpdatableConfigurationItemHolder currentApplicationItemHolder =
                    getProjectManager().getCurrentApplicationConfigurationItemHolder();
            QtBlacklistConfigurationItem qtBlacklistItem =
                    currentApplicationItemHolder.getProjectConfigurationItem(QtBlacklistConfigurationItem.class);
            BlacklistConnectionDescriptor descriptor =
                    qtBlacklistItem.getBlacklistConnectionDescriptorById(blacklistData.getBlacklistId());
            if (descriptor != null) {
                descriptor.setBlacklistConnectorId(null);
            }
            break;
        default:
            throw new ActionServiceException(
                    String.format("Unsupported ResourceAncestorsEnum type for %s.", blacklistData.getBlacklistAncestor()));
        }
    }

    /**
     * Obtains a connector, reports 50% progress, reads the locales from the server, registers a
     * BlacklistData under a fresh connector id, marks the descriptor open, then builds the WUI
     * state. A connector failure throws from provideConnector before anything is registered or
     * marked.
     */
    private void openNewBlacklistAdmin(PrepareBlacklistAdminParameter param,
            BlacklistConnectionDescriptor descriptor, ResourceAncestorsEnum blacklistAncestor,
            ProcessMonitor monitor) {
        String blacklistId = param.getBlacklistId();
        Locale targetLocale = Locale.get(param.getTargetLocale());

        BlProject blProject = null;
        // For quicktools blacklists the project id may be empty, so the lookup can return null and
        // blProject stays null inside the BlacklistData.
        MlProject mlProject = getProjectManager().getMlProject(param.getMlProjectId());
        if (mlProject != null) {
            blProject = mlProject.getBlProject(targetLocale);
        }

        BlacklistConnector connector = provideConnector(param, monitor);
        monitor.donePerc(50.0, Messages.getString("PrepareBlacklistAdminAction.5"));
        // The registry key is the decimal text of the connector's hashCode. A hash of -42 gives
        // "-42", and that same string is stored on the descriptor and set as the table id.
        String blacklistConnectorId = String.valueOf(connector.hashCode());

        // The table shows the locales reported by the server. The BlacklistData keeps the locale
        // from the request parameter.
        ServerInfo serverInfo = getBlacklistAdminService().getServerInfo(connector);
        Locale blacklistSourceLocale = serverInfo.getSourceLocale();
        Locale blacklistTargetLocale = serverInfo.getTargetLocale();

        BlacklistData blacklistData = new BlacklistData(connector, blacklistId, blProject, targetLocale,
                blacklistAncestor);
        // Registering here lets closeOpenedBlacklists find and clear this blacklist when another
        // one is opened later.
        getBlacklistConnectorRegistryService().addBlacklistConnectorData(blacklistConnectorId, blacklistData);

        markBlacklistAsOpen(descriptor, blacklistConnectorId);

        wuiProcessing(param, blacklistConnectorId, blacklistData, blacklistSourceLocale, blacklistTargetLocale);
    }

    /**
     * Returns null when the ML project, its BlProject for the target locale, or a descriptor with
     * the blacklist id is not found. An unsupported ancestor raises IllegalArgumentException here,
     * whereas the close path raises ActionServiceException.
     */
    private BlacklistConnectionDescriptor provideBlacklistConnectionDescriptor(PrepareBlacklistAdminParameter param,
            ResourceAncestorsEnum blacklistAncestor) {
        BlacklistConnectionDescriptor descriptor = null;
        String mlProjectId = param.getMlProjectId();
        Locale targetLanguage = Locale.get(param.getTargetLocale());
        String blacklistId = param.getBlacklistId();

        switch (blacklistAncestor) {
        case PROJECT:
            MlProject mlProject = getProjectManager().getMlProject(mlProjectId);
            if (mlProject != null) {
                BlProject blProject = mlProject.getBlProject(targetLanguage);
                if (blProject != null) {
                    BlacklistProjectConfigurationItem blacklistItem =
                            blProject.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);
                    descriptor = blacklistItem.getBlacklistConnectionDescriptorById(blacklistId);
                }
            }
            break;
        case QUICKTOOLS:
            UpdatableConfigurationItemHolder currentApplicationItemHolder =
                    getProjectManager().getCurrentApplicationConfigurationItemHolder();
            QtBlacklistConfigurationItem qtBlacklistItem =
                    currentApplicationItemHolder.getProjectConfigurationItem(QtBlacklistConfigurationItem.class);
            descriptor = qtBlacklistItem.getBlacklistConnectionDescriptorById(blacklistId);
            break;
        default:
            throw new IllegalArgumentException(
                    String.format("Unsupported ResouceAncestorsEnum type for %s.", blacklistAncestor));
        }
        return descriptor;
    }

    /**
     * Asks the service for a connector with reattemptConnection set to true. If the service fails,
     * the error is logged and rethrown as ActionServiceException. The message is the service's own
     * text when the exception says it is viewable, otherwise a localized generic message.
     */
    private BlacklistConnector provideConnector(PrepareBlacklistAdminParameter param, ProcessMonitor monitor) {
        try {
            boolean reattemptConnection = true;
            return getBlacklistAdminService().getConnector(param.getBlacklistLocation(),
                    param.getBlacklistName(), param.getBlacklistType(), Locale.get(param.getTargetLocale()), monitor,
                    reattemptConnection);
        } catch (BlacklistAdminServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(e.isViewable() ? e.getMessage()
                    : Messages.getString("PrepareBlacklistAdminAction.6"), true);
        }
    }

    private synchronized void setBlacklistAdminService(BlacklistAdminService service) {
        _blacklistAdminService = service;
    }

    private synchronized void
            setBlacklistConnectorRegistryService(BlacklistConnectorRegistryService service) {
        _blacklistConnectorRegistryService = service;
    }

    private synchronized void setWindowManagerServicesHolder(WindowManagerServicesHolder windowManager) {
        _windowManagerServicesHolder = windowManager;
    }

    /**
     * Only reactivates the perspective and records its state with id -1L. The table is left as it
     * was, so the already open blacklist keeps its contents.
     */
    private void switchToOpenedBlacklistAdmin() {
        WuiPerspectiveCollector perspectiveCollector =
                getWuiElementHolder().getElement(WuiPerspectiveCollector.class);
        BlacklistAdminPerspective blacklistAdminPerspective =
                perspectiveCollector.getPerspective(BlacklistAdminPerspective.class);

        perspectiveCollector.setActivePerspective(blacklistAdminPerspective);

        createState(perspectiveCollector, true, -1L);
    }

    /**
     * Does nothing when no window manager service is present.
     */
    private void updateWindowTitle() {
        getWindowManagerServicesHolder().getOptionalService()
                                        .ifPresent(wm -> wm.updateTitle(WindowTitle.BLACKLIST_ADMIN_TITLE));
    }

    /**
     * Reserves one state id first so the table state and the active-perspective state are recorded
     * under the same id.
     */
    private void wuiProcessing(PrepareBlacklistAdminParameter param, String blacklistConnectorId,
            BlacklistData blacklistData, Locale sourceLanguage, Locale targetLanguage) {
        long stateId = reserveId();

        UpdatableConfigurationItemHolder updatableItemHolder =
                getProjectManager().getCurrentApplicationConfigurationItemHolder();
        FontsProjectConfigurationItem item =
                updatableItemHolder.getProjectConfigurationItem(FontsProjectConfigurationItem.class);

        BlacklistAdminTable blacklistAdminTable =
                getWuiElementHolder().getElement(BlacklistAdminTable.class);

        blacklistAdminTable.setId(blacklistConnectorId);
        // Counting happens on the connector that was just registered. A counting failure shows 0
        // rather than aborting.
        blacklistAdminTable.setTotalTerms(getTermCount(blacklistData));
        blacklistAdminTable.setTargetLocale(targetLanguage);
        blacklistAdminTable.setSourceLocale(sourceLanguage);
        blacklistAdminTable.setLocation(param.getBlacklistLocation());
        blacklistAdminTable.setBlacklistName(param.getBlacklistName());
        blacklistAdminTable.setBlacklistType(param.getBlacklistType());
        // Three font sets come from the application fonts item: one for the source locale, one for
        // the target locale, and one with a null locale. The locales are read back from the table,
        // so they are the server-reported ones set just above.
        blacklistAdminTable.setFonts(
                FontsPackerHelper.getFonts(item, blacklistAdminTable.getSourceLocale(),
                        VirtualTableFontType.BLACKLIST_EDITOR_FONT),
                FontsPackerHelper.getFonts(item, blacklistAdminTable.getTargetLocale(),
                        VirtualTableFontType.BLACKLIST_EDITOR_FONT),
                FontsPackerHelper.getFonts(item, null, VirtualTableFontType.BLACKLIST_EDITOR_FONT));

        // Flags the table to reload its rows for the newly opened blacklist.
        blacklistAdminTable.setRefreshNeeded(true);

        createState(blacklistAdminTable, false, stateId);

        WuiPerspectiveCollector perspectiveCollector =
                getWuiElementHolder().getElement(WuiPerspectiveCollector.class);
        BlacklistAdminPerspective blacklistAdminPerspective =
                perspectiveCollector.getPerspective(BlacklistAdminPerspective.class);

        perspectiveCollector.setActivePerspective(blacklistAdminPerspective);

        createState(perspectiveCollector, stateId, true);

        // Availability for switching is recorded as a separate state after the activation state.
        perspectiveCollector.setPerspectiveAvailabilityForSwitch(blacklistAdminPerspective, true);
        createState(perspectiveCollector);
    }

    /**
     * Binding hook. The service is stored through the synchronized setter.
     */
    protected void addBlacklistAdminService(BlacklistAdminService service) {
        setBlacklistAdminService(service);
    }

    protected void addBlacklistConnectorRegistryService(BlacklistConnectorRegistryService service) {
        setBlacklistConnectorRegistryService(service);
    }

    protected void addWindowManagerServicesHolder(WindowManagerServicesHolder service) {
        setWindowManagerServicesHolder(service);
    }

    /**
     * Checks run in this order: location, then the project id (required only when the ancestor
     * parses to PROJECT), then the type. The type must equal "local" exactly, so "Local" is
     * rejected with the not-local message, while an empty type gets the type-not-specified
     * message.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        PrepareBlacklistAdminParameter param = (PrepareBlacklistAdminParameter) parameter;

        if (StringUtils.isEmpty(param.getBlacklistLocation())) {
            throw new ActionServiceException(BLACKLIST_LOCATION_NOT_SPECIFIED);
        }

        ResourceAncestorsEnum blacklistAncestor = ResourceAncestorsEnum.parse(param.getBlacklistAncestorType());
        String mlProjectId = param.getMlProjectId();
        if (StringUtils.isEmpty(mlProjectId) && blacklistAncestor == ResourceAncestorsEnum.PROJECT) {
            throw new ActionServiceException(ML_PROJECTID_IS_NULL);
        }

        String blacklistType = param.getBlacklistType();
        if (StringUtils.isEmpty(blacklistType)) {
            throw new ActionServiceException(BLACKLIST_TYPE_NOT_SPECIFIED);
        } else if (!"local".equals(blacklistType)) {
            throw new ActionServiceException(String.format(BLACKLIST_IS_NOT_LOCAL, blacklistType));
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        PrepareBlacklistAdminParameter param = (PrepareBlacklistAdminParameter) progressActionData.getActionParam();

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);

        monitor.started(Messages.getString("PrepareBlacklistAdminAction.4"));

        ResourceAncestorsEnum blacklistAncestor = ResourceAncestorsEnum.parse(param.getBlacklistAncestorType());
        BlacklistConnectionDescriptor descriptor = provideBlacklistConnectionDescriptor(param, blacklistAncestor);

        // A null descriptor means no matching configuration entry exists. Nothing is opened or
        // closed and no error is raised.
        if (descriptor != null) {
            if (descriptor.getBlacklistConnectorId() != null) {
                switchToOpenedBlacklistAdmin();
            } else {
                // All currently open blacklists are closed before the new one is opened, so at
                // most one entry stays in the registry after this path.
                closeOpenedBlacklists();
                openNewBlacklistAdmin(param, descriptor, blacklistAncestor, monitor);
            }
        }

        updateWindowTitle();
    }

    /**
     * Clears the field only when the unbound service equals the one currently held, so unbinding
     * an older instance does not drop a newer binding.
     */
    protected void removeBlacklistAdminService(BlacklistAdminService service) {
        if (service.equals(getBlacklistAdminService())) {
            setBlacklistAdminService(null);
        }
    }

    protected void
            removeBlacklistConnectorRegistryService(BlacklistConnectorRegistryService service) {
        if (getBlacklistConnectorRegistryService().equals(service)) {
            setBlacklistConnectorRegistryService(null);
        }
    }

    protected void removeWindowManagerServicesHolder(WindowManagerServicesHolder service) {
        if (service.equals(getWindowManagerServicesHolder())) {
            setWindowManagerServicesHolder(null);
        }
    }

}
