/*
 * Prepares and opens the project transcheck dialog for a project chosen by id. internalHandle
 * first validates the parameters and looks up the project through the project manager held in the
 * global context. It then fills a map with file, glossary and blacklist grid data from the
 * converter service. When the application options allow it, the map also gets a suggested report
 * name and directory. That map is pushed into the dialog through openDialog, while the returned
 * view model stays empty. Both services are bound and unbound through the add and remove methods,
 * and their fields are read and written only under the instance lock.
 */
package org.brarimex.editor.project.file;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.layout.services.ApplicationOptionsService;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.services.ui.converter.ProjectUIConverterService;

public class LoadTranscheckProjectDialogDataController extends AbstractWuiController {

    /**
     * The id is formatted into the message, so the error names the id that failed to resolve.
     */
    private static final String ML_PROJECT_FOR_SPECIFIED_ML_PROJECT_ID_S_IS_NULL = "MlProject for specified mlProjectId (%s) is null";
    private static final String NULL_INIT_DIALOG_DATA_PARAMETER = "null initDialogData parameter";
    private static final String REPORT_LOCATION = "reportLocation";
    private static final String REPORT_NAME = "reportName";
    private static final String SHOW_REPORT_SETTINGS = "showReportSettings";
    /**
     * The first placeholder is the project name and the second the formatted current time, so a
     * project named Alpha yields Alpha_TranscheckReport_ followed by the timestamp.
     */
    private static final String TRANSCHECK_REPORT_NAME = "%s_TranscheckReport_%s";
    /**
     * Both services must be bound before internalHandle runs, since it calls them without a null
     * test.
     */
    private ProjectUIConverterService _projectUIConverterService;
    private ApplicationOptionsService _applicationOptionsService;

    @Override
    public Class<?> getParameterClass() {
        return LoadTranscheckProjectDialogDataControllerParameters.class;
    }

    /**
     * Fails with ControllerServiceException when no project is registered for the id, so
     * internalHandle can use its own lookup of the same id without a null test.
     */
    private void checkMlProjectId(final LoadTranscheckProjectDialogDataControllerParameters parameters) {
        final String mlProjectId = parameters.getMlProjectId();
        final MlProject mlProject = getProjectManager().getMlProject(mlProjectId);
        if (mlProject == null) {
            throw new ControllerServiceException(
                    String.format(ML_PROJECT_FOR_SPECIFIED_ML_PROJECT_ID_S_IS_NULL, mlProjectId), false);
        }
    }

    /**
     * Checks the dialog data first and the project id second; the cast throws ClassCastException
     * for any other parameter type.
     */
    private void checkParams(final Object parameter) {
        final LoadTranscheckProjectDialogDataControllerParameters param = (LoadTranscheckProjectDialogDataControllerParameters) parameter;
        if (param.getInitDialogData() == null) {
            throw new ControllerServiceException(NULL_INIT_DIALOG_DATA_PARAMETER, false);
        }
        checkMlProjectId(param);
    }

    /**
     * Synchronized on the same lock as the setter, so a request thread sees the latest binding, or
     * null after removal.
     */
    private synchronized ApplicationOptionsService getApplicationOptionsService() {
        return _applicationOptionsService;
    }

