/*
 * Creates a quick multilingual project from a source locale and a list of target locales, opens
 * it, and prepares the UI elements that show it. longProcess drives the whole run. If there is
 * more than one target locale and the restrictions service forbids multi-language projects, it
 * shows an error dialog and creates nothing. Otherwise it creates the MlProject and one BlProject
 * per target locale, opens the project through the project manager, and builds states for the home
 * grid, project grid, status bar, toolbar and perspective collector. Progress is split into nested
 * sub-monitors of one ProcessMonitor. The created project, or null when the request was refused,
 * becomes the sequencer's event parameter.
 */
package org.brarimex.editor.project.desktop.quick;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.ProjectLayoutConfigurationItem;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.manager.services.ProjectManagerServiceException;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectRestrictionsService;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.edit.ProjectManipulatorService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ActionButtonProjectEnum;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.HomeGrid;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.ProjectToolbar;
import org.brarimex.editor.wui.elements.ProjectViewStatusBar;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.perspective.ProjectPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;
import org.brarimex.foundation.locale.Locale;

/**
 * Creates new quick {@link MlProject} with the chosen source and target locales.
 */
public class CreateQuickProjectAction extends AbstractWuiAction {
	protected static final String CANNOT_CREATE_MULTY_LANGUAGE_PROJECT_MESSAGE_VIEWABLE = Messages
			.getString("CreateQuickProjectAction.4"); //$NON-NLS-1$
	protected static final String QUICK_PROJECT_NAME = Messages.getString("CreateQuickProjectAction.2"); //$NON-NLS-1$
	/**
	 * Error texts thrown by checkParameter; unlike the dialog and progress texts around them,
	 * these are not read from Messages.
	 */
	protected static final String SOURCE_LOCALE_MUST_BE_SET = "sourceLocale must be set!";//$NON-NLS-1$
	protected static final String TARGET_LOCALES_MUST_BE_SET = "targetLocales must be set!";//$NON-NLS-1$

	private static final String CREATING_PROJECT_WITH_TARGET_LOCALE_VIEWABLE = Messages
			.getString("CreateQuickProjectAction.0"); //$NON-NLS-1$
	private static final String CREATING_PROJECTS_WITH_SOURCE_LOCALE_VIEWABLE = Messages
			.getString("CreateQuickProjectAction.1"); //$NON-NLS-1$
	private static final String CREATING_QUICK_PROJECT_VIEWABLE = Messages.getString("CreateQuickProjectAction.3"); //$NON-NLS-1$
	private static final String LOADING_PROJECT_VIEWABLE = Messages.getString("CreateQuickProjectAction.5"); //$NON-NLS-1$
	private static final String PROJECT_VIEW_READY_VIEWABLE = Messages.getString("CreateQuickProjectAction.7"); //$NON-NLS-1$
	private static final String READING_FILES_VIEWABLE = Messages.getString("CreateQuickProjectAction.6"); //$NON-NLS-1$

	/**
	 * Both services are set and cleared only through the synchronized add/remove methods, and stay
	 * null until added; longProcess uses both.
	 */
	private ProjectManipulatorService _projectManipulatorService;
	private ProjectRestrictionsService _projectRestrictionsService;

	/**
	 * Shows the source locale on the monitor, then asks the manipulator service for a basic
	 * MlProject of type QUICK with the fixed quick-project name and a null location.
	 */
	private MlProject createQuickMlProject(Locale sourceLocale, ProcessMonitor monitor) {
		// creating ml project
		String createMlProjectMessage = String.format(CREATING_PROJECTS_WITH_SOURCE_LOCALE_VIEWABLE,
				sourceLocale.getDisplayName());
		monitor.message(createMlProjectMessage);
		File projectLocation = null;
		String projectName = QUICK_PROJECT_NAME;
		MlProjectOptionsType mlProjectOptionsType = MlProjectOptionsType.QUICK;
		return getProjectManipulatorService().createBasicMlProject(projectLocation, projectName, sourceLocale,
				mlProjectOptionsType);
	}

