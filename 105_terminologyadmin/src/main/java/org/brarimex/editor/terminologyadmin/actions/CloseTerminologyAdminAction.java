/*
 * Closes an open terminology and moves the user interface away from the term admin view.
 * longProcess looks up the TerminologyData for the requested id and disconnects its connector
 * through the admin service. It then removes the registry entry and clears the connector id held
 * in the owning project or quick-tools glossary configuration. Finally it empties the term table
 * and switches to the project, quick-tools or home perspective with a matching window title. The
 * TerminologyData is read before the registry entry is removed and is kept locally, because
 * marking the terminology closed and choosing the perspective both need it afterwards. The three
 * injected services sit behind synchronized accessors and are cleared only by a matching remove
 * call.
 */
package org.brarimex.editor.terminologyadmin.actions;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.WindowManagerServicesHolder;
import org.brarimex.editor.browserwindow.services.WindowTitle;
import org.brarimex.editor.commons.enums.ResourceAncestorsEnum;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.terminologyadmin.services.TerminologyAdminService;
import org.brarimex.editor.terminologyadmin.services.TerminologyConnectorRegistryService;
import org.brarimex.editor.terminologyadmin.services.TerminologyData;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.TermAdminTable;
import org.brarimex.editor.wui.elements.perspective.HomePerspective;
import org.brarimex.editor.wui.elements.perspective.ProjectPerspective;
import org.brarimex.editor.wui.elements.perspective.QtPerspective;
import org.brarimex.editor.wui.elements.perspective.TermAdminPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;

public class CloseTerminologyAdminAction extends AbstractWuiAction {

	protected static final String TM_ID = "tmId";

	private TerminologyAdminService _terminologyAdminService;
	private TerminologyConnectorRegistryService _terminologyConnectorRegistryService;
	private WindowManagerServicesHolder _windowManagerServicesHolder;

	@Override
	public Class<?> getParameterClass() {
		return CloseTerminologyAdminParameter.class;
	}

	private synchronized TerminologyAdminService getTerminologyAdminService() {
		return _terminologyAdminService;
	}

	private synchronized TerminologyConnectorRegistryService getTerminologyConnectorRegistryService() {
		return _terminologyConnectorRegistryService;
	}

	private synchronized WindowManagerServicesHolder getWindowManagerServicesHolder() {
		return _windowManagerServicesHolder;
	}

	/**
	 * Taken from the global context on each call rather than injected like the other services.
	 */
	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	/**
	 * Uses the ancestor recorded in the TerminologyData to find the configuration item that owns
	 * the terminology's descriptor, then nulls its connector id. The PROJECT case does nothing
	 * when no BlProject is attached. The QUICKTOOLS case uses the current application item holder.
	 * Any other ancestor throws, and by then the connector has already been disconnected and
	 * unregistered.
	 */
	private void markTerminologyAsClosed(TerminologyData terminologyConnectorData) {
		switch (terminologyConnectorData.getTerminologyAncestor()) {
		case PROJECT:
			BlProject blProject = terminologyConnectorData.getBlProject();
			if (blProject != null) {
				GlossaryProjectConfigurationItem tmItem = blProject
						.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
				GlossaryConnectionDescriptor descriptor = tmItem
						.getGlossaryConnectionDescriptorById(terminologyConnectorData.getTerminologyId());
				// Clearing the connector id is what records this project terminology as no longer
				// open.
				descriptor.setTerminologyConnectorId(null);
			}
			break;
		case QUICKTOOLS:
			UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
					.getCurrentApplicationConfigurationItemHolder();
			QtGlossaryConfigurationItem qtTerminologyItem = currentApplicationItemHolder
					.getProjectConfigurationItem(QtGlossaryConfigurationItem.class);
			GlossaryConnectionDescriptor descriptor = qtTerminologyItem
					.getGlossaryConnectionDescriptorById(terminologyConnectorData.getTerminologyId());
			// Same clearing as in the project case, applied to the quick-tools descriptor.
			descriptor.setTerminologyConnectorId(null);
			break;
		default:
			throw new ActionServiceException(String.format("Unsupported ResourceAncestorsEnum type for %s.",
					terminologyConnectorData.getTerminologyAncestor()));
		}
	}

	/**
	 * Flags all five project grid sections for reload and creates the grid state under the id
	 * reserved by the caller.
	 */
	private void prepareProjectGridRefreshData(long stateId) {
		ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
		projectGrid.setProjectFilesRefreshNeeded(true);
		projectGrid.setProjectTmRefreshNeeded(true);
		projectGrid.setProjectGlossaryRefreshNeeded(true);
		projectGrid.setReportsRefreshNeeded(true);
		projectGrid.setReferencesFilesRefreshNeeded(true);
		createState(projectGrid, false, stateId);
	}

	private synchronized void setTerminologyAdminService(TerminologyAdminService terminologyAdminService) {
		_terminologyAdminService = terminologyAdminService;
	}

	private synchronized void setTerminologyConnectorRegistryService(
			TerminologyConnectorRegistryService terminologyConnectorRegistryService) {
		_terminologyConnectorRegistryService = terminologyConnectorRegistryService;
	}

	private synchronized void setWindowManagerServicesHolder(WindowManagerServicesHolder windowManagerServicesHolder) {
		_windowManagerServicesHolder = windowManagerServicesHolder;
	}