    /**
     * Looked up through the context on every call rather than stored in a field.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Reads the project paths item of the current application configuration, which supplies the
     * directory offered for transcheck reports.
     */
    private ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        final UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        return currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
    }

    private synchronized ProjectUIConverterService getProjectUIConverterService() {
        return _projectUIConverterService;
    }

    /**
     * Opens the dialog element held by this controller, applies the prepared map to it, and
     * records its state last; the update comes after the open so the data is applied to the opened
     * dialog.
     */
    private void openDialog(final InitDialogData initDialogData, final Map<String, Object> response) {
        final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        super.openDialog(dialog, initDialogData);
        super.updateDialog(dialog, response, initDialogData);
        createState(dialog);
    }

    /**
     * The timestamp is taken at each call, so the suggested name reflects when the dialog was
     * requested.
     */
    private String prepareReportName(final MlProject mlProject) {
        final String formatTimestamp = DateUtils.getReportFilenameDateTimeFormat().format(new Date());
        return String.format(TRANSCHECK_REPORT_NAME, mlProject.getProjectName(), formatTimestamp);
    }

    private synchronized void setApplicationOptionsService(
            final ApplicationOptionsService applicationOptionsService) {
        _applicationOptionsService = applicationOptionsService;
    }

    private synchronized void setProjectUIConverterService(
            final ProjectUIConverterService projectUIConverterService) {
        _projectUIConverterService = projectUIConverterService;
    }

    /**
     * Sets the {@link ApplicationOptionsService} instance
     *
     * @param applicationOptionsService
     *            application options service
     */
    protected void addApplicationOptionsService(final ApplicationOptionsService applicationOptionsService) {
        setApplicationOptionsService(applicationOptionsService);
    }

    /**
     * Sets the {@link ProjectUIConverterService} instance
     *
     * @param projectUIConverterService
     *            project ui converter service
     */
    protected void addProjectUIConverterService(final ProjectUIConverterService projectUIConverterService) {
        setProjectUIConverterService(projectUIConverterService);
    }

    @Override
    protected ModelAndView internalHandle(final Object parameter) {
        // Fails before any data is built when the dialog data is missing or the id resolves to no
        // project.
        checkParams(parameter);
        final LoadTranscheckProjectDialogDataControllerParameters param = (LoadTranscheckProjectDialogDataControllerParameters) parameter;
        // Second lookup of the same id; checkParams has already ensured the result is not null.
        final MlProject openedMlProject = getProjectManager().getMlProject(param.getMlProjectId());

        final Map<String, Object> dialogMap = new HashMap<String, Object>();

        final ProjectUIConverterService projectUIConverterService = getProjectUIConverterService();
        projectUIConverterService.insertFileGridDataIntoMap(dialogMap, openedMlProject);
        projectUIConverterService.insertGlossaryGridDataIntoMap(dialogMap, openedMlProject);
        projectUIConverterService.insertBlacklistGridDataIntoMap(dialogMap, openedMlProject);

        // When the option is off, only the flag is sent and the name and location keys are left
        // out of the map.
        final boolean showReportSettings = getApplicationOptionsService().showReportSettingsInProjTranscheckDialog();
        dialogMap.put(SHOW_REPORT_SETTINGS, showReportSettings);

        if (showReportSettings) {
            dialogMap.put(REPORT_NAME, prepareReportName(openedMlProject));
            final String reportLocation = getProjectPathsConfigurationItem().getProjTranscheckReportDirPath();
            dialogMap.put(REPORT_LOCATION, reportLocation);
        }

        openDialog(param.getInitDialogData(), dialogMap);
        // The dialog content travels through updateDialog, so the returned model is empty.
        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }

    /**
     * Removes the {@link ApplicationOptionsService} instance passed with as parameter
     *
     * @param applicationOptionsService
     *            application options service
     */
    protected void removeApplicationOptionsService(final ApplicationOptionsService applicationOptionsService) {
        // Clears the field only when the given instance is the bound one, so unbinding an older
        // instance leaves a newer binding in place.
        if (applicationOptionsService.equals(getApplicationOptionsService())) {
            setApplicationOptionsService(null);
        }
    }

    /**
     * Removes the {@link ProjectUIConverterService} instance passed with as parameter
     *
     * @param projectUIConverterService
     *            project ui converter service
     */
    protected void removeProjectUIConverterService(final ProjectUIConverterService projectUIConverterService) {
        // Same guard as for the options service: only the currently bound instance is cleared.
        if (projectUIConverterService.equals(getProjectUIConverterService())) {
            setProjectUIConverterService(null);
        }
    }
}
