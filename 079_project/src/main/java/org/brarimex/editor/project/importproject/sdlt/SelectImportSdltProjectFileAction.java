/*
 * Lets the user choose a translation package file (sdlppx or sdlrpx) and fills an open import
 * dialog with what that package holds. longProcess first resolves the file. It uses the
 * parameter's path, or in a desktop context a native open dialog that also remembers the chosen
 * path. It then previews the package through the import service and converts the source and target
 * language codes to locales. It warns about target codes that cannot be converted, builds the
 * dialog data and pushes it to the dialog named by the parameter's dialog id. The three services
 * arrive through the add and remove methods and are read and written only through synchronized
 * accessors.
 */
package org.brarimex.editor.project.importproject.sdlt;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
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
import org.brarimex.editor.preferences.services.items.UserSelectionsConfigurationItem;
import org.brarimex.editor.project.exportimport.services.ImportSdltProjectService;
import org.brarimex.editor.project.exportimport.services.ImportSdltProjectServiceException;
import org.brarimex.editor.project.exportimport.services.SdlLocaleConverter;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.edit.ProjectManipulatorService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.sdlt.packages.SdltProject;
import org.brarimex.sdlt.packages.items.SdlXliffDescription;

public class SelectImportSdltProjectFileAction extends AbstractWuiAction {

    private static final String IMPORT_DIALOG_TITLE_VIEWABLE = Messages
            .getString("SelectImportSdltProjectFileAction.0"); //$NON-NLS-1$

    private static final String SDLT_PACKAGE_PREETY_NAME = "sdlppx"; //$NON-NLS-1$

    private static final String SDLT_RETURN_PACKAGE_PREETY_NAME = "sdlrpx"; //$NON-NLS-1$

    protected static final String ERROR_READING_SDL_VIEWABLE = Messages
            .getString("SelectImportSdltProjectFileAction.1"); //$NON-NLS-1$

    protected static final String FILE_DOES_NOT_EXIST_VIEWABLE = Messages
            .getString("SelectImportSdltProjectFileAction.2"); //$NON-NLS-1$

    /**
     * Thrown without the extra boolean flag that the other failures in this class pass.
     */
    protected static final String FILE_PATH_NOT_SPECIFIED = "File path is not specified"; //$NON-NLS-1$

    protected static final String NULL_DIALOG_ID = "dialogId is null"; //$NON-NLS-1$

    protected static final String RESTRICTED_LOCALES_MESSAGE_VIEWABLE = Messages
            .getString("SelectImportSdltProjectFileAction.4"); //$NON-NLS-1$

    protected static final String SOURCE_LOCALE_NOT_SUPPORTED_VIEWABLE = Messages
            .getString("SelectImportSdltProjectFileAction.5"); //$NON-NLS-1$

    protected static final String WARNING_TITLE_VIEWABLE = Messages
            .getString("SelectImportSdltProjectFileAction.3"); //$NON-NLS-1$

    /**
     * Becomes null when removeImportSdltProjectService is given an equal instance; longProcess
     * reads it through getSdlImportProjectService.
     */
    private ImportSdltProjectService _importSdltProjectService;

    private NativeFileDialogService _nativeDialog;

    private ProjectManipulatorService _projectManipulatorService;

    protected void addImportSdltProjectService(ImportSdltProjectService importSdltProjectService) {
        setSdlImportProjectService(importSdltProjectService);
    }

    protected void addNativeFileDialogService(final NativeFileDialogService nativeFileDialogService) {
        setNativeDialog(nativeFileDialogService);
    }

    protected void addProjectManipulatorService(
            ProjectManipulatorService projectManipulatorService) {
        setProjectManipulatorService(projectManipulatorService);
    }

