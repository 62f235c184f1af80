/*
 * Opens a multi-language project from the home view as a long-running action that reports
 * progress. longProcess looks up the project by id. If the project location must be used and is
 * missing on disk, it shows an error dialog. Otherwise it checks restrictions for each BlProject
 * and opens the project only when no project is open yet. It then either fills the project view
 * elements or, when a different project is open, hands the work to a sequencer. Services arrive
 * through add/remove pairs that go through synchronized setters and getters. Widget changes are
 * published with createState, and the project view elements share one reserved state id.
 */
package org.brarimex.editor.project.home;

import java.io.File;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistRestrictionsService;
import org.brarimex.editor.browserwindow.services.WindowManagerServicesHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryRestrictionsService;
import org.brarimex.editor.preferences.services.items.ProjectLayoutConfigurationItem;
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.manager.services.ProjectManagerServiceException;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectRestrictionsService;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.configuration.ReferenceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.infobuilder.ProjectInfoBuilderService;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.project.services.validation.ProjectResourceValidator;
import org.brarimex.editor.project.services.validation.ProjectResourceValidatorConfiguration;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmRestrictionsService;
import org.brarimex.editor.tm.services.TmService;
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
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Relies on the base action for the project manager, the element holder, the monitors and state
 * publishing; this class supplies only the open-project steps.
 */
public class HomeOpenProjectAction extends AbstractProjectAction {

	/**
	 * Progress texts for each stage of opening, read once from the message bundle when the class
	 * loads.
	 */
	private static final String CALCULATING_TRANS_STAT_MONITOR_VIEWABLE = Messages.getString("HomeOpenProjectAction.1"); //$NON-NLS-1$

	private static final String LOADING_PROJECT_MONITOR_VIEWABLE = Messages.getString("HomeOpenProjectAction.3"); //$NON-NLS-1$

	private static final Logger LOG = LoggerFactory.getLogger(HomeOpenProjectAction.class);

	/**
	 * Error dialog text used when the project directory required by the project options is not on
	 * disk.
	 */
	protected static final String PROJECT_NOT_FOUND_VIEWABLE = Messages.getString("HomeOpenProjectAction.6"); //$NON-NLS-1$

	private static final String PROJECT_VIEW_READY_MONITOR_VIEWABLE = Messages.getString("HomeOpenProjectAction.2"); //$NON-NLS-1$

	private static final String READING_FILES_MONITOR_VIEWABLE = Messages.getString("HomeOpenProjectAction.0"); //$NON-NLS-1$

	/**
	 * Injected service references stay null until the matching add method runs and are reset to
	 * null by the matching remove method.
	 */
	private BlacklistRestrictionsService _blacklistRestrictionsService;

	private GlossaryRestrictionsService _glossaryRestrictionsService;

	private OpenedXliffRegistryService _openedXliffRegistry;

	private ProjectInfoBuilderService _projectInfoBuilderService;

	private ProjectResourceValidator _projectResourceValidator;

	private ProjectRestrictionsService _projectRestrictionsService;

	private TmRestrictionsService _tmRestrictionsService;

	private TmService _tmService;

	private TranslationStatisticsService _translationStatisticsService;

	private WindowManagerServicesHolder _windowManagerServicesHolder;

	@Override
	public Class<?> getParameterClass() {
		return HomeOpenProjectActionParameter.class;
	}

	/**
	 * Turns on all four checks (reference files, XLIFFs, source files, TMs) for one BlProject. The
	 * validator gets half of what the monitor has left: with 80 percent remaining it receives a
	 * sub-monitor of 40.
	 */
	private void checkProjectResourcesValidity(ProcessMonitor monitor, BlProject blProject) {
		ProjectResourceValidatorConfiguration conf = new ProjectResourceValidatorConfiguration();
		conf.setCheckReferenceFiles(true);
		conf.setCheckXliffs(true);
		conf.setCheckSourceFiles(true);
		conf.setCheckTms(true);

		// The method is called once per BlProject on the same monitor, so each call halves
		// whatever remains after earlier work, and later BlProjects get smaller shares.
		getProjectResourceValidator().checkProjectResources(blProject, conf, monitor.getSubMonitor(monitor.getRemainingPercentage() / 2.0));
	}

