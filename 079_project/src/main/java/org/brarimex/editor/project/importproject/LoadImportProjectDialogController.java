/*
 * Builds the model for the import-project dialog view. internalHandle reads the user's stored
 * import preferences, adds the location options and the project directory, and calls
 * addDragAndDroppedProjectData only when the parameter names a package file. That method previews
 * the package and lists matching projects. The two service references are injected through the add
 * and remove methods and read through synchronized accessors.
 */
package org.brarimex.editor.project.importproject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.ImportProjectLocationOption;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.preferences.services.items.UserSelectionsConfigurationItem;
import org.brarimex.editor.project.exportimport.services.ImportProjectService;
import org.brarimex.editor.project.exportimport.services.ImportProjectServiceException;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.edit.ProjectManipulatorService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.exchangeproject.ExchangedProject;

public class LoadImportProjectDialogController extends AbstractWuiController {

    /**
     * These string constants are keys in the model map passed to "simpleWuiView", so renaming one
     * changes what the view receives.
     */
    public static final String LOCATION_OPTION_DISPLAY_TEXT = "displayText";
    public static final String LOCATION_OPTION_VALUE = "value";
    protected static final String ERROR_READING_GLP_VIEWABLE = Messages
            .getString("LoadImportProjectDialogController.0"); //$NON-NLS-1$
    protected static final String IMPORT_INTO_NEW_PROJECT = "importIntoNewProject";
    protected static final String IMPORTED_PROJECT_LOCATION = "importedProjectLocation";
    protected static final String IMPORT_LOCATION_OPTION = "importLocationOption";
    protected static final String INIT_DIALOG_DATA_IS_NULL = "initDialogData is null.";
    protected static final String LOCATION_OPTIONS = "locationOptions";
    protected static final String ML_PROJECTS = "mlProjects";
    protected static final String OPEN_PROJECT_ENABLED = "openProjectEnabled";
    protected static final String PACKAGE_FILE_PATH = "packageFilePath";
    protected static final String PROJECT_LOCATION = "projectLocation";
    protected static final String PROJECT_NAME = "projectName";
    protected static final String SELECTED_LOCATION_OPTION = "selectedLocationOption";
    protected static final String SOURCE_LOCALE = "sourceLocale";
    protected static final String TARGET_LOCALES = "targetLocales";

    private ImportProjectService _importProjectService;
    private ProjectManipulatorService _projectManipulatorService;

    public Class<?> getParameterClass() {
        return LoadImportProjectDialogControllerParameter.class;
    }

    /**
     * Previews the package without importing it, then fills the map with its path, source locale
     * code, target locale codes, project name, the prepared candidate list and the new-project
     * flag. It requires the import service to have been added.
     */
    private void addDragAndDroppedProjectData(Map<String, Object> map, String packageFilePath, String mlProjectId) {
        File packageFile = new File(packageFilePath);

        ExchangedProject exchangedProject;
        try {
            exchangedProject = getImportProjectService().previewExchangedProject(packageFile);
        } catch (ImportProjectServiceException e) {
            // A preview failure is reported with the viewable read-error message, and the original
            // exception is kept as the cause.
            throw new ControllerServiceException(ERROR_READING_GLP_VIEWABLE, e, true);
        }

        Locale sourceLocale = exchangedProject.getSourceLanguage();

        List<Locale> glpTargetLocales = exchangedProject.getTargetLanguages();
        List<String> targetLocalesAsString = new ArrayList<>();
        for (Locale glpTargetLocale : glpTargetLocales) {
            targetLocalesAsString.add(glpTargetLocale.getCode());
        }

        ImportProjectPreparator importProjectPreparator = new ImportProjectPreparator();

        ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
        // Only projects reported as VALID are offered as import targets.
        List<MlProject> validMlProjects = projectManager.getMlProjects(MlProjectsValidity.VALID);
        ImportProjectDialogData projectData = importProjectPreparator.prepareProjectData(exchangedProject,
                validMlProjects, mlProjectId);

        UIImportProjectPreparator uiImportProjectPreparator = new UIImportProjectPreparator();
        List<Object> preparedMlProjects = uiImportProjectPreparator.prepareMlProjects(projectData.getMlProjects(),
                mlProjectId);

        // True when no project id was passed or nothing matched. This is stored under
        // IMPORT_INTO_NEW_PROJECT.
        boolean newProjectNeeded = projectData.isNewProjectNeeded();

        map.put(PACKAGE_FILE_PATH, packageFilePath);

        map.put(SOURCE_LOCALE, sourceLocale.getCode());
        map.put(TARGET_LOCALES, targetLocalesAsString);
        map.put(ML_PROJECTS, preparedMlProjects);
        map.put(IMPORT_INTO_NEW_PROJECT, newProjectNeeded);
        map.put(PROJECT_NAME, exchangedProject.getProjectName());

    }

    /**
     * The service fields are read and written only through synchronized methods, so a reference
     * set by add or remove on one thread is seen by the thread handling the request.
     */
    private synchronized ImportProjectService getImportProjectService() {
        return _importProjectService;
    }

