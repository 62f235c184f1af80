/*
 * Resolves an exchanged-project package for import and fills an import dialog with what the
 * package holds. longProcess takes the file path from the parameter. When that path is empty on a
 * desktop context, it asks the native file dialog instead and remembers the choice in the project
 * paths configuration. A path that does not exist ends the action with an error. The file is then
 * previewed through the import service, and its locales, project name, candidate projects and
 * new-project flag are nested under a "data" key and sent to the dialog named by the parameter.
 * The three services are set and cleared through the add and remove methods, and the import
 * service must be present before the preview runs.
 */
package org.brarimex.editor.project.importproject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.exportimport.services.ImportProjectService;
import org.brarimex.editor.project.exportimport.services.ImportProjectServiceException;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.edit.ProjectManipulatorService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.exchangeproject.ExchangedProject;

public class SelectImportProjectFileAction extends AbstractWuiAction {

    /**
     * Key under which the whole field map is nested when the dialog is updated.
     */
    private static final String DATA = "data"; //$NON-NLS-1$

    private static final String IMPORT_DIALOG_TITLE = "Select file to import"; //$NON-NLS-1$
    /**
     * Localized message, used as a String.format pattern with the missing file's absolute path in
     * getImportedFile.
     */
    protected static final String FILE_DOESNT_EXIST_VIEWABLE = Messages
            .getString("SelectImportProjectFileAction.1"); //$NON-NLS-1$

    protected static final String FILE_PATH_IS_NOT_SPECIFIED = "File path is not specified"; //$NON-NLS-1$
    /**
     * Keys of the field map sent to the dialog under DATA.
     */
    protected static final String IMPORT_INTO_NEW_PROJECT = "importIntoNewProject"; //$NON-NLS-1$
    protected static final String LOCATION_OPTIONS = "locationOptions"; //$NON-NLS-1$
    protected static final String ML_PROJECTS = "mlProjects"; //$NON-NLS-1$
    protected static final String OPEN_PROJECT_ENABLED = "openProjectEnabled"; //$NON-NLS-1$
    protected static final String PACKAGE_FILE_PATH = "packageFilePath"; //$NON-NLS-1$
    /**
     * Localized message reported when the import service rejects the package during preview.
     */
    protected static final String PROJECT_FILE_IS_NOT_VALID_VIEWABLE = Messages
            .getString("SelectImportProjectFileAction.2"); //$NON-NLS-1$
    protected static final String PROJECT_LOCATION = "projectLocation"; //$NON-NLS-1$
    protected static final String PROJECT_NAME = "projectName"; //$NON-NLS-1$
    protected static final String SELECTED_LOCATION_OPTION = "selectedLocationOption"; //$NON-NLS-1$
    protected static final String SOURCE_LOCALE = "sourceLocale"; //$NON-NLS-1$
    protected static final String TARGET_LOCALES = "targetLocales"; //$NON-NLS-1$

    /**
     * Service references held for the action; every read and write goes through the synchronized
     * getters and setters, so a service swapped in from another thread is seen by a running
     * action.
     */
    private ImportProjectService _importProjectService;
    private NativeFileDialogService _nativeDialog;
    private ProjectManipulatorService _projectManipulatorService;

    /**
     * Tells the action framework which type to build the incoming parameter as; longProcess casts
     * to this type.
     */
    @Override
    public Class<?> getParameterClass() {

        return SelectImportProjectFileParameter.class;
    }

    /**
     * Opens a native open-file dialog that starts from the last import path and offers the glp
     * extension, and returns the first chosen path; a cancel throws ProcessCancelledException
     * instead of returning null.
     */
    private File getFileUsingDialog() {

        NativeFileDialogConfig config = new NativeFileDialogConfig();

        config.setStyle(NativeFileDialogStyle.FILE_OPEN);

        // The current application configuration holder keeps the last import path between runs.
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
        ConfigUtils.setInitialFilepath(config, projectPathsConfigurationItem.getImportProjectFilePath());

        List<String> supported = new ArrayList<String>();
        supported.add("glp"); //$NON-NLS-1$

        List<String> prettyNames = new ArrayList<String>();
        prettyNames.add("Exchanged Project"); //$NON-NLS-1$

        boolean groupSupportedExtensions = false;
        boolean includeAllExtensions = true;
        boolean upperCaseRequired = true;

        ConfigUtils.setSupportedExtensions(config, supported, prettyNames, groupSupportedExtensions,
                includeAllExtensions, upperCaseRequired);

        config.setTitle(IMPORT_DIALOG_TITLE);
        config.setFilterIndex(0);

        File selectedFile = null;
        String[] result = getNativeDialog().open(config);
        // Only the first selected path is used; a null or empty result, as from cancelling, is
        // treated as a cancel.
        if (result != null && result.length > 0 && result[0] != null) {
            String selectedPath = result[0];
            selectedFile = new File(selectedPath);
            // Stores the chosen path and writes the item back, so the next dialog opens at that
            // location.
            projectPathsConfigurationItem.setImportProjectFilePath(selectedPath);
            currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
        } else {
            throw new ProcessCancelledException();
        }

        return selectedFile;
    }

    /**
     * An explicit path from the parameter wins. A null or empty path is an error except on
     * desktop, where the user is asked. Either way the file must exist.
     */
    private File getImportedFile(SelectImportProjectFileParameter param) throws ActionServiceException {

        String filePath = param.getFilePath();

        File exchangedProjectFile;
        if (StringUtils.isEmpty(filePath)) {
            if (!ContextHolder.getContext().isDesktop()) {
                throw new ActionServiceException(FILE_PATH_IS_NOT_SPECIFIED);
            }

            exchangedProjectFile = getFileUsingDialog();
        } else {
            exchangedProjectFile = new File(filePath);
        }

        // The existence check also covers a path returned by the dialog, so a typed-in missing
        // path fails here with its absolute path in the message.
        if (!exchangedProjectFile.exists()) {
            throw new ActionServiceException(
                    String.format(FILE_DOESNT_EXIST_VIEWABLE, exchangedProjectFile.getAbsolutePath()), true);
        }

        return exchangedProjectFile;
    }

