/*
 * Shows the project view for one project as a progress-reporting action. longProcess looks the
 * project up by id and activates the project perspective. It then fills the project grid, status
 * bar and toolbar from the project's configuration items and translation statistics. The grid,
 * status bar, toolbar and perspective collector states are then all tagged with one reserved state
 * id. The application context and translation statistics services are bound through the add and
 * remove methods and kept in synchronized fields, and the status bar step needs both to be bound.
 */
package org.brarimex.editor.project.edit;

import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.services.AppContextService;
import org.brarimex.editor.preferences.services.items.ProjectLayoutConfigurationItem;
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.configuration.ReferenceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ActionButtonProjectEnum;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.ProjectTab;
import org.brarimex.editor.wui.elements.ProjectToolbar;
import org.brarimex.editor.wui.elements.ProjectViewStatusBar;
import org.brarimex.editor.wui.elements.perspective.ProjectPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;

public class DisplayProjectViewAction extends AbstractProjectAction {

	/**
	 * Read and written only through the synchronized getter and setter, so every thread sees the
	 * latest binding.
	 */
	private AppContextService _appContextService;

	private TranslationStatisticsService _translationStatisticsService;

	@Override
	public Class<?> getParameterClass() {
		return DisplayProjectViewParameter.class;
	}

	private synchronized AppContextService getAppContextService() {
		return _appContextService;
	}

	private synchronized TranslationStatisticsService getTranslationStatisticsService() {
		return _translationStatisticsService;
	}

	/**
	 * Marks the files, TM, glossary, reports and reference-file content as needing refresh so the
	 * grid reloads for this project. The active tab changes only when a non-empty tab name is
	 * given; otherwise the current tab stays.
	 */
	private void prepareProjectGrid(MlProject mlProject, ProjectGrid projectGrid, String activeProjectTab) {
		projectGrid.setMlProject(mlProject);
		projectGrid.setProjectFilesRefreshNeeded(true);
		projectGrid.setProjectTmRefreshNeeded(true);
		projectGrid.setProjectGlossaryRefreshNeeded(true);
		projectGrid.setReportsRefreshNeeded(true);
		projectGrid.setReferencesFilesRefreshNeeded(true);
		if (StringUtils.isNotEmpty(activeProjectTab)) {
			projectGrid.setActiveProjectTab(ProjectTab.parse(activeProjectTab));
		}
	}

	private void prepareProjectToolbar(MlSharedDataConfigurationItem mlSharedItem,
			ReferenceFilesProjectConfigurationItem referenceFilesItem, ProjectToolbar projectToolbar) {
		// Buttons are reset first so that restrictions from a previously shown project do not
		// carry over; the rules below then only disable or hide.
		projectToolbar.resetProjectToolbarButtons();
		String instructions = referenceFilesItem.getInstructions();
		String backgroundInstructions = referenceFilesItem.getBackgroundInstructions();
		// The instructions button is disabled and hidden only when both texts are empty; either
		// text alone keeps it available.
		if (StringUtils.isEmpty(instructions) && StringUtils.isEmpty(backgroundInstructions)) {
			projectToolbar.setProjectToolbarButton(ActionButtonProjectEnum.SHOW_INSTRUCTIONS,
					new ActionButtonStates.ButtonDescriptor[] { ActionButtonStates.ENABLED_FALSE,
							ActionButtonStates.HIDDEN_TRUE });
		}
		// Import and save stay visible but are disabled when the project options do not allow
		// them.
		if (!mlSharedItem.getMlProjectOptions().isImportPackageAllowed()) {
			projectToolbar.setProjectToolbarButton(ActionButtonProjectEnum.IMPORT_PROJECT,
					new ActionButtonStates.ButtonDescriptor[] { ActionButtonStates.ENABLED_FALSE });
		}
		if (!mlSharedItem.getMlProjectOptions().isSaveProjectAllowed()) {
			projectToolbar.setProjectToolbarButton(ActionButtonProjectEnum.SAVE_PROJECT,
					new ActionButtonStates.ButtonDescriptor[] { ActionButtonStates.ENABLED_FALSE });
		}
		// The segment changes report button is hidden whenever the MT score is to be hidden.
		if (mlSharedItem.isHideMtScore()) {
			projectToolbar.setProjectToolbarButton(ActionButtonProjectEnum.SEGMENT_CHANGES_REPORT,
					new ActionButtonStates.ButtonDescriptor[] { ActionButtonStates.HIDDEN_TRUE });
		}
	}