	/**
	 * First makes the term admin perspective unavailable for switching, then picks the target. The
	 * project perspective is used only when an MlProject is open and the terminology belongs to a
	 * project. A quick-tools terminology goes to the quick-tools perspective. Everything else,
	 * including a project terminology with no project open, goes to the home perspective.
	 */
	private void switchToPerspective(TerminologyData terminologyConnectorData) {
		String windowTitle;
		WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder()
				.getElement(WuiPerspectiveCollector.class);
		MlProject openedMlProject = ContextHolder.getContext().getProjectManager().getOpenedMlProject();
		TermAdminPerspective taPerspective = perspectiveCollector.getPerspective(TermAdminPerspective.class);
		perspectiveCollector.setPerspectiveAvailabilityForSwitch(taPerspective, false);
		if (openedMlProject != null
				&& terminologyConnectorData.getTerminologyAncestor() == ResourceAncestorsEnum.PROJECT) {
			// One reserved id is shared by the grid refresh state and the perspective state
			// created just after it.
			long stateId = reserveId();
			prepareProjectGridRefreshData(stateId);
			ProjectPerspective projectPerspective = perspectiveCollector.getPerspective(ProjectPerspective.class);
			perspectiveCollector.setActivePerspective(projectPerspective);
			createState(perspectiveCollector, stateId, true);
			// The window title in the project case is the opened project's name. The other
			// branches use fixed titles.
			windowTitle = openedMlProject.getProjectName();
		} else if (terminologyConnectorData.getTerminologyAncestor() == ResourceAncestorsEnum.QUICKTOOLS) {
			QtPerspective qtPerspective = perspectiveCollector.getPerspective(QtPerspective.class);
			perspectiveCollector.setActivePerspective(qtPerspective);
			createState(perspectiveCollector);
			windowTitle = WindowTitle.QUICK_TOOLS_TITLE;
		} else {
			HomePerspective homePerspective = perspectiveCollector.getPerspective(HomePerspective.class);
			perspectiveCollector.setActivePerspective(homePerspective);
			createState(perspectiveCollector);
			windowTitle = WindowTitle.PROJECT_LIST_TITLE;
		}
		// The window manager is optional, and the title is left unchanged when no service is
		// present.
		getWindowManagerServicesHolder().getOptionalService().ifPresent(wm -> wm.updateTitle(windowTitle));
	}

	protected void addTerminologyAdminService(TerminologyAdminService terminologyAdminService) {
		setTerminologyAdminService(terminologyAdminService);
	}

	protected void addTerminologyConnectorRegistryService(
			TerminologyConnectorRegistryService terminologyConnectorRegistryService) {
		setTerminologyConnectorRegistryService(terminologyConnectorRegistryService);
	}

	protected void addWindowManagerServicesHolder(WindowManagerServicesHolder windowManagerServicesHolder) {
		setWindowManagerServicesHolder(windowManagerServicesHolder);
	}

	@Override
	protected void checkParameter(Object actionParam) throws ActionServiceException {
		CloseTerminologyAdminParameter actionParameter = (CloseTerminologyAdminParameter) actionParam;
		if (StringUtils.isEmpty(actionParameter.getTerminologyId())) {
			throw new ActionServiceException("terminologyId should be specified.");
		}
	}

	@Override
	protected void longProcess(ProgressActionData actionData) throws ActionServiceException {
		CloseTerminologyAdminParameter actionParameter = (CloseTerminologyAdminParameter) actionData.getActionParam();
		String terminologyId = actionParameter.getTerminologyId();

		// Must happen before removeTerminologyConnectorData, since the returned data is still
		// needed after the entry is gone.
		TerminologyData terminologyConnectorData = getTerminologyConnectorRegistryService()
				.getTerminologyData(terminologyId);
		// An unknown id and an entry without a connector both end in the same "There isn't
		// terminology" error, before anything is changed.
		GlossaryConnector glossaryConnector = terminologyConnectorData == null ? null
				: terminologyConnectorData.getTerminologyConnector();
		if (glossaryConnector == null) {
			throw new ActionServiceException(
					String.format("There isn't terminology with specified terminologyId %s", terminologyId));
		} else {
			getTerminologyAdminService().disconnect(glossaryConnector);
		}

		// Unregistered only after a successful disconnect, so a disconnect that throws leaves the
		// registry entry in place.
		getTerminologyConnectorRegistryService().removeTerminologyConnectorData(terminologyId);
		// clear reference to closed terminology
		markTerminologyAsClosed(terminologyConnectorData);

		// The table's id and active term data are cleared so it no longer points at the closed
		// terminology, and its state is created before the perspective switch.
		TermAdminTable table = getWuiElementHolder().getElement(TermAdminTable.class);
		table.setId(null);
		table.clearActiveTermData();
		createState(table);
		switchToPerspective(terminologyConnectorData);
	}

	protected void removeTerminologyAdminService(TerminologyAdminService terminologyAdminService) {
		if (terminologyAdminService.equals(getTerminologyAdminService())) {
			setTerminologyAdminService(null);
		}
	}

	protected void removeTerminologyConnectorRegistryService(
			TerminologyConnectorRegistryService terminologyConnectorRegistryService) {
		if (terminologyConnectorRegistryService.equals(getTerminologyConnectorRegistryService())) {
			setTerminologyConnectorRegistryService(null);
		}
	}

	/**
	 * Same equality rule as the other remove methods: only the currently held instance is cleared.
	 */
	protected void removeWindowManagerServicesHolder(WindowManagerServicesHolder windowManagerServicesHolder) {
		if (windowManagerServicesHolder.equals(getWindowManagerServicesHolder())) {
			setWindowManagerServicesHolder(null);
		}
	}
}
