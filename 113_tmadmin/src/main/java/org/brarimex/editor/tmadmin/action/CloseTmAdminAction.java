/*
 * Closes the TM administration view for one connected TM. longProcess looks up the registry entry
 * for the connector id in the parameter, disconnects the connector, and drops its admin cache and
 * registry entry. It then clears the connector id on the matching connection descriptor, switches
 * the perspective and resets the admin table. The three services are bound and unbound through the
 * add and remove methods and read through synchronized getters.
 */
package org.brarimex.editor.tmadmin.action;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.WindowManagerServicesHolder;
import org.brarimex.editor.browserwindow.services.WindowTitle;
import org.brarimex.editor.commons.enums.ResourceAncestorsEnum;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnector;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tmadmin.services.TmAdminService;
import org.brarimex.editor.tmadmin.services.TmConnectorRegistryService;
import org.brarimex.editor.tmadmin.services.TmRegistryData;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.TmAdminTable;
import org.brarimex.editor.wui.elements.perspective.HomePerspective;
import org.brarimex.editor.wui.elements.perspective.ProjectPerspective;
import org.brarimex.editor.wui.elements.perspective.QtPerspective;
import org.brarimex.editor.wui.elements.perspective.TmAdminPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloseTmAdminAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(CloseTmAdminAction.class);

    /**
     * Message thrown by checkParameter when the parameter carries no tmId.
     */
    protected static final String BAD_TM_ID = "tmId must be specified.";

    protected static final String TM_ID = "tmId";

    private TmAdminService _tmAdminService;
    private TmConnectorRegistryService _tmConnectorRegistryService;
    private WindowManagerServicesHolder _windowManagerServicesHolder;

    @Override
    public Class<?> getParameterClass() {
        return CloseTmAdminParameter.class;
    }

    private synchronized TmAdminService getTmAdminService() {
        return _tmAdminService;
    }

    private synchronized TmConnectorRegistryService getTmConnectorRegistryService() {
        return _tmConnectorRegistryService;
    }

    private synchronized WindowManagerServicesHolder getWindowManagerServicesHolder() {
        return _windowManagerServicesHolder;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Clears the connector id on the descriptor named by tmData.getTmId(). PROJECT entries look it
     * up in the project's TM configuration item, and QUICKTOOLS entries in the current application
     * configuration item. A PROJECT entry without a BlProject is only logged, not thrown. Any
     * other ancestor throws, and by then longProcess has already disconnected and unregistered the
     * connector.
     */
    private void markTmAsClosed(final TmRegistryData tmData) {
        switch (tmData.getTmAncestor()) {
        case PROJECT: {
            BlProject blProject = tmData.getBlProject();
            if (blProject != null) {
                TmProjectConfigurationItem tmItem = blProject
                        .getProjectConfigurationItem(TmProjectConfigurationItem.class);
                TmConnectionDescriptor descriptor = tmItem.getTmConnectionDescriptorById(tmData.getTmId());
                descriptor.setTmConnectorId(null);
            } else {
                LOG.error("blProject is null"); //$NON-NLS-1$
            }
            break;
        }
        case QUICKTOOLS: {
            UpdatableConfigurationItemHolder updatableConfigItem = getProjectManager()
                    .getCurrentApplicationConfigurationItemHolder();
            QtTmConfigurationItem qtTmItem = updatableConfigItem
                    .getProjectConfigurationItem(QtTmConfigurationItem.class);
            TmConnectionDescriptor descriptor = qtTmItem.getTmConnectionDescriptorById(tmData.getTmId());
            descriptor.setTmConnectorId(null);
            break;
        }
        default:
            throw new ActionServiceException(
                    String.format("Unsupported ResourceAncestorsEnum type for %s.", tmData.getTmAncestor()));
        }
    }

    /**
     * Flags every project grid section for refresh. It records the grid state under the id
     * reserved in switchToPerspective, so the grid update and the perspective switch share one
     * state id.
     */
    private void prepareProjectGridRefreshData(final long perspectiveSwitchStateId) {
        ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
        projectGrid.setProjectFilesRefreshNeeded(true);
        projectGrid.setProjectTmRefreshNeeded(true);
        projectGrid.setProjectGlossaryRefreshNeeded(true);
        projectGrid.setReportsRefreshNeeded(true);
        projectGrid.setReferencesFilesRefreshNeeded(true);

        createState(projectGrid, false, perspectiveSwitchStateId);
    }

    private synchronized void setTmAdminService(final TmAdminService service) {
        this._tmAdminService = service;
    }

    private synchronized void setTmConnectorRegistryService(final TmConnectorRegistryService service) {
        this._tmConnectorRegistryService = service;
    }

    private synchronized void setWindowManagerServicesHolder(final WindowManagerServicesHolder windowManager) {
        this._windowManagerServicesHolder = windowManager;
    }

    /**
     * Takes the TM admin perspective out of the switchable set, then picks a target. It goes to
     * the project perspective when an ML project is open and the TM belongs to a project, and to
     * the quick tools perspective for QUICKTOOLS entries. Anything else goes to the home
     * perspective. For example, a PROJECT entry closed while no ML project is open lands on the
     * home perspective with the project list title.
     */
    private void switchToPerspective(final TmRegistryData tmData) {
        WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder().getElement(WuiPerspectiveCollector.class);
        MlProject openedMlProject = ContextHolder.getContext().getProjectManager().getOpenedMlProject();

        TmAdminPerspective tmAdminPerspective = perspectiveCollector.getPerspective(TmAdminPerspective.class);
        perspectiveCollector.setPerspectiveAvailabilityForSwitch(tmAdminPerspective, false);
        final String title;
        if (openedMlProject != null && tmData.getTmAncestor() == ResourceAncestorsEnum.PROJECT) {
            // The reserved id ties the grid refresh state and the perspective state together, and
            // only this branch needs it.
            long perspectiveSwitchStateId = reserveId();
            prepareProjectGridRefreshData(perspectiveSwitchStateId);

            ProjectPerspective projectPerspective = perspectiveCollector.getPerspective(ProjectPerspective.class);

            perspectiveCollector.setActivePerspective(projectPerspective);
            createState(perspectiveCollector, perspectiveSwitchStateId, true);
            title = openedMlProject.getProjectName();
        } else if (tmData.getTmAncestor() == ResourceAncestorsEnum.QUICKTOOLS) {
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
        // The title is pushed only when a window manager service is currently present.
        getWindowManagerServicesHolder().getOptionalService().ifPresent(wm -> wm.updateTitle(title));
    }

    /**
     * The add methods bind a service instance through the synchronized setters; the matching
     * remove methods clear the field only when the given service equals the held one.
     */
    protected void addTmAdminService(final TmAdminService service) {
        this.setTmAdminService(service);
    }

    protected void addTmConnectorRegistryService(final TmConnectorRegistryService service) {
        this.setTmConnectorRegistryService(service);
    }

    protected void addWindowManagerServicesHolder(final WindowManagerServicesHolder service) {
        this.setWindowManagerServicesHolder(service);
    }

    @Override
    protected void checkParameter(final Object parameter) throws ActionServiceException {
        CloseTmAdminParameter param = (CloseTmAdminParameter) parameter;
        // Rejects a missing tmId before the long process runs.
        if (StringUtils.isEmpty(param.getTmId())) {
            throw new ActionServiceException(BAD_TM_ID);
        }
    }

    @Override
    protected void longProcess(final ProgressActionData progressActionData) throws ActionServiceException {

        CloseTmAdminParameter param = (CloseTmAdminParameter) progressActionData.getActionParam();
        // The tmId parameter is used as the registry connector id, not as the TM id kept inside
        // TmRegistryData.
        String tmConnectorId = param.getTmId();

        TmRegistryData tmData = getTmConnectorRegistryService().getTmDataPerConnectorId(tmConnectorId);
        TmConnector connector = tmData != null ? tmData.getTmConnector() : null;

        // An unknown id, or an entry without a connector, fails here before any connection, cache
        // or registry state is changed.
        if (connector == null) {
            throw new ActionServiceException(
                    String.format("There isn't tm with specified tmId %s", tmConnectorId));
        }

        // Disconnect and cache removal come before the registry entry is removed. The local tmData
        // still holds the ancestor, project and TM id that markTmAsClosed and switchToPerspective
        // read afterwards.
        getTmAdminService().disconnect(connector);
        getTmAdminService().removeTmAdminCache(tmConnectorId);

        getTmConnectorRegistryService().removeTmData(tmConnectorId);

        markTmAsClosed(tmData);

        switchToPerspective(tmData);

        // Clears the table's TM id and sets the active segment to -1 with no value, so it no
        // longer points at the closed connector, then publishes the table state.
        TmAdminTable adminTable = getWuiElementHolder().getElement(TmAdminTable.class);
        adminTable.setTmId(null);
        adminTable.setActiveSegment(-1L, null);
        createState(adminTable);
    }

    protected void removeTmAdminService(final TmAdminService service) {
        if (getTmAdminService().equals(service)) {
            this.setTmAdminService(null);
        }
    }

    protected void removeTmConnectorRegistryService(final TmConnectorRegistryService service) {
        if (getTmConnectorRegistryService().equals(service)) {
            this.setTmConnectorRegistryService(null);
        }
    }

    protected void removeWindowManagerServicesHolder(final WindowManagerServicesHolder service) {
        if (service.equals(getWindowManagerServicesHolder())) {
            this.setWindowManagerServicesHolder(null);
        }
    }
}
