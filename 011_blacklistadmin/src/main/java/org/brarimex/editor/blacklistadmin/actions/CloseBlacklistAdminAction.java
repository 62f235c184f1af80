/*
 * Closes an open blacklist administration session. The long-running step looks up the registered
 * blacklist data by id, disconnects its connector and removes the entry from the registry. It then
 * clears the connector id on the matching connection descriptor, resets the admin table and
 * switches the window to a project, quick-tools or home perspective. The three service references
 * are set and cleared through the add and remove hooks and read through synchronized accessors, so
 * threads that bind, unbind and run the action share one guarded view of them.
 */
package org.brarimex.editor.blacklistadmin.actions;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklistadmin.services.BlacklistAdminService;
import org.brarimex.editor.blacklistadmin.services.BlacklistConnectorRegistryService;
import org.brarimex.editor.blacklistadmin.services.BlacklistData;
import org.brarimex.editor.browserwindow.services.WindowManagerServicesHolder;
import org.brarimex.editor.browserwindow.services.WindowTitle;
import org.brarimex.editor.commons.enums.ResourceAncestorsEnum;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.BlacklistAdminTable;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.perspective.BlacklistAdminPerspective;
import org.brarimex.editor.wui.elements.perspective.HomePerspective;
import org.brarimex.editor.wui.elements.perspective.ProjectPerspective;
import org.brarimex.editor.wui.elements.perspective.QtPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloseBlacklistAdminAction extends AbstractWuiAction {
    private static final Logger LOG = LoggerFactory.getLogger(CloseBlacklistAdminAction.class);

    /**
     * Set only through the add hooks and cleared by the remove hooks, so a getter can return null
     * once its service has been removed.
     */
    private BlacklistAdminService _blacklistAdminService;
    private BlacklistConnectorRegistryService _blacklistConnectorRegistryService;
    private WindowManagerServicesHolder _windowManagerServicesHolder;

    @Override
    public Class<?> getParameterClass() {
        return CloseBlacklistAdminParameter.class;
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

    private synchronized WindowManagerServicesHolder getWindowManagerServicesHolder() {
        return _windowManagerServicesHolder;
    }

    /**
     * Looks up the connection descriptor for the blacklist id in the configuration item that owns
     * it and sets its connector id to null, recording that no connector is attached any more. A
     * project blacklist is looked up in the project's item, and a quick-tools blacklist in the
     * current application's item.
     */
    private void markBlacklistAsClosed(BlacklistData blacklistConnectorData) {
        switch (blacklistConnectorData.getBlacklistAncestor()) {
            case PROJECT:
                final BlProject blProject = blacklistConnectorData.getBlProject();
                // A null project only logs an error, so the close carries on without changing any
                // descriptor.
                if (blProject != null) {
                    final BlacklistProjectConfigurationItem blacklistItem = blProject
                            .getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);
                    final BlacklistConnectionDescriptor connectionDescriptor = blacklistItem
                            .getBlacklistConnectionDescriptorById(blacklistConnectorData.getBlacklistId());
                    connectionDescriptor.setBlacklistConnectorId(null);
                } else {
                    LOG.error("blProject is null");
                }
                break;
            case QUICKTOOLS:
                final UpdatableConfigurationItemHolder applicationItemHolder = getProjectManager()
                        .getCurrentApplicationConfigurationItemHolder();
                final QtBlacklistConfigurationItem qtBlacklistItem = applicationItemHolder
                        .getProjectConfigurationItem(QtBlacklistConfigurationItem.class);
                final BlacklistConnectionDescriptor connectionDescriptor = qtBlacklistItem
                        .getBlacklistConnectionDescriptorById(blacklistConnectorData.getBlacklistId());
                connectionDescriptor.setBlacklistConnectorId(null);
                break;
            // Any ancestor other than project or quick tools throws, after the connector has
            // already been disconnected and unregistered in longProcess.
            default:
                throw new ActionServiceException(String.format("Unsupported ResourceAncestorsEnum type for %s.",
                        blacklistConnectorData.getBlacklistAncestor()));
        }
    }

    /**
     * Flags every project grid section for reload and records the grid state under the given id,
     * so the grid refresh shares one state with the perspective switch.
     */
    private void prepareProjectGridRefreshData(long perspectiveSwitchStateId) {
        ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);

        projectGrid.setProjectFilesRefreshNeeded(true);
        projectGrid.setProjectTmRefreshNeeded(true);
        projectGrid.setProjectGlossaryRefreshNeeded(true);

        projectGrid.setReportsRefreshNeeded(true);
        projectGrid.setReferencesFilesRefreshNeeded(true);

        createState(projectGrid, false, perspectiveSwitchStateId);
    }

    private synchronized void setBlacklistAdminService(BlacklistAdminService service) {
        _blacklistAdminService = service;
    }

    private synchronized void setBlacklistConnectorRegistryService(BlacklistConnectorRegistryService service) {
        _blacklistConnectorRegistryService = service;
    }

    private synchronized void setWindowManagerServicesHolder(WindowManagerServicesHolder windowManager) {
        _windowManagerServicesHolder = windowManager;
    }

    /**
     * Makes the admin perspective unavailable for switching, then chooses the next active
     * perspective and the matching window title.
     */
    private void switchToPerspective(BlacklistData blacklistData) {
        String title;
        WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder().getElement(WuiPerspectiveCollector.class);
        MlProject openedMlProject = ContextHolder.getContext().getProjectManager().getOpenedMlProject();
        BlacklistAdminPerspective blacklistAdminPerspective = perspectiveCollector
                .getPerspective(BlacklistAdminPerspective.class);
        perspectiveCollector.setPerspectiveAvailabilityForSwitch(blacklistAdminPerspective, false);

        // Both conditions are needed for the project view. For example, a project blacklist closed
        // while no ML project is open falls through to the home perspective.
        if (openedMlProject != null && blacklistData.getBlacklistAncestor() == ResourceAncestorsEnum.PROJECT) {
            // The id is reserved once and used for both the grid state and the perspective state,
            // so the two updates are linked.
            long perspectiveSwitchStateId = reserveId();
            prepareProjectGridRefreshData(perspectiveSwitchStateId);
            ProjectPerspective projectPerspective = perspectiveCollector.getPerspective(ProjectPerspective.class);
            perspectiveCollector.setActivePerspective(projectPerspective);
            createState(perspectiveCollector, perspectiveSwitchStateId, true);

            title = openedMlProject.getProjectName();
        } else if (blacklistData.getBlacklistAncestor() == ResourceAncestorsEnum.QUICKTOOLS) {
            QtPerspective qtPerspective = perspectiveCollector.getPerspective(QtPerspective.class);
            perspectiveCollector.setActivePerspective(qtPerspective);
            createState(perspectiveCollector);

            title = WindowTitle.QUICK_TOOLS_TITLE;
        } else {
            HomePerspective homePerspective = perspectiveCollector.getPerspective(HomePerspective.class);
            perspectiveCollector.setActivePerspective(homePerspective);
            createState(perspectiveCollector);

            title = WindowTitle.PROJECT_LIST_TITLE;
        }

        // The title is updated only when the holder provides a window manager service. Otherwise
        // the perspective still switches, but the title is left unchanged.
        getWindowManagerServicesHolder().getOptionalService().ifPresent(wm -> wm.updateTitle(title));
    }

    protected void addBlacklistAdminService(BlacklistAdminService service) {
        setBlacklistAdminService(service);
    }

    protected void addBlacklistConnectorRegistryService(BlacklistConnectorRegistryService service) {
        setBlacklistConnectorRegistryService(service);
    }

    protected void addWindowManagerServicesHolder(WindowManagerServicesHolder service) {
        setWindowManagerServicesHolder(service);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        final CloseBlacklistAdminParameter param = (CloseBlacklistAdminParameter) parameter;
        if (StringUtils.isEmpty(param.getBlacklistId())) {
            throw new ActionServiceException("blacklistId should be specified.", false);
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        final CloseBlacklistAdminParameter param = (CloseBlacklistAdminParameter) progressActionData.getActionParam();
        final String blacklistId = param.getBlacklistId();
        final BlacklistData blacklistConnectorData = getBlacklistConnectorRegistryService()
                .getBlacklistData(blacklistId);
        // A missing registry entry and an entry without a connector both lead to the exception
        // below, before any state has been changed.
        final BlacklistConnector connector = blacklistConnectorData == null ? null
                : blacklistConnectorData.getBlacklistConnector();
        if (connector != null) {
            // The connector is disconnected before its registry entry is removed, so the registry
            // still holds the entry while the disconnect runs.
            getBlacklistAdminService().disconnect(connector);
            getBlacklistConnectorRegistryService().removeBlacklistData(blacklistId);
        } else {
            throw new ActionServiceException(String.format("There isn't blacklist with specified blacklistId %s",
                    blacklistId));
        }

        // Runs on the data fetched before removal, which stays usable after the registry entry is
        // gone.
        markBlacklistAsClosed(blacklistConnectorData);

        final BlacklistAdminTable adminTable = getWuiElementHolder().getElement(BlacklistAdminTable.class);
        // The table's id and active term are reset before its state is recorded, so the recorded
        // state no longer refers to the closed blacklist.
        adminTable.setId(null);
        adminTable.setActiveTerm(-1L, null);

        createState(adminTable);
        // The perspective is switched last, after the admin table state has been created.
        switchToPerspective(blacklistConnectorData);
    }

    /**
     * Clears the reference only when the removed service equals the current one, so removing a
     * stale instance leaves a newer binding in place.
     */
    protected void removeBlacklistAdminService(BlacklistAdminService service) {
        if (service.equals(getBlacklistAdminService())) {
            setBlacklistAdminService(null);
        }
    }

    /**
     * Uses the same equality check as the other remove hooks, so only the currently held registry
     * service is cleared.
     */
    protected void removeBlacklistConnectorRegistryService(BlacklistConnectorRegistryService service) {
        if (service.equals(getBlacklistConnectorRegistryService())) {
            setBlacklistConnectorRegistryService(null);
        }
    }

    protected void removeWindowManagerServicesHolder(WindowManagerServicesHolder service) {
        if (service.equals(getWindowManagerServicesHolder())) {
            setWindowManagerServicesHolder(null);
        }
    }
}