	private void prepareProjectViewStatusBar(MlProject mlProject, ProjectLayoutConfigurationItem layoutItem,
			ProjectViewStatusBar projectViewStatusBar) {
		projectViewStatusBar.setSourceLocale(mlProject.getSourceLocale());
		projectViewStatusBar.setTargetLocales(mlProject.getTargetLocales());
		projectViewStatusBar.setFullLanguageRepresentationIncluded(layoutItem.isFullLanguageRepresentationInStatusBar());
		projectViewStatusBar.setShortLanguageRepresentationIncluded(layoutItem.isShortLanguageRepresentationInStatusBar());
		// Statistics are computed for the whole project each time the view is shown, and all four
		// word counts come from this one result.
		TranslationStatistics countTranslationStatistics = getTranslationStatisticsService().calculateTranslationStatistcs(mlProject);
		projectViewStatusBar.setTotalWordsCount(countTranslationStatistics.getTotalWordsCount());
		projectViewStatusBar.setTranslatedWordsCount(countTranslationStatistics.getTranslatedWordsCount());
		projectViewStatusBar.setReviewedWordsCount(countTranslationStatistics.getReviewedWordsCount());
		projectViewStatusBar.setSignedOffWordsCount(countTranslationStatistics.getSignedOffWordsCount());
		// Needs the app context service to be bound; after removeAppContextService the getter
		// returns null.
		projectViewStatusBar.setInstanceName(getAppContextService().getAppName());
		// The status bar state is recorded here and again, under the shared id, at the end of
		// longProcess.
		createState(projectViewStatusBar);
	}

	private synchronized void setAppContextService(AppContextService service) {
		_appContextService = service;
	}

	private synchronized void setTranslationStatisticsService(
			TranslationStatisticsService translationStatisticsService) {
		_translationStatisticsService = translationStatisticsService;
	}

	@Override
	protected void activate(Map<String, Object> serviceProperties) {
		// Checks the service properties against the refreshProjectView command id.
		validateCommandId("refreshProjectView", serviceProperties); //$NON-NLS-1$
	}

	protected void addAppContextService(AppContextService service) {
		setAppContextService(service);
	}

	protected void addTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
		setTranslationStatisticsService(translationStatisticsService);
	}

	@Override
	protected void checkParameter(AbstractProjectActionParameter projectParameter) throws ActionServiceException {

	}

	@Override
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		// The cast depends on getParameterClass returning DisplayProjectViewParameter.
		DisplayProjectViewParameter parameter = (DisplayProjectViewParameter) progressActionData.getActionParam();
		MlProject mlProject = getProjectManager().getMlProject(parameter.getMlProjectId());
		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
		notifyStart(progressActionData);
		WuiPerspectiveCollector perspectiveCollector = getWuiElementHolder()
				.getElement(WuiPerspectiveCollector.class);
		ProjectPerspective projectPerspective = perspectiveCollector
				.getPerspective(ProjectPerspective.class);
		// The project perspective is made active before any element is filled; progress reaches 1%
		// here and 50% once the grid is prepared.
		perspectiveCollector.setActivePerspective(projectPerspective);
		monitor.donePerc(1, Messages.getString("DisplayProjectViewAction.0")); //$NON-NLS-1$
		// All three configuration items are read up front; the reference-files and shared-data
		// items are used only by the toolbar step.
		ProjectLayoutConfigurationItem layoutItem = mlProject.getProjectConfigurationItem(ProjectLayoutConfigurationItem.class);
		ReferenceFilesProjectConfigurationItem referenceFilesItem = mlProject.getProjectConfigurationItem(ReferenceFilesProjectConfigurationItem.class);
		MlSharedDataConfigurationItem mlSharedItem = mlProject.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
		ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
		prepareProjectGrid(mlProject, projectGrid, parameter.getProjectTab());
		monitor.donePerc(50, Messages.getString("DisplayProjectViewAction.1")); //$NON-NLS-1$
		ProjectViewStatusBar projectViewStatusBar = getWuiElementHolder()
				.getElement(ProjectViewStatusBar.class);
		prepareProjectViewStatusBar(mlProject, layoutItem, projectViewStatusBar);
		ProjectToolbar projectToolbar = getWuiElementHolder().getElement(ProjectToolbar.class);
		prepareProjectToolbar(mlSharedItem, referenceFilesItem, projectToolbar);
		monitor.finished(Messages.getString("DisplayProjectViewAction.2")); //$NON-NLS-1$
		// A single reserved id is given to the grid, status bar, toolbar and perspective collector
		// states.
		long stateId = reserveId();
		createState(projectGrid, false, stateId);
		createState(projectViewStatusBar, false, stateId);
		createState(projectToolbar, false, stateId);
		// The perspective is marked available for switching only after the elements are prepared,
		// and the collector state is recorded afterwards so it includes this flag.
		perspectiveCollector.setPerspectiveAvailabilityForSwitch(projectPerspective, true);
		createState(perspectiveCollector, false, stateId);
		// The collector state is created twice with the same id, through two createState overloads
		// that take their arguments in a different order.
		createState(perspectiveCollector, stateId, true);
	}

	protected void removeAppContextService(AppContextService service) {
		// Clears the field only when the service being removed is the one currently held, so
		// removing an older instance leaves a newer binding in place.
		if (service.equals(getAppContextService())) {
			setAppContextService(null);
		}
	}

	protected void removeTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {
		// Same rule as for the app context service: a mismatched instance leaves the current
		// binding untouched.
		if (translationStatisticsService.equals(getTranslationStatisticsService())) {
			setTranslationStatisticsService(null);
		}
	}

}