	/**
	 * The project manager is read from the global context on every call instead of being injected
	 * like the two services.
	 */
	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	@Override
	public Class<?> getParameterClass() {
		return CreateQuickProjectParameter.class;
	}

	/**
	 * @return the projectManipulatorService
	 */
	private synchronized ProjectManipulatorService getProjectManipulatorService() {
		return _projectManipulatorService;
	}

	private synchronized ProjectRestrictionsService getProjectRestrictionsService() {
		return _projectRestrictionsService;
	}

	/**
	 * Reports progress on the given monitor: opening the project runs under a 20 share
	 * sub-monitor, and all remaining work goes to the UI preparation sub-monitor.
	 */
	private void openCreatedProject(ProcessMonitor monitor, MlProject mlProject) {
		// open ml project
		monitor.donePerc(10, LOADING_PROJECT_VIEWABLE);

		// The manager's exception is wrapped in a new ProjectManagerServiceException and thrown
		// again, so a failed open stops the process before any UI state is built.
		try {
			getProjectManager().openMlProject(mlProject.getProjectId(), monitor.getSubMonitor(20d));
		} catch (ProjectManagerServiceException e) {
			throw new ProjectManagerServiceException(e);
		}
		monitor.donePerc(50d);
		wuiPerspectivePreparing(mlProject, monitor.getSubMonitor());
	}

	/**
	 * Splits the monitor into one linear sub-monitor per target locale, so three locales give
	 * three sub-monitors and each pass of the loop takes exactly one. An empty list creates no
	 * BlProjects.
	 */
	private void prepareBlProjects(MlProject mlProject, List<Locale> targetLocales, ProcessMonitor monitor) {
		// creates bl projects
		Iterator<ProcessMonitor> blProjectsMonoitorIterator = monitor
				.createLinearSubMonitorsIterator(targetLocales.size());
		for (Locale locale : targetLocales) {
			ProcessMonitor blProjectMonitor = blProjectsMonoitorIterator.next();
			String createBlProjectMessage = String.format(CREATING_PROJECT_WITH_TARGET_LOCALE_VIEWABLE,
					locale.getDisplayName());
			blProjectMonitor.message(createBlProjectMessage);
			getProjectManipulatorService().createBasicBlProject(mlProject, locale);
			// The abort flag is checked only after the current locale's BlProject is created, so a
			// cancel keeps the projects already made and throws ProcessCancelledException.
			if (monitor.isAborted()) {
				throw new ProcessCancelledException();
			}
			// TODO inside completing bl projects (e.g. TM settings)
		}
	}

	/**
	 * Marks the new project as the opened one and refills the grid with every known project,
	 * whatever its validity, before its state is recorded.
	 */
	private void prepareHomeGrid(MlProject mlProject) {
		// creating state for home grid
		HomeGrid homeGrid = getWuiElementHolder().getElement(HomeGrid.class);
		homeGrid.setOpenedMlProjectId(mlProject.getProjectId());
		homeGrid.updateGrid(getProjectManager().getMlProjects(MlProjectsValidity.ALL));
		createState(homeGrid);
	}

	/**
	 * Only enables switching to the project perspective; the collector's state is recorded later
	 * in prepareProjectViewData.
	 */
	private void preparePerspectiveCollector(WuiPerspectiveCollector perspectiveCollector) {
		// FIXME refactor out from here

		// activate perspective action
		ProjectPerspective projectPerspective = perspectiveCollector
				.getPerspective(ProjectPerspective.class);
		perspectiveCollector.setPerspectiveAvailabilityForSwitch(projectPerspective, true);
	}