    private synchronized ImportProjectService getImportProjectService() {

        return _importProjectService;
    }

    private synchronized NativeFileDialogService getNativeDialog() {

        return _nativeDialog;
    }

    /**
     * Fetched from the context on each call rather than cached, so it follows the current context.
     */
    private ProjectManagerService getProjectManager() {

        return ContextHolder.getContext().getProjectManager();
    }

    private synchronized ProjectManipulatorService getProjectManipulatorService() {

        return _projectManipulatorService;
    }

    /**
     * Previews the package without importing it and reduces the result to strings, lists and
     * booleans for the dialog. The preview can throw ImportProjectServiceException, which is
     * unchecked since this method declares none; longProcess converts it.
     */
    private Map<String, Object> prepareProjectDialogData(File packageFilePath) {
        // get valid and opened projects
        ProjectManagerService projectManager = getProjectManager();
        // prepareMlProjects accepts a null opened project, in which case no project is moved to
        // the front.
        MlProject openedMlProject = projectManager.getOpenedMlProject();
        List<MlProject> validMlProjects = projectManager.getMlProjects(MlProjectsValidity.VALID);

        ExchangedProject exchangedProject = getImportProjectService().previewExchangedProject(packageFilePath);
        Locale sourceLocale = exchangedProject.getSourceLanguage();
        List<Locale> glpTargetLocales = exchangedProject.getTargetLanguages();
        // Locales are sent as their codes in package order; for example, a package with two
        // targets yields a two-element code list.
        List<String> targetLocalesAsString = new ArrayList<String>();
        for (Locale glpTargetLocale : glpTargetLocales) {
            targetLocalesAsString.add(glpTargetLocale.getCode());
        }

        ImportProjectPreparator importProjectPreparator = new ImportProjectPreparator();
        // ImportProjectPreparator picks the candidate projects and the new-project flag. The UI
        // preparator then turns the candidates into [name, id] pairs, with the opened project
        // first.
        ImportProjectDialogData projectData = importProjectPreparator.prepareProjectData(exchangedProject,
                validMlProjects, openedMlProject);
        UIImportProjectPreparator uiImportProjectPreparator = new UIImportProjectPreparator();
        List<Object> preparedMlProjects = uiImportProjectPreparator.prepareMlProjects(projectData.getMlProjects(),
                openedMlProject);

        boolean newProjectNeeded = projectData.isNewProjectNeeded();

        // Flat map of dialog fields; it is nested once more under DATA below.
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put(PACKAGE_FILE_PATH, packageFilePath.getAbsolutePath());
        dataMap.put(SOURCE_LOCALE, sourceLocale.getCode());
        dataMap.put(TARGET_LOCALES, targetLocalesAsString);
        dataMap.put(ML_PROJECTS, preparedMlProjects);
        dataMap.put(IMPORT_INTO_NEW_PROJECT, newProjectNeeded);
        dataMap.put(PROJECT_NAME, exchangedProject.getProjectName());

        Map<String, Object> dialogData = new HashMap<String, Object>();
        dialogData.put(DATA, dataMap);

        return dialogData;
    }

    private synchronized void setImportProjectService(ImportProjectService importProjectService) {

        this._importProjectService = importProjectService;
    }

    private synchronized void setNativeDialog(NativeFileDialogService nativeDialog) {

        this._nativeDialog = nativeDialog;
    }

    private synchronized void setProjectManipulatorService(ProjectManipulatorService projectManipulatorService) {

        this._projectManipulatorService = projectManipulatorService;
    }

    protected void addImportProjectService(ImportProjectService service) {

        setImportProjectService(service);
    }

    protected void addNativeFileDialogService(NativeFileDialogService service) {

        setNativeDialog(service);
    }

    protected void addProjectManipulatorService(ProjectManipulatorService projectManipulatorService) {

        setProjectManipulatorService(projectManipulatorService);
    }

    /**
     * No up-front validation here; the path is checked by getImportedFile during longProcess.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {

    }

    /**
     * Order matters: the dialog is updated only after the file is resolved and previewed, so a
     * cancel or error leaves the dialog as it was.
     */
    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        try {
            SelectImportProjectFileParameter param = (SelectImportProjectFileParameter) data.getActionParam();

            File packageFilePath = getImportedFile(param);

            WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
            String dialogId = param.getDialogId();

            Map<String, Object> preparedProjectDialogData = prepareProjectDialogData(packageFilePath);
            dialog.updateDialog(dialogId, preparedProjectDialogData);

            createState(dialog);
        } catch (ImportProjectServiceException e) {
            throw new ActionServiceException(PROJECT_FILE_IS_NOT_VALID_VIEWABLE, e, true);
        }
    }

    /**
     * Clears the reference only when the departing service is the one held, so removing a stale
     * service does not drop a newer one; the same rule holds for the other two remove methods.
     */
    protected void removeImportProjectService(ImportProjectService service) {

        if (service.equals(getImportProjectService())) {
            setImportProjectService(null);
        }
    }

    protected void removeNativeFileDialogService(NativeFileDialogService service) {

        if (service.equals(getNativeDialog())) {
            setNativeDialog(null);
        }
    }

    protected void removeProjectManipulatorService(ProjectManipulatorService projectManipulatorService) {

        if (projectManipulatorService.equals(getProjectManipulatorService())) {
            setProjectManipulatorService(null);
        }
    }
}