    /**
     * Null and "" are both rejected because StringUtils.isEmpty treats them alike. The file path
     * is not checked here, since an empty path is valid in a desktop context. The cast throws
     * ClassCastException if another parameter type is passed.
     */
    @Override
    protected void checkParameter(Object obj) throws ActionServiceException {
        SelectImportSdltProjectFileParameter param = (SelectImportSdltProjectFileParameter) obj;

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(NULL_DIALOG_ID);
        }
    }

    @Override
    public Class<?> getParameterClass() {
        return SelectImportSdltProjectFileParameter.class;
    }

    @Override
    protected void longProcess(final ProgressActionData progressData) throws ActionServiceException {

        final SelectImportSdltProjectFileParameter param = (SelectImportSdltProjectFileParameter) progressData
                .getActionParam();

        // Can end the action with ProcessCancelledException when the user closes the file dialog
        // without choosing a file.
        final File file = getImportedFile(param.getFilePath());

        SdltProject sdltProject;
        try {
            // Only a preview is read here; any ImportSdltProjectServiceException is rewrapped with
            // the user-facing reading error.
            sdltProject = getSdlImportProjectService().previewSdltProject(file);
        } catch (ImportSdltProjectServiceException e) {
            throw new ActionServiceException(ERROR_READING_SDL_VIEWABLE, e, true);
        }

        SdlLocaleConverter localeConverter = new SdlLocaleConverter();

        // Throws when the source code has no locale, so no dialog update happens for that package.
        final Locale sourceLocale = provideSourceLocale(sdltProject, localeConverter);

        SdltLocalesResult targetLocalesResult = provideTargetLocales(sdltProject, localeConverter);

        // A warning does not stop the import. For example, with targets A, B and an unconvertible
        // C, the message lists [C] and the dialog still receives A and B.
        if (CollectionUtils.isNotEmpty(targetLocalesResult.getRestrictedLanguageCodes())) {
            displayRestrictedLocalesMessage(progressData, targetLocalesResult);
        }

        Map<String, Object> map = prepareImportDialogData(file, sdltProject, sourceLocale,
                targetLocalesResult.getSupportedLocales());

        updateLoadDialog(param, map);
    }

    private void displayRestrictedLocalesMessage(ProgressActionData progressData,
            SdltLocalesResult localesResult) {
        // The restricted set is formatted with the collection's toString, such as "[c1, c2]", and
        // its order follows HashSet iteration.
        displaySimpleMessage(progressData, WuiMessageDialogParam.DialogType.WARNING, WARNING_TITLE_VIEWABLE,
                String.format(RESTRICTED_LOCALES_MESSAGE_VIEWABLE,
                        localesResult.getRestrictedLanguageCodes().toString()));
    }

    /**
     * Opens a native file-open dialog that starts at the last remembered package path and is
     * limited to the two package extensions. A chosen path is saved back into the project paths
     * configuration. Any empty result is treated as cancellation and throws
     * ProcessCancelledException.
     */
    private File getFileUsingDialog() {
        NativeFileDialogConfig config = new NativeFileDialogConfig();

        config.setStyle(NativeFileDialogStyle.FILE_OPEN);

        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
        ConfigUtils.setInitialFilepath(config, projectPathsConfigurationItem.getSdltProjectFilePath());

        List<String> supported = new ArrayList<String>();
        supported.add(SDLT_PACKAGE_PREETY_NAME);
        supported.add(SDLT_RETURN_PACKAGE_PREETY_NAME);
        List<String> prettyNames = new ArrayList<String>();
        prettyNames.add(SDLT_PACKAGE_PREETY_NAME);
        prettyNames.add(SDLT_RETURN_PACKAGE_PREETY_NAME);
        boolean groupSupportedExtensions = true;
        boolean includeAllExtensions = false;
        ConfigUtils.setSupportedExtensions(config, supported, prettyNames, groupSupportedExtensions,
                includeAllExtensions);

        config.setTitle(IMPORT_DIALOG_TITLE_VIEWABLE);
        config.setFilterIndex(2);

        String[] result = getNativeDialog().open(config);

        File selectedFile = null;

        // Only the first returned path is used, even if the dialog returns more than one.
        if (result != null && result.length > 0 && result[0] != null) {
            String filePath = result[0];
            selectedFile = new File(filePath);

            // The path is stored before getImportedFile checks that it exists, so the next dialog
            // starts at this choice even if it is later rejected.
            projectPathsConfigurationItem.setSdltProjectFilePath(filePath);
            currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
        } else {
            throw new ProcessCancelledException();
        }

        return selectedFile;
    }

    /**
     * When the path is empty, the file comes from the dialog in a desktop context and is an error
     * anywhere else. Both branches then face the same existence check, and its message names only
     * the file name, not the full path.
     */
    private File getImportedFile(String filePath) throws ActionServiceException {
        File sdltProjectFile;
        if (StringUtils.isEmpty(filePath)) {
            if (!ContextHolder.getContext().isDesktop()) {
                throw new ActionServiceException(FILE_PATH_NOT_SPECIFIED);
            }
            sdltProjectFile = getFileUsingDialog();
        } else {
            sdltProjectFile = new File(filePath);
        }

        if (!sdltProjectFile.exists()) {
            throw new ActionServiceException(String.format(FILE_DOES_NOT_EXIST_VIEWABLE, sdltProjectFile.getName()),
                    true);
        }

        return sdltProjectFile;
    }

    /**
     * Synchronized getters pair with the synchronized setters, so a service set or cleared on
     * another thread is seen here.
     */
    private synchronized NativeFileDialogService getNativeDialog() {
        return _nativeDialog;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private synchronized ProjectManipulatorService getProjectManipulatorService() {
        return _projectManipulatorService;
    }

    private synchronized ImportSdltProjectService getSdlImportProjectService() {
        return _importSdltProjectService;
    }

    /**
     * Wraps the builder's map under the single key "data", the form passed to
     * WuiDialog.updateDialog. The package path is made absolute before it is stored.
     */
    private Map<String, Object> prepareImportDialogData(File packageFile, SdltProject sdltProject,
            Locale sourceLocale, Set<Locale> supportedTargetLocales) {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        UserSelectionsConfigurationItem userLayoutItem = currentApplicationItemHolder
                .getProjectConfigurationItem(UserSelectionsConfigurationItem.class);

        ImportSdltProjectDialogDataBuilder importSdlDialogBuilder = new ImportSdltProjectDialogDataBuilder();

        importSdlDialogBuilder.setPackageFilePath(packageFile.getAbsolutePath());
        importSdlDialogBuilder.setSourceLocale(sourceLocale);
        List<Locale> targetLocalesList = new ArrayList<Locale>();
        // Copying into a list gives the targets HashSet iteration order, not the order of the
        // package's files.
        targetLocalesList.addAll(supportedTargetLocales);
        importSdlDialogBuilder.setTargetLocales(targetLocalesList);
        importSdlDialogBuilder.setProjectName(sdltProject.getProjectName());
        String importedProjectLocation = provideNewProjectLocation(userLayoutItem);
        importSdlDialogBuilder.setProjectLocation(importedProjectLocation);
        Map<String, Object> dataMap = importSdlDialogBuilder.build();

        Map<String, Object> dialogContentMap = new HashMap<String, Object>();

        dialogContentMap.put("data", dataMap); //$NON-NLS-1$

        return dialogContentMap;
    }

    /**
     * A null or empty remembered location falls back to the absolute path of the manipulator
     * service's default project directory.
     */
    private String provideNewProjectLocation(UserSelectionsConfigurationItem userSelectionsConfigurationItem) {
        String importedProjectLocation = userSelectionsConfigurationItem.getNewProjectLocationAfterImport();
        if (StringUtils.isEmpty(importedProjectLocation)) {
            importedProjectLocation = getProjectManipulatorService().getDefaultProjectDir().getAbsolutePath();
        }
        return importedProjectLocation;
    }

    private Locale provideSourceLocale(SdltProject sdltProject, SdlLocaleConverter localeConverter) {
        Locale sourceLocale = localeConverter.convertLocale(sdltProject.getSourceLanguageCode());
        // A null from the converter means the code has no supported locale; the exception message
        // quotes the raw code.
        if (sourceLocale == null) {
            throw new ActionServiceException(
                    String.format(SOURCE_LOCALE_NOT_SUPPORTED_VIEWABLE, sdltProject.getSourceLanguageCode()), true);
        }
        return sourceLocale;
    }

    /**
     * Splits each sdlxliff entry's target code into converted locales and unconverted raw codes.
     * Both are sets, so two files with the same target give one entry.
     */
    private SdltLocalesResult provideTargetLocales(SdltProject sdltProject, SdlLocaleConverter localeConverter) {
        Set<Locale> supportedTargetLocales = new HashSet<Locale>();
        Set<String> restrictedTargetLocales = new HashSet<String>();

        List<SdlXliffDescription> descList = sdltProject.getSdlxliffItem()
                .getSdlXliffList();
        // The lambda may add to both sets because the set references are effectively final.
        descList.forEach(desc -> {
            Locale targetLocale = localeConverter.convertLocale(desc.getTargetLanguageCode());
            if (targetLocale != null) {
                supportedTargetLocales.add(targetLocale);
            } else {
                restrictedTargetLocales.add(desc.getTargetLanguageCode());
            }
        });

        return new SdltLocalesResult(supportedTargetLocales, restrictedTargetLocales);
    }

    /**
     * Clears the field only when the removed service equals the held one, so removing a different
     * instance keeps the current service. The argument must be non-null, since equals is called on
     * it.
     */
    protected void removeImportSdltProjectService(ImportSdltProjectService importSdltProjectService) {
        if (importSdltProjectService.equals(getSdlImportProjectService())) {
            setSdlImportProjectService(null);
        }
    }

    protected void removeNativeFileDialogService(final NativeFileDialogService nativeFileDialogService) {
        if (nativeFileDialogService.equals(getNativeDialog())) {
            setNativeDialog(null);
        }
    }

    protected void removeProjectManipulatorService(
            ProjectManipulatorService projectManipulatorService) {
        if (projectManipulatorService.equals(getProjectManipulatorService())) {
            setProjectManipulatorService(null);
        }
    }

    private synchronized void setNativeDialog(NativeFileDialogService nativeDialog) {
        this._nativeDialog = nativeDialog;
    }

    private synchronized void setProjectManipulatorService(ProjectManipulatorService projectManipulatorService) {
        this._projectManipulatorService = projectManipulatorService;
    }

    private synchronized void setSdlImportProjectService(ImportSdltProjectService importSdltProjectService) {
        this._importSdltProjectService = importSdltProjectService;
    }

    /**
     * Finds the dialog element, replaces the content of the dialog with the given id, then passes
     * the dialog to createState.
     */
    private void updateLoadDialog(SelectImportSdltProjectFileParameter param, Map<String, Object> dialogContentMap) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        String dialogId = param.getDialogId();
        dialog.updateDialog(dialogId, dialogContentMap);
        createState(dialog);
    }

}