	/**
	 * The reset comes first so that button states left from a previously shown project do not
	 * carry over; import and save are then disabled only when the project options forbid them.
	 */
	private void prepareProjectToolbar(MlProject mlProject, ProjectToolbar projectToolbar) {
		// Work with buttons on project view page
		MlSharedDataConfigurationItem mlSharedItem = mlProject
				.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
		// resets previous set locked or enabled states on buttons
		projectToolbar.resetProjectToolbarButtons();

		if (!mlSharedItem.getMlProjectOptions().isImportPackageAllowed())
			projectToolbar.setProjectToolbarButton(ActionButtonProjectEnum.IMPORT_PROJECT,
					ActionButtonStates.ENABLED_FALSE);

		if (!mlSharedItem.getMlProjectOptions().isSaveProjectAllowed())
			projectToolbar.setProjectToolbarButton(ActionButtonProjectEnum.SAVE_PROJECT,
					ActionButtonStates.ENABLED_FALSE);
	}

	/**
	 * Fills the project grid, status bar and toolbar for the new project, then records their
	 * states and the perspective collector's state under one reserved state id.
	 */
	private void prepareProjectViewData(MlProject mlProject, ProcessMonitor monitor) {
		// activating and registering project grid, project toolbar and project statbar
		WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder()
				.getElement(WuiPerspectiveCollector.class);
		preparePerspectiveCollector(perspectiveCollector);
		monitor.donePerc(10d, READING_FILES_VIEWABLE);
		ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
		projectGrid.setMlProject(mlProject);
		MlSharedDataConfigurationItem mlSharedItem = mlProject
				.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
		// Actions that change the project structure are allowed only when the project options
		// allow use of a project location.
		projectGrid.setAllowedActionsRelatedToProjectStructure(
				mlSharedItem.getMlProjectOptions().isUseProjectLocationAllowed());

		ProjectViewStatusBar projectViewStatusBar = getWuiElementHolder()
				.getElement(ProjectViewStatusBar.class);
		prepareProjectViewStatusBar(mlProject, projectViewStatusBar);

		ProjectToolbar projectToolbar = getWuiElementHolder().getElement(ProjectToolbar.class);
		prepareProjectToolbar(mlProject, projectToolbar);
		long stateId = reserveId();
		createState(projectGrid, false, stateId);
		createState(projectViewStatusBar, false, stateId);
		createState(projectToolbar, false, stateId);
		createState(perspectiveCollector, false, stateId);
		// The collector gets a second state through the other createState overload, with the same
		// reserved id and the flag true.
		createState(perspectiveCollector, stateId, true);
	}

	/**
	 * Copies the locales and the language display options from the project layout, and sets all
	 * four word counts to zero. The status bar also gets a state of its own here, apart from the
	 * grouped one recorded afterwards.
	 */
	private void prepareProjectViewStatusBar(MlProject mlProject, ProjectViewStatusBar projectViewStatusBar) {
		ProjectLayoutConfigurationItem layoutItem = mlProject
				.getProjectConfigurationItem(ProjectLayoutConfigurationItem.class);
		projectViewStatusBar.setSourceLocale(mlProject.getSourceLocale());
		projectViewStatusBar.setTargetLocales(mlProject.getTargetLocales());
		projectViewStatusBar.setFullLanguageRepresentationIncluded(layoutItem.isFullLanguageRepresentationInStatusBar());
		projectViewStatusBar
				.setShortLanguageRepresentationIncluded(layoutItem.isShortLanguageRepresentationInStatusBar());
		projectViewStatusBar.setTotalWordsCount(0);
		projectViewStatusBar.setTranslatedWordsCount(0);
		projectViewStatusBar.setReviewedWordsCount(0);
		projectViewStatusBar.setSignedOffWordsCount(0);
		createState(projectViewStatusBar);
	}

	private synchronized void setProjectManipulatorService(ProjectManipulatorService projectManipulatorService) {
		_projectManipulatorService = projectManipulatorService;
	}