    /**
     * Uses the configured project directory. When that is null or empty, it falls back to the
     * absolute path of the manipulator service's default directory, which requires that service to
     * have been added.
     */
    private String getProjectLocation(UpdatableConfigurationItemHolder currentApplicationItemHolder) {
        ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
        String location = projectPathsConfigurationItem.getProjectDirPath();

        if (StringUtils.isEmpty(location)) {
            location = getProjectManipulatorService().getDefaultProjectDir().getAbsolutePath();
        }

        return location;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private synchronized ProjectManipulatorService getProjectManipulatorService() {
        return _projectManipulatorService;
    }

    /**
     * Produces one map per option, with "value" set to the option key and "displayText" set to the
     * label, in sortedValues order.
     */
    private List<Object> prepareLocationOptionsData() {
        List<Object> locationOptionsData = new ArrayList<>();
        ImportProjectLocationOptionUIType[] locationOptionValues = ImportProjectLocationOptionUIType
                .sortedValues();
        for (int i = 0; i < locationOptionValues.length; i++) {
            ImportProjectLocationOptionUIType locationOption = locationOptionValues[i];
            Map<String, String> data = new HashMap<>();
            data.put(LOCATION_OPTION_VALUE, locationOption.getOption());
            data.put(LOCATION_OPTION_DISPLAY_TEXT, locationOption.getDisplayText());

            locationOptionsData.add(data);
        }

        return locationOptionsData;
    }

    private synchronized void setImportProjectService(ImportProjectService importProjectService) {
        _importProjectService = importProjectService;
    }

    private synchronized void setProjectManipulatorService(ProjectManipulatorService projectManipulatorService) {
        _projectManipulatorService = projectManipulatorService;
    }

    /**
     * Checks that the map carries the command id this controller serves.
     */
    protected void activate(Map<String, Object> map) {
        validateCommandId("projImportProjectLoadDialog", map);
    }

    protected void addImportProjectService(ImportProjectService importProjectService) {
        setImportProjectService(importProjectService);
    }

    protected void addProjectManipulatorService(ProjectManipulatorService projectManipulatorService) {
        setProjectManipulatorService(projectManipulatorService);
    }

    protected void checkParameter(LoadImportProjectDialogControllerParameter parameter) {
        InitDialogData initDialogData = parameter.getInitDialogData();
        if (initDialogData == null) {
            throw new ControllerServiceException(INIT_DIALOG_DATA_IS_NULL);
        }
    }

    protected ModelAndView internalHandle(Object parameter) {
        LoadImportProjectDialogControllerParameter param = (LoadImportProjectDialogControllerParameter) parameter;

        // Validation runs first, so a missing InitDialogData fails before any configuration is
        // read.
        checkParameter(param);

        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();

        UserSelectionsConfigurationItem userLayoutItem = currentApplicationItemHolder
                .getProjectConfigurationItem(UserSelectionsConfigurationItem.class);

        boolean openProjectEnabled = userLayoutItem.isOpenProjectAfterImport();
        ImportProjectLocationOption locationOption = userLayoutItem.getImportProjectLocationOption();

        Map<String, Object> map = new HashMap<>();

        map.put("simpleWuiOpenDialogData", param.getInitDialogData());
        map.put(OPEN_PROJECT_ENABLED, openProjectEnabled);
        map.put(LOCATION_OPTIONS, prepareLocationOptionsData());
        // The stored preference is turned into its UI constant and then into the option key, such
        // as "customLocation". The view can compare that key with the "value" entries of
        // LOCATION_OPTIONS.
        map.put(SELECTED_LOCATION_OPTION,
                ImportProjectLocationOptionTypeUtils.convertToImportProjectLocationOptionUIType(locationOption)
                        .getOption());
        map.put(PROJECT_LOCATION, getProjectLocation(currentApplicationItemHolder));

        String packageFilePath = param.getPackageFilePath();
        String mlProjectId = param.getMlProjectId();
        // Package details are added only for a non-empty path. Otherwise the view gets just the
        // common dialog data.
        if (StringUtils.isNotEmpty(packageFilePath)) {
            addDragAndDroppedProjectData(map, packageFilePath, mlProjectId);
        }

        return new ModelAndView(map, "simpleWuiView");
    }

    /**
     * Clears the field only when the removed service is the one currently held, so removing a
     * stale instance does not drop a newer one. A null argument throws NullPointerException.
     */
    protected void removeImportProjectService(ImportProjectService importProjectService) {
        if (importProjectService.equals(getImportProjectService())) {
            setImportProjectService(null);
        }
    }

    /**
     * Same rule as removeImportProjectService, applied to the manipulator service.
     */
    protected void removeProjectManipulatorService(ProjectManipulatorService projectManipulatorService) {
        if (projectManipulatorService.equals(getProjectManipulatorService())) {
            setProjectManipulatorService(null);
        }
    }

}