	/**
	 * Throws before anything is opened if a multi-language project is not allowed. Otherwise it
	 * validates each BlProject's resources and then removes restricted TMs, glossaries and
	 * blacklists from that BlProject's configuration items. The changes are made in place.
	 */
	private void checkRestrictions(MlProject mlProject, ProcessMonitor monitor) {
		// The restrictions service writes its refusal text into this holder, and that text becomes
		// the exception message.
		ObjectHolder<String> errorMessage = new ObjectHolder<String>();
		// check if multilanguage operations are restricted
		if (mlProject.getBlProjects().size() > 1 && !getProjectRestrictionsService().canOpenMultiLanguageProject(errorMessage)) {
			throw new ActionServiceException(errorMessage.getObject(), true);
		}

		for (BlProject blProject : mlProject.getBlProjects()) {
			checkProjectResourcesValidity(monitor, blProject);

			// check restrictions for project tms.
			TmProjectConfigurationItem tmItem = blProject.getProjectConfigurationItem(TmProjectConfigurationItem.class);

			// TM options belong to the multi-language project, so the same item is passed on every
			// iteration.
			TmOptionsConfigurationItem tmOptionsItem = mlProject.getProjectConfigurationItem(TmOptionsConfigurationItem.class);

			// Gets the local TM size calculator so the decision can depend on TM size, and gets
			// the monitor so the check can report progress.
			getTmRestrictionsService().deselectRestrictedTms(tmItem, getTmService().getLocalTmSizeCalculator(), monitor, tmOptionsItem);

			// check restrictions for project glossaries.
			GlossaryProjectConfigurationItem glossaryItem = blProject.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

			getGlossaryRestrictionsService().deselectRestrictedGlossaries(glossaryItem);

			// check restrictions for project blacklist.
			BlacklistProjectConfigurationItem blacklistItem = blProject.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);

			getBlacklistRestrictionsService().deselectRestrictedBlacklists(blacklistItem);
		}
	}

	/**
	 * Getters and setters synchronize on the same instance, so a reference swapped by a service
	 * add or remove is seen by the thread running the action.
	 */
	private synchronized BlacklistRestrictionsService getBlacklistRestrictionsService() {
		return _blacklistRestrictionsService;
	}

	private synchronized GlossaryRestrictionsService getGlossaryRestrictionsService() {
		return _glossaryRestrictionsService;
	}

	private synchronized OpenedXliffRegistryService getOpenedXliffRegistry() {
		return _openedXliffRegistry;
	}

	private synchronized ProjectInfoBuilderService getProjectInfoBuilderService() {
		return _projectInfoBuilderService;
	}

	private synchronized ProjectResourceValidator getProjectResourceValidator() {
		return _projectResourceValidator;
	}

	private synchronized ProjectRestrictionsService getProjectRestrictionsService() {
		return _projectRestrictionsService;
	}

	private synchronized TmRestrictionsService getTmRestrictionsService() {
		return _tmRestrictionsService;
	}

	private synchronized TmService getTmService() {
		return _tmService;
	}

	private synchronized TranslationStatisticsService getTranslationStatisticsService() {
		return _translationStatisticsService;
	}

	private synchronized WindowManagerServicesHolder getWindowManagerServicesHolder() {
		return _windowManagerServicesHolder;
	}

	/**
	 * Only tests that something exists at the path; a plain file with that name also returns true.
	 */
	private boolean mlProjectExistisOnDisc(String path) {
		File mlProjectDir = new File(path);
		return mlProjectDir.exists();
	}

	/**
	 * Opens the project through the project manager with a sub-monitor of 20 and then reports 50.
	 * Open failures are rethrown as ActionServiceException, so the 50 is reached only after a
	 * successful open.
	 */
	private void openProject(HomeOpenProjectActionParameter param, ProjectManagerService projectManager, MlProject mlProject, ProcessMonitor monitor) {
		try {
			monitor.donePerc(1, LOADING_PROJECT_MONITOR_VIEWABLE);
			projectManager.openMlProject(param.getMlProjectId(), monitor.getSubMonitor(20.0));
			// Building the project info text is skipped when INFO logging is off.
			if (LOG.isInfoEnabled()) {
				String projectInfo = getProjectInfoBuilderService().getBasicProjectInfo(mlProject);
				LOG.info(projectInfo);
			}
		} catch (ProjectManagerServiceException e) {
			throw new ActionServiceException(e);
		}
		monitor.donePerc(50);
	}

	/**
	 * Marks the project as the opened one on the home grid and publishes that grid's state on its
	 * own, outside the group of states created for the project view.
	 */
	private void prepareHomeGrid(MlProject mlProject) {
		HomeGrid homeGrid = getWuiElementHolder().getElement(HomeGrid.class);
		homeGrid.setOpenedMlProjectId(mlProject.getProjectId());
		createState(homeGrid);
	}

	/**
	 * Makes the project perspective active and also enables switching to it later.
	 */
	private void preparePerspectiveCollector(WuiPerspectiveCollector perspectiveCollector) {
		ProjectPerspective projectPerspective = perspectiveCollector.getPerspective(ProjectPerspective.class);
		perspectiveCollector.setActivePerspective(projectPerspective);
		perspectiveCollector.setPerspectiveAvailabilityForSwitch(projectPerspective, true);
	}

	/**
	 * Binds the grid to the project and flags all five of its areas for reload, so nothing shown
	 * comes from an earlier project.
	 */
	private void prepareProjectGrid(MlProject mlProject, ProjectGrid projectGrid) {
		projectGrid.setMlProject(mlProject);
		projectGrid.setProjectFilesRefreshNeeded(true);
		projectGrid.setProjectTmRefreshNeeded(true);
		projectGrid.setProjectGlossaryRefreshNeeded(true);
		projectGrid.setReportsRefreshNeeded(true);
		projectGrid.setReferencesFilesRefreshNeeded(true);

		MlSharedDataConfigurationItem mlSharedItem = mlProject.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
		// Actions that change the project structure are enabled only when the project options
		// allow using the project location.
		projectGrid.setAllowedActionsRelatedToProjectStructure(mlSharedItem.getMlProjectOptions().isUseProjectLocationAllowed());
	}

	/**
	 * Resets the buttons first, so restrictions applied for a previously opened project do not
	 * carry over, and then applies this project's restrictions.
	 */
	private void prepareProjectToolbar(MlProject mlProject, ProjectToolbar projectToolbar) {
		ReferenceFilesProjectConfigurationItem referenceFilesItem = mlProject.getProjectConfigurationItem(ReferenceFilesProjectConfigurationItem.class);
		MlSharedDataConfigurationItem mlSharedItem = mlProject.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);

		projectToolbar.resetProjectToolbarButtons();
		// The instructions button is disabled and hidden only when both the instructions and the
		// background instructions are empty; one non-empty text keeps it visible.
		if (StringUtils.isEmpty(referenceFilesItem.getInstructions()) && StringUtils.isEmpty(referenceFilesItem.getBackgroundInstructions())) {
			projectToolbar.setProjectToolbarButton(ActionButtonProjectEnum.SHOW_INSTRUCTIONS,
					new ActionButtonStates.ButtonDescriptor[] { ActionButtonStates.ENABLED_FALSE, ActionButtonStates.HIDDEN_TRUE });
		}

		if (!mlSharedItem.getMlProjectOptions().isImportPackageAllowed()) {
			projectToolbar.setProjectToolbarButton(ActionButtonProjectEnum.IMPORT_PROJECT,
					new ActionButtonStates.ButtonDescriptor[] { ActionButtonStates.ENABLED_FALSE });
		}

		if (!mlSharedItem.getMlProjectOptions().isSaveProjectAllowed()) {
			projectToolbar.setProjectToolbarButton(ActionButtonProjectEnum.SAVE_PROJECT,
					new ActionButtonStates.ButtonDescriptor[] { ActionButtonStates.ENABLED_FALSE });
		}

		// When the MT score is to be hidden, the segment changes report button is hidden but not
		// disabled.
		if (mlSharedItem.isHideMtScore()) {
			projectToolbar.setProjectToolbarButton(ActionButtonProjectEnum.SEGMENT_CHANGES_REPORT,
					new ActionButtonStates.ButtonDescriptor[] { ActionButtonStates.HIDDEN_TRUE });
		}
	}

	/**
	 * Fills the perspective, grid, status bar and toolbar in that order, reporting progress before
	 * the grid and before the statistics. It marks the monitor finished and then publishes all
	 * four elements under one reserved state id so they go out as a group.
	 */
	private void prepareProjectViewData(MlProject mlProject, ProcessMonitor monitor) {
		WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder().getElement(WuiPerspectiveCollector.class);
		preparePerspectiveCollector(perspectiveCollector);

		monitor.donePerc(1, READING_FILES_MONITOR_VIEWABLE);
		ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
		prepareProjectGrid(mlProject, projectGrid);

		monitor.donePerc(50, CALCULATING_TRANS_STAT_MONITOR_VIEWABLE);
		ProjectViewStatusBar projectViewStatusBar = getWuiElementHolder().getElement(ProjectViewStatusBar.class);
		prepareProjectViewStatusBar(mlProject, projectViewStatusBar);

		ProjectToolbar projectToolbar = getWuiElementHolder().getElement(ProjectToolbar.class);
		prepareProjectToolbar(mlProject, projectToolbar);

		monitor.finished(PROJECT_VIEW_READY_MONITOR_VIEWABLE);
		long stateId = reserveId();
		// These calls reuse stateId and pass false; the perspective collector is published a
		// second time through the overload that takes the id first and true.
		createState(projectGrid, false, stateId);
		createState(projectViewStatusBar, false, stateId);
		createState(projectToolbar, false, stateId);
		createState(perspectiveCollector, false, stateId);
		createState(perspectiveCollector, stateId, true);
	}

	/**
	 * Copies the locales and the language display flags from the layout item. It then computes
	 * word statistics over the whole multi-language project and publishes the status bar state at
	 * once, before prepareProjectViewData publishes it again under the shared id.
	 */
	private void prepareProjectViewStatusBar(MlProject mlProject, ProjectViewStatusBar projectViewStatusBar) {
		ProjectLayoutConfigurationItem layoutItem = mlProject.getProjectConfigurationItem(ProjectLayoutConfigurationItem.class);
		projectViewStatusBar.setSourceLocale(mlProject.getSourceLocale());
		projectViewStatusBar.setTargetLocales(mlProject.getTargetLocales());
		projectViewStatusBar.setFullLanguageRepresentationIncluded(layoutItem.isFullLanguageRepresentationInStatusBar());
		projectViewStatusBar.setShortLanguageRepresentationIncluded(layoutItem.isShortLanguageRepresentationInStatusBar());

		TranslationStatistics countTranslationStatistics = getTranslationStatisticsService().calculateTranslationStatistcs(mlProject);
		projectViewStatusBar.setTotalWordsCount(countTranslationStatistics.getTotalWordsCount());
		projectViewStatusBar.setTranslatedWordsCount(countTranslationStatistics.getTranslatedWordsCount());
		projectViewStatusBar.setReviewedWordsCount(countTranslationStatistics.getReviewedWordsCount());
		projectViewStatusBar.setSignedOffWordsCount(countTranslationStatistics.getSignedOffWordsCount());

		createState(projectViewStatusBar);
	}

	private synchronized void setBlacklistRestrictionsService(BlacklistRestrictionsService blacklistRestrictionsService) {
		_blacklistRestrictionsService = blacklistRestrictionsService;
	}

	private synchronized void setGlossaryRestrictionsService(GlossaryRestrictionsService glossaryRestrictionsService) {
		_glossaryRestrictionsService = glossaryRestrictionsService;
	}

	private synchronized void setOpenedXliffRegistry(OpenedXliffRegistryService openedXliffRegistry) {
		_openedXliffRegistry = openedXliffRegistry;
	}

	private synchronized void setProjectInfoBuilderService(ProjectInfoBuilderService service) {
		_projectInfoBuilderService = service;
	}

	private synchronized void setProjectResourceValidator(ProjectResourceValidator projectResourceValidator) {
		_projectResourceValidator = projectResourceValidator;
	}

	private synchronized void setProjectRestrictionsService(ProjectRestrictionsService projectRestrictionsService) {
		_projectRestrictionsService = projectRestrictionsService;
	}

	private synchronized void setTmRestrictionsService(TmRestrictionsService tmRestrictionsService) {
		_tmRestrictionsService = tmRestrictionsService;
	}

	private synchronized void setTmService(TmService tmService) {
		_tmService = tmService;
	}

	private synchronized void setTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
		_translationStatisticsService = translationStatisticsService;
	}

	private synchronized void setWindowManagerServicesHolder(WindowManagerServicesHolder windowManager) {
		_windowManagerServicesHolder = windowManager;
	}

	/**
	 * The window manager service is optional; when it is absent the title is left unchanged.
	 */
	private void updateWindowTitle(String windowTitle) {
		getWindowManagerServicesHolder().getOptionalService().ifPresent(wm -> wm.updateTitle(windowTitle));
	}

	/**
	 * Accepts activation only for the homeOpenProject command id and stores it; getCommandId later
	 * passes it to the sequencer.
	 */
	protected void activate(Map<String, Object> map) {
		validateCommandId("homeOpenProject", map); //$NON-NLS-1$
		saveCommandId(map);
	}

	/**
	 * Each add method replaces any reference held before.
	 */
	protected void addBlacklistRestrictionsService(BlacklistRestrictionsService service) {
		setBlacklistRestrictionsService(service);
	}

	protected void addGlossaryRestrictionsService(GlossaryRestrictionsService service) {
		setGlossaryRestrictionsService(service);
	}

	protected void addOpenedXliffRegistryService(OpenedXliffRegistryService service) {
		setOpenedXliffRegistry(service);
	}

	protected void addProjectInfoBuilderService(ProjectInfoBuilderService service) {
		setProjectInfoBuilderService(service);
	}

	protected void addProjectResourceValidator(ProjectResourceValidator service) {
		setProjectResourceValidator(service);
	}

	protected void addProjectRestrictionsService(ProjectRestrictionsService service) {
		setProjectRestrictionsService(service);
	}

	protected void addTmRestrictionsService(TmRestrictionsService service) {
		setTmRestrictionsService(service);
	}

	protected void addTmService(TmService service) {
		setTmService(service);
	}

	protected void addTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
		setTranslationStatisticsService(translationStatisticsService);
	}

	protected void addWindowManagerServicesHolder(WindowManagerServicesHolder service) {
		setWindowManagerServicesHolder(service);
	}

	@Override
	protected void checkParameter(AbstractProjectActionParameter parameter) throws ActionServiceException {
		String mlProjectId = parameter.getMlProjectId();
		if (StringUtils.isEmpty(mlProjectId)) {
			throw new ActionServiceException("bad mlProjectId parameter", false); //$NON-NLS-1$
		}

		MlProject mlProject = getProjectManager().getMlProject(mlProjectId);

		if (mlProject == null) {
			throw new ActionServiceException("bad mlProjectId parameter", false); //$NON-NLS-1$
		}
	}

	@Override
	protected boolean isEnableMlProjectCheck() {
		return false;
	}

	/**
	 * Trace with project A open and B requested: openedMlProject is A, so nothing is opened,
	 * isOpened(B) is false, and the sequencer takes over. Requesting A again instead skips the
	 * open, finds A opened, and rebuilds the view.
	 */
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		HomeOpenProjectActionParameter param = (HomeOpenProjectActionParameter) progressActionData.getActionParam();

		ProjectManagerService projectManager = getProjectManager();
		MlProject mlProject = projectManager.getMlProject(param.getMlProjectId());
		MlSharedDataConfigurationItem mlSharedDataConfigurationItem = mlProject.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);

		// Disk presence is checked only when the project location is used; otherwise a missing
		// directory does not stop opening. On this path the dialog is shown and no monitor or
		// start notice is created.
		if (mlSharedDataConfigurationItem.getMlProjectOptions().isUseProjectLocationAllowed() && !mlProjectExistisOnDisc(mlProject.getLocation())) {
			displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR, WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, PROJECT_NOT_FOUND_VIEWABLE);
		} else {
			ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
			notifyStart(progressActionData);

			// Restrictions run before the open, so a refused multi-language project or a failed
			// check leaves the current state untouched.
			checkRestrictions(mlProject, monitor);

			MlProject openedMlProject = projectManager.getOpenedMlProject();
			if (openedMlProject == null) {
				// Opening happens only when no project is open at all; an open project, even
				// another one, is never closed here.
				openProject(param, projectManager, mlProject, monitor.getSubMonitor());
			}

			// True both when the project was just opened and when it was already the open one.
			if (projectManager.isOpened(mlProject.getProjectId())) {
				prepareHomeGrid(mlProject);
				prepareProjectViewData(mlProject, monitor.getSubMonitor());
				updateWindowTitle(mlProject.getProjectName());
			} else {
				// another project is open, so it is handled by a sequence of actions
				prepareSequence(progressActionData, new HomeOpenProjectSequencer(getCommandId(), param, openedMlProject));
			}

			// Closes the outer monitor on both branches, including when the work was passed to the
			// sequencer.
			monitor.finished();
		}
	}

	/**
	 * Each remove method clears its reference only when the argument equals the one held, so
	 * removing an old instance does not drop a newer one. The argument's equals is called, so it
	 * must not be null.
	 */
	protected void removeBlacklistRestrictionsService(BlacklistRestrictionsService service) {
		if (service.equals(getBlacklistRestrictionsService())) {
			setBlacklistRestrictionsService(null);
		}
	}

	protected void removeGlossaryRestrictionsService(GlossaryRestrictionsService service) {
		if (service.equals(getGlossaryRestrictionsService())) {
			setGlossaryRestrictionsService(null);
		}
	}

	protected void removeOpenedXliffRegistryService(OpenedXliffRegistryService service) {
		if (service.equals(getOpenedXliffRegistry())) {
			setOpenedXliffRegistry(null);
		}
	}

	protected void removeProjectInfoBuilderService(ProjectInfoBuilderService service) {
		if (service.equals(getProjectInfoBuilderService())) {
			setProjectInfoBuilderService(null);
		}
	}

	protected void removeProjectResourceValidator(ProjectResourceValidator service) {
		if (service.equals(getProjectResourceValidator())) {
			setProjectResourceValidator(null);
		}
	}

	protected void removeProjectRestrictionsService(ProjectRestrictionsService service) {
		if (service.equals(getProjectRestrictionsService())) {
			setProjectRestrictionsService(null);
		}
	}

	protected void removeTmRestrictionsService(TmRestrictionsService service) {
		if (service.equals(getTmRestrictionsService())) {
			setTmRestrictionsService(null);
		}
	}

	protected void removeTmService(TmService service) {
		// Here the comparison starts from the held reference after a null check, so nothing is
		// cleared when no TmService is held.
		if (getTmService() != null && getTmService().equals(service)) {
			setTmService(null);
		}
	}

	protected void removeTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
		if (translationStatisticsService.equals(getTranslationStatisticsService())) {
			setTranslationStatisticsService(null);
		}
	}

	protected void removeWindowManagerServicesHolder(WindowManagerServicesHolder service) {
		if (service.equals(getWindowManagerServicesHolder())) {
			setWindowManagerServicesHolder(null);
		}
	}

}