	private synchronized void setProjectRestrictionsService(ProjectRestrictionsService projectRestrictionsService) {
		_projectRestrictionsService = projectRestrictionsService;
	}

	private void wuiPerspectivePreparing(MlProject mlProject, ProcessMonitor processMonitor) {
		prepareHomeGrid(mlProject);
		prepareProjectViewData(mlProject, processMonitor);
	}

	/**
	 * Accepts only the "createQuickProject" command id and stores it for this action.
	 */
	@Override
	protected void activate(Map<String, Object> map) {
		validateCommandId("createQuickProject", map); //$NON-NLS-1$
		saveCommandId(map);

	}

	protected void addProjectManipulatorService(ProjectManipulatorService projectManipulatorService) {
		setProjectManipulatorService(projectManipulatorService);
	}

	protected void addProjectRestrictionsService(ProjectRestrictionsService projRestrictionsService) {
		setProjectRestrictionsService(projRestrictionsService);
	}

	/**
	 * Checks only for null values. An empty target locale list passes, and longProcess then
	 * creates an MlProject with no BlProjects.
	 */
	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		CreateQuickProjectParameter param = (CreateQuickProjectParameter) parameter;
		if (param.getSourceLocale() == null) {
			throw new ActionServiceException(SOURCE_LOCALE_MUST_BE_SET);
		}

		if (param.getTargetLocales() == null) {
			throw new ActionServiceException(TARGET_LOCALES_MUST_BE_SET);
		}

	}

	@Override
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		CreateQuickProjectParameter param = (CreateQuickProjectParameter) progressActionData.getActionParam();
		List<Locale> targetLocales = param.getTargetLocales();
		// The restriction applies only when there are two or more target locales; with one locale
		// the restrictions service is never asked.
		boolean targetLanguageRestricted = targetLocales.size() > 1
				&& !getProjectRestrictionsService().canCreateMultiLanguageProject();

		MlProject createdQuickProject = null;
		if (targetLanguageRestricted) {
			displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
					WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, CANNOT_CREATE_MULTY_LANGUAGE_PROJECT_MESSAGE_VIEWABLE);
		} else {
			ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
			notifyStart(progressActionData);

			monitor.started(CREATING_QUICK_PROJECT_VIEWABLE);
			// source language chosen in dialog
			Locale sourceLocale = param.getSourceLocale();
			// ML project creation runs under a 10 share sub-monitor; the rest of the work uses the
			// two non-linear sub-monitors below.
			createdQuickProject = createQuickMlProject(sourceLocale, monitor.getSubMonitor(10d));

			// The order of the next() calls decides which share each step gets: the first
			// sub-monitor goes to BlProject creation and the second to opening the project.
			Iterator<ProcessMonitor> submonitors = monitor.createNonLinearSubMonitorsIterator(8d, 2);
			ProcessMonitor createBlProjectsMonitor = submonitors.next();
			// targetLocales chosen in dialog
			prepareBlProjects(createdQuickProject, targetLocales, createBlProjectsMonitor);

			ProcessMonitor openProjectMonitor = submonitors.next();
			openCreatedProject(openProjectMonitor, createdQuickProject);
			monitor.finished(PROJECT_VIEW_READY_VIEWABLE);
		}
		// providing result data in sequencer
		progressActionData.getSequencerData().setEventParam(new QuickOpenTxlfEventParam(createdQuickProject));
	}

	/**
	 * The service is cleared only when the removed instance equals the one currently held, so
	 * removing some other instance leaves it in place.
	 */
	protected void removeProjectManipulatorService(ProjectManipulatorService projectManipulatorService) {
		if (getProjectManipulatorService().equals(projectManipulatorService)) {
			setProjectManipulatorService(null);
		}
	}

	protected void removeProjectRestrictionsService(ProjectRestrictionsService projRestrictionsService) {
		if (getProjectRestrictionsService().equals(projRestrictionsService)) {
			setProjectRestrictionsService(null);
		}
	}
}
