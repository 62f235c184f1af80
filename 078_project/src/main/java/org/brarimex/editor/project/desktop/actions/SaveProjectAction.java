/*
 * Saves an opened MlProject under a new name and file path as a long-running action that reports
 * progress. checkParameter validates the four request fields. longProcess then loads the project
 * and refuses the save when the project's shared options forbid it. Otherwise it builds a
 * temporary project description with one entry per target locale and hands it, together with the
 * target file, to the project manipulator service. On success it closes the dialog, retitles the
 * window and refreshes the toolbar; the project grid and home grid are refreshed afterwards
 * whether the update succeeded or failed.
 */
package org.brarimex.editor.project.desktop.actions;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.WindowManagerServicesHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.services.FilterData;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.edit.PopulationData;
import org.brarimex.editor.project.services.edit.ProjectManipulatorException;
import org.brarimex.editor.project.services.edit.ProjectManipulatorService;
import org.brarimex.editor.project.services.edit.TempBlProjectData;
import org.brarimex.editor.project.services.edit.TempMlProjectData;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ActionButtonProjectEnum;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.HomeGrid;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.ProjectToolbar;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveProjectAction extends AbstractProjectAction {

    private static final Logger LOG = LoggerFactory
            .getLogger(SaveProjectAction.class);

    /**
     * Only logged and never shown to the user, who sees SAVE_NOT_ALLOWED_VIEWABLE instead.
     */
    private static final String NOT_AVAILABLE_FOR_NON_QUICK_PROJECT = "Save action isn't available for project that isn't QuickProject.";

    /**
     * Internal messages thrown by checkParameter, one for each request field that fails the
     * emptiness check.
     */
    protected static final String PARAMETER_DIALOG_ID_INVALID = "Parameter dialogId is null or empty.";

    protected static final String PARAMETER_ML_PROJECT_ID_INVALID = "Parameter mlProjectId is null or empty.";

    protected static final String PARAMETER_PROJECT_NAME_INVALID = "Parameter projectName is null or empty.";

    protected static final String PARAMETER_PROJECT_PATH_INVALID = "Parameter projectPath is null or empty.";

    /**
     * Localized text looked up from the Messages bundle and shown in the error dialog when the
     * manipulator service throws.
     */
    protected static final String SAVE_FAIL_VIEWABLE = Messages
            .getString("SaveProjectAction.1");

    /**
     * Used as a String.format pattern, with the project name as its single argument.
     */
    protected static final String SAVE_NOT_ALLOWED_VIEWABLE = Messages
            .getString("SaveProjectAction.0");

    /**
     * Written only through the synchronized setter and read through the synchronized getter, so
     * the long process sees the latest value set by the add and remove hooks.
     */
    private ProjectManipulatorService _projectManipulatorService;

    private WindowManagerServicesHolder _windowManagerServicesHolder;

    public Class<?> getParameterClass() {
        return SaveProjectParameter.class;
    }

    /**
     * Called before the try block in longProcess, so a refused save propagates without reaching
     * the grid refresh in its finally block. It reads the same isSaveProjectAllowed option that
     * updateProjectToolbar uses to disable the save button.
     */
    private void checkIsSaveProjectAllowed(final MlProject mlProject) {
        final MlSharedDataConfigurationItem mlSharedData = mlProject
                .getProjectConfigurationItem(MlSharedDataConfigurationItem.class);

        if (!mlSharedData.getMlProjectOptions().isSaveProjectAllowed()) {
            LOG.error(NOT_AVAILABLE_FOR_NON_QUICK_PROJECT);

            throw new ActionServiceException(String.format(
                    SAVE_NOT_ALLOWED_VIEWABLE, mlProject.getProjectName()),
                    true);
        }
    }

    /**
     * Closes the dialog named by the request's dialog id; a null id skips the close.
     */
    private void closeLoadSaveProjectDialog(final SaveProjectParameter param) {
        if (param.getDialogId() != null) {
            final WuiDialog saveProjectDialog = getWuiElementHolder()
                    .getElement(WuiDialog.class);
            atomicCloseDialog(saveProjectDialog, param.getDialogId());
        }
    }

    /**
     * Synchronized together with the matching setter, so a value set on another thread is visible
     * here.
     */
    private synchronized ProjectManipulatorService getProjectManipulatorService() {
        return _projectManipulatorService;
    }

    private synchronized WindowManagerServicesHolder getWindowManagerServicesHolder() {
        return _windowManagerServicesHolder;
    }

    /**
     * Builds the target description from the new name, the project's source locale and one
     * TempBlProjectData per target locale, in list order. For example, targets [de, fr] give two
     * entries and an empty list gives none.
     */
    private TempMlProjectData initializeMlProjectData(
            final String projectName,
            final Locale sourceLocale,
            final List<Locale> targetLocales) {

        final TempMlProjectData mlProjectData = new TempMlProjectData();

        mlProjectData.setProjectName(projectName);

        mlProjectData.setSourceLanguage(sourceLocale);

        for (final Locale targetLocale : targetLocales) {
            mlProjectData.addBlProject(new TempBlProjectData(targetLocale));
        }

        return mlProjectData;
    }

    /**
     * Packs the target file and project data for the manipulator. No files are matched to filter
     * data, and analysis, pretranslation and primary MT on no-match segments are all passed as
     * false.
     */
    private PopulationData preparePopulationData(
            final TempMlProjectData mlProjectData,
            final SaveProjectParameter param,
            final ProcessMonitor monitor) {

        final Map<FileNameString, FilterData> filesMatchedToFilterData = Collections
                .emptyMap();

        // The request's path string becomes the project file; checkParameter has already rejected
        // an empty path.
        final File projectFile = new File(param.getProjectPath());

        final List<TempBlProjectData> temporaryBlProjectsData = mlProjectData
                .getBlProjectList();

        final boolean analyze = false;

        final boolean pretranslate = false;

        final boolean primaryMtOnNoMatchSegment = false;

        return new PopulationData(
                projectFile,
                mlProjectData,
                temporaryBlProjectsData,
                analyze,
                pretranslate,
                primaryMtOnNoMatchSegment,
                filesMatchedToFilterData,
                monitor);
    }

    private synchronized void setProjectManipulatorService(
            final ProjectManipulatorService projectManipulatorService) {
        _projectManipulatorService = projectManipulatorService;
    }

    private synchronized void setWindowManagerServicesHolder(
            final WindowManagerServicesHolder windowManagerServicesHolder) {
        _windowManagerServicesHolder = windowManagerServicesHolder;
    }

    /**
     * Rebuilds the home grid from all projects regardless of validity and marks the opened one;
     * with no opened project the marker is set to null.
     */
    private void updateHomeGrid() {
        final HomeGrid homeGrid = getWuiElementHolder()
                .getElement(HomeGrid.class);
        final MlProject openedProject = getProjectManager().getOpenedMlProject();
        homeGrid.setOpenedMlProjectId(openedProject == null ? null : openedProject.getProjectId());
        homeGrid.updateGrid(getProjectManager().getMlProjects(MlProjectsValidity.ALL));
        createState(homeGrid);
    }

    /**
     * Enables or disables the structure-related grid actions according to the project's
     * use-project-location option, then records the grid state.
     */
    private void updateProjectGrid(final MlProject mlProject) {

        final ProjectGrid projectGrid = getWuiElementHolder().getElement(
                ProjectGrid.class);

        final MlSharedDataConfigurationItem mlSharedItem =
                mlProject
                        .getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
        projectGrid.setAllowedActionsRelatedToProjectStructure(mlSharedItem
                .getMlProjectOptions().isUseProjectLocationAllowed());

        createState(projectGrid);
    }

    /**
     * Resets the toolbar buttons first so that restrictions from an earlier project do not carry
     * over. It then disables import and save, and hides the segment changes report, each according
     * to the project's shared options.
     */
    private void updateProjectToolbar(final MlProject mlProject) {

        final ProjectToolbar projectToolbar = getWuiElementHolder()
                .getElement(ProjectToolbar.class);

        final MlSharedDataConfigurationItem mlSharedItem =
                mlProject
                        .getProjectConfigurationItem(MlSharedDataConfigurationItem.class);

        projectToolbar.resetProjectToolbarButtons();

        if (!mlSharedItem.getMlProjectOptions().isImportPackageAllowed()) {
            projectToolbar.setProjectToolbarButton(
                    ActionButtonProjectEnum.IMPORT_PROJECT,
                    ActionButtonStates.ENABLED_FALSE);
        }
        if (!mlSharedItem.getMlProjectOptions().isSaveProjectAllowed()) {
            projectToolbar.setProjectToolbarButton(
                    ActionButtonProjectEnum.SAVE_PROJECT,
                    ActionButtonStates.ENABLED_FALSE);
        }
        if (mlSharedItem.isHideMtScore()) {
            projectToolbar.setProjectToolbarButton(
                    ActionButtonProjectEnum.SEGMENT_CHANGES_REPORT,
                    ActionButtonStates.HIDDEN_TRUE);
        }

        createState(projectToolbar);
    }

    /**
     * Does nothing when no window manager service is present.
     */
    private void updateWindowTitle(final String projectName) {

        getWindowManagerServicesHolder().getOptionalService()
                .ifPresent(wm -> wm.updateTitle(projectName));
    }

    /**
     * Hook that sets the manipulator service; removeProjectManipulatorService is its counterpart.
     */
    protected void addProjectManipulatorService(
            final ProjectManipulatorService projectManipulatorService) {
        setProjectManipulatorService(projectManipulatorService);
    }

    protected void addWindowManagerServicesHolder(
            final WindowManagerServicesHolder windowManagerServicesHolder) {
        setWindowManagerServicesHolder(windowManagerServicesHolder);
    }

    /**
     * Checks mlProjectId, projectName, projectPath and dialogId in that order and throws for the
     * first one that StringUtils.isEmpty reports empty. A request missing both name and path
     * therefore reports only the name.
     */
    protected void checkParameter(final AbstractProjectActionParameter parameter)
            throws ActionServiceException {

        // Throws ClassCastException for any other parameter type.
        SaveProjectParameter param = (SaveProjectParameter) parameter;

        String parameterValue = param.getMlProjectId();
        if (StringUtils.isEmpty(parameterValue)) {
            throw new ActionServiceException(PARAMETER_ML_PROJECT_ID_INVALID);
        }

        parameterValue = param.getProjectName();
        if (StringUtils.isEmpty(parameterValue)) {
            throw new ActionServiceException(PARAMETER_PROJECT_NAME_INVALID);
        }

        parameterValue = param.getProjectPath();
        if (StringUtils.isEmpty(parameterValue)) {
            throw new ActionServiceException(PARAMETER_PROJECT_PATH_INVALID);
        }

        parameterValue = param.getDialogId();
        if (StringUtils.isEmpty(parameterValue)) {
            throw new ActionServiceException(PARAMETER_DIALOG_ID_INVALID);
        }
    }

    /**
     * The permission check sits outside the try, so a refusal skips the grid refresh. Once inside
     * the try, the project and home grids are refreshed even if the update throws.
     */
    protected void longProcess(final ProgressActionData progressActionData)
            throws ActionServiceException {

        final SaveProjectParameter param = (SaveProjectParameter) progressActionData
                .getActionParam();

        final MlProject mlProject = provideMlProject(param.getMlProjectId());

        checkIsSaveProjectAllowed(mlProject);

        try {
            notifyStart(progressActionData);

            // The same monitor goes both into the population data and into the update call.
            final ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

            final TempMlProjectData mlProjectData = initializeMlProjectData(
                    param.getProjectName(),
                    mlProject.getSourceLocale(),
                    mlProject.getTargetLocales());

            final PopulationData populateData = preparePopulationData(mlProjectData, param, monitor);

            try {
                // Writes the project to the new location under STANDARD options. The steps after
                // it run only when it returns normally.
                getProjectManipulatorService().updateMlProject(
                        param.getMlProjectId(),
                        populateData,
                        MlProjectOptionsType.STANDARD,
                        monitor);

                monitor.finished();

                // Because these steps follow the update, a failed save leaves the dialog open and
                // the window title unchanged.
                closeLoadSaveProjectDialog(param);

                updateWindowTitle(param.getProjectName());

                updateProjectToolbar(mlProject);
            } catch (final ProjectManipulatorException e) {
                LOG.error(e.getMessage(), e);
                displaySimpleMessage(
                        progressActionData,
                        WuiMessageDialogParam.DialogType.ERROR,
                        WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                        SAVE_FAIL_VIEWABLE);
            }
        } finally {
            // Runs after both success and failure inside the try, so the grid reflects the
            // project's current options either way.
            updateProjectGrid(mlProject);
            updateHomeGrid();
        }
    }

    /**
     * Clears the field only when the departing service equals the one currently held, so removing
     * an older instance keeps a newer one in place.
     */
    protected void removeProjectManipulatorService(
            final ProjectManipulatorService projectManipulatorService) {

        if (projectManipulatorService.equals(getProjectManipulatorService())) {
            setProjectManipulatorService(null);
        }
    }

    /**
     * Same equality guard as removeProjectManipulatorService, applied to the window manager
     * holder.
     */
    protected void removeWindowManagerServicesHolder(
            final WindowManagerServicesHolder windowManagerServicesHolder) {

        if (windowManagerServicesHolder
                .equals(getWindowManagerServicesHolder())) {
            setWindowManagerServicesHolder(null);
        }
    }

}
