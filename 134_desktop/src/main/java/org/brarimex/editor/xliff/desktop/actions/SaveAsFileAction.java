/*
 * Saves an open bilingual document in one of two modes: writing the document itself to a new file,
 * or exporting a translated file built from the document and its original source file.
 * checkParameter validates the document id and save type, and outside the desktop context the
 * paths the caller must supply. longProcess then dispatches by save type and turns saver failures
 * into an error dialog. On desktop, paths come from native file dialogs instead of the parameters,
 * and each chosen directory is remembered in the application configuration. If a translated save
 * finds its source missing, the parameters are parked in the pending pool with a yes/no question,
 * and NoOriginalFilePreprocessor writes the answer back into those same parameters.
 */
package org.brarimex.editor.xliff.desktop.actions;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.commons.translate.TranslatedFileNameCreator;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverConfiguration;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverErrorType;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverException;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverService;
import org.brarimex.filters3.filtermanager.FilterManagerServiceOSGi;
import org.brarimex.filters3.filterservice.FilterService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveAsFileAction extends AbstractXliffAction {

    /**
     * Turns the answer to the missing-source question into parameter state. Button index 0 (Yes)
     * sets findSourcePath, so the next translated save looks for another source file. Index 1 (No)
     * tells the pending machinery to skip further processing. Any other index throws
     * PendingException.
     */
    private static final class NoOriginalFilePreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter,
                DialogResponse dialogResponse) throws PendingException {

            SaveAsFileParameters param = (SaveAsFileParameters) parameter;
            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
            // Set before the switch, so the dialog closes for both handled buttons; for an unknown
            // key the response is discarded by the throw.
            preprocessorResponse.setCloseMessageDialog(true);

            switch (dialogResponse.getPressedKey()) {
            case 0: // "Yes" button
                param.setFindSourcePath(true);
                break;

            case 1: // "No" button
                preprocessorResponse.setSkipFuther(true);
                break;

            default:
                throw new PendingException(String.format(
                        "unsuported pressed key parameter: %s",
                        dialogResponse.getPressedKey()));
            }

            return preprocessorResponse;
        }

    }

    private static final String MORE_DETAILS_VIEWABLE = Messages
            .getString("SaveAsFileAction.6"); //$NON-NLS-1$

    private static final Logger LOG = LoggerFactory
            .getLogger(SaveAsFileAction.class);

    private static final String SAVE_TRANSLATED_TITLE_VIEWABLE = Messages
            .getString("SaveAsFileAction.0"); //$NON-NLS-1$

    private static final String SAVING_FILE_MONITOR_VIEWABLE = Messages
            .getString("SaveAsFileAction.1"); //$NON-NLS-1$

    protected static final String DIRECTORY_OF_TRANSLATED_FILE_INVALID_VIEWABLE = Messages
            .getString("SaveAsFileAction.5"); //$NON-NLS-1$

    protected static final String ERROR_WHILE_SAVING_FILE_VIEWABLE = Messages
            .getString("SaveAsFileAction.4"); //$NON-NLS-1$

    protected static final String FILTER_IS_NOT_FOUND_VIEWABLE = Messages
            .getString("SaveAsFileAction.2"); //$NON-NLS-1$

    /**
     * Used as a String.format pattern that takes the missing source path as its single argument,
     * or an empty string when that path is null.
     */
    protected static final String LOCATE_SOURCE_FILE_QUESTION_VIEWABLE = Messages
            .getString("SaveAsFileAction.3"); //$NON-NLS-1$

    protected static final String LOCATE_SOURCE_FILE_DIALOG_TITLE_VIEWABLE = Messages
            .getString("SaveAsFileAction.7"); //$NON-NLS-1$

    /**
     * These service references start null. They are set by the add* methods and reset by the
     * remove* methods, and are only read through the synchronized getters below.
     */
    private BilingmentSaverService _bilingmentSaverService;

    private FilterManagerServiceOSGi<FilterService> _filterManagerServiceOSGi;

    private NativeFileDialogService _nativeDialog;

    /**
     * One instance per action. It only normalizes the source path's extension before the
     * translated file name and extension are derived from it.
     */
    private final TranslatedFileNameCreator _translatedFileNameCreator = new TranslatedFileNameCreator();

    @Override
    public Class<?> getParameterClass() {
        return SaveAsFileParameters.class;
    }

    // Methods ---------------------------------------------------------------

    private BilingmentSaverConfiguration createConfig(XliffDocumentHolder doc,
            ProcessMonitor monitor) {
        // Only the project's filter configuration and the monitor are set here. Target file,
        // source file and document are filled in later by saveTranslatedInternal.
        BilingmentSaverConfiguration config = new BilingmentSaverConfiguration();

        BlProject blProject = doc.getBlProject();

        FiltersProjectConfigurationItem filterItem = blProject.getMlProject()
                .getProjectConfigurationItem(
                        FiltersProjectConfigurationItem.class);
        config.setFilterItem(filterItem);

        config.setMonitor(monitor);

        return config;
    }

    private NativeFileDialogConfig createSaveFileConfig(Bilingment document,
            ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setStyle(NativeFileDialogStyle.FILE_SAVE);

        // The dialog suggests the document's display name inside the directory last used for a
        // plain save-as.
        String txlfFilename = document.getDisplayFilename();
        String initialDirPath = projectPathsConfigurationItem
                .getSaveFileDirPath();
        ConfigUtils.setInitialDirAndFilename(config, initialDirPath,
                txlfFilename);
        return config;
    }

    private NativeFileDialogConfig createSaveTranslatedConfig(
            String targetLocaleCode, String sourceFilePath,
            ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setStyle(NativeFileDialogStyle.FILE_SAVE);
        config.setTitle(SAVE_TRANSLATED_TITLE_VIEWABLE);

        String baseName = FilenameUtils.getBaseName(sourceFilePath);
        String initialDirPath = projectPathsConfigurationItem
                .getSaveTranslatedFileDirPath();

        // For example, source "/work/manual.docx" with target code "de" suggests "manual_de", and
        // the dialog offers only "docx". An empty source path yields an empty base name and
        // extension.
        String initialFileName = baseName + '_' + targetLocaleCode;
        ConfigUtils.setInitialDirAndFilename(config, initialDirPath,
                initialFileName);

        String extension = FilenameUtils.getExtension(sourceFilePath);
        String[] extensions = new String[] { extension };
        ConfigUtils.setSupportedExtensions(config, extensions, extensions,
                false, false);

        return config;
    }

    /**
     * Synchronized to pair with the synchronized setters, so a service bound or unbound on another
     * thread is seen by the thread running the action.
     */
    private synchronized BilingmentSaverService getBilingmentSaverService() {
        return _bilingmentSaverService;
    }

    private synchronized FilterManagerServiceOSGi<FilterService> getFilterManagerServiceOSGi() {
        return _filterManagerServiceOSGi;
    }

    private synchronized NativeFileDialogService getNativeDialog() {
        return _nativeDialog;
    }

    /**
     * Shows a save dialog limited to txlf. Cancelling, or getting no path or an empty first path,
     * throws ProcessCancelledException, which longProcess rethrows instead of showing an error.
     */
    private String getPathUsingDialogSaveAs(Bilingment document) {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();

        ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                .getProjectConfigurationItem(
                        ProjectPathsConfigurationItem.class);

        NativeFileDialogConfig config = createSaveFileConfig(document,
                projectPathsConfigurationItem);

        String[] extensions = new String[] { "txlf" };
        boolean groupSupportedExtensions = false;
        boolean includeAllExtensions = false;
        ConfigUtils.setSupportedExtensions(config, extensions, extensions,
                groupSupportedExtensions, includeAllExtensions);

        String[] paths = getNativeDialog().open(config);
        if (paths != null && paths.length > 0
                && StringUtils.isNotEmpty(paths[0])) {
            String saveFilePath = paths[0];

            // The directory is remembered before the extension is added; appending an extension
            // does not change the parent directory.
            storeSelectedSaveFileDirPath(saveFilePath,
                    currentApplicationItemHolder,
                    projectPathsConfigurationItem);

            // The extension comparison ignores case, so "report.TXLF" is kept as is, while
            // "report" gets txlf appended.
            if (!FileUtils.isMatchingExtensionsIgnoreCase(saveFilePath,
                    Arrays.asList(extensions))) {
                saveFilePath = FileUtils.appendExtension(saveFilePath,
                        "txlf");
            }
            return saveFilePath;
        } else {
            throw new ProcessCancelledException();
        }
    }

    /**
     * Same flow as the save-as dialog, but the initial name and extension come from the source
     * file. The remembered directory is kept separately from the save-as one.
     */
    private String getPathUsingDialogSaveTranslated(String targetLocaleCode,
            String sourceFile) {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();

        ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                .getProjectConfigurationItem(
                        ProjectPathsConfigurationItem.class);

        NativeFileDialogConfig config = createSaveTranslatedConfig(
                targetLocaleCode, sourceFile, projectPathsConfigurationItem);

        String[] paths = getNativeDialog().open(config);
        if (paths != null && paths.length > 0
                && StringUtils.isNotEmpty(paths[0])) {
            String translatedFilePath = paths[0];

            storeSelectedTranslatedFileDirPath(translatedFilePath,
                    currentApplicationItemHolder,
                    projectPathsConfigurationItem);

            return translatedFilePath;
        } else {
            throw new ProcessCancelledException();
        }
    }

    /**
     * File-open dialog filtered by the name and extension pairs the filter manager reports. No
     * directory is remembered, and cancelling throws ProcessCancelledException.
     */
    private String getSourceFilePathUsingDialog() {
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setStyle(NativeFileDialogStyle.FILE_OPEN);
        config.setTitle(LOCATE_SOURCE_FILE_DIALOG_TITLE_VIEWABLE);
        Map<String, String> prettyNamesExtensionPairs = getFilterManagerServiceOSGi()
                .getPrettyNameExtensionPairs();
        ConfigUtils.setSupportedExtensions(config, prettyNamesExtensionPairs);

        String[] paths = getNativeDialog().open(config);
        if (paths != null && paths.length > 0
                && StringUtils.isNotEmpty(paths[0])) {
            return paths[0];
        } else {
            throw new ProcessCancelledException();
        }
    }

    private TranslatedFileNameCreator getTranslatedFileNameCreator() {
        return _translatedFileNameCreator;
    }

    /**
     * Only the holder's first xliff id is used. Each lookup step throws ActionServiceException
     * naming the piece that is missing.
     */
    private String provideOriginalSourceLocation(
            XliffDocumentHolderExtended documentHolderExtended) {

        String xliffId = documentHolderExtended.getXliffIds().get(0);
        if (StringUtils.isEmpty(xliffId)) {
            throw new ActionServiceException(
                    "documentHolderExtended doesn't contain information about xliffId");
        }
        BlProject blProject = documentHolderExtended.getBlProject();
        if (blProject == null) {
            throw new ActionServiceException(
                    "documentHolderExtended doesn't contain information about blProject");
        }

        XliffFilesProjectConfigurationItem xliffItem = blProject
                .getProjectConfigurationItem(
                        XliffFilesProjectConfigurationItem.class);

        if (xliffItem == null) {
            throw new ActionServiceException(
                    "blProject doesn't contain information about XliffFilesProjectConfigurationItem");
        }

        XliffDocumentDescriptor desc = xliffItem
                .getXliffDescriptorById(xliffId);
        if (desc == null) {
            throw new ActionServiceException(String.format(
                    "XliffFilesProjectConfigurationItem doesn't contain information about xliff desc for specified xliffId(%s)",
                    xliffId));
        }

        String sourcePath = null;
        // Standalone XLIFF files, and descriptors without a working source path, fall back to the
        // source path stored in the bilingual document itself. The result may still be null, and
        // saveTranslatedInternal allows for that.
        if (desc.isStandaloneXliff() || desc.getWorkingSourcePath() == null) {
            Bilingment document = documentHolderExtended.getDocument();
            sourcePath = document.getSourceFilePath();
        } else {
            sourcePath = desc.getWorkingSourcePath();
        }

        return sourcePath;
    }

    /**
     * On desktop the sourcePath parameter is ignored and the user picks the file. Elsewhere the
     * caller's sourcePath is returned, which checkParameter requires when both useOtherSourceFile
     * and findSourcePath are set.
     */
    private String provideOtherSourceFile(SaveAsFileParameters param) {

        String sourceFilePath = param.getSourcePath();
        if (ContextHolder.getContext().isDesktop()) {
            sourceFilePath = getSourceFilePathUsingDialog();
        }

        return sourceFilePath;
    }

    /**
     * On desktop, the caller's filePath is replaced by the dialog choice, and the target language
     * code shapes the suggested name. Elsewhere filePath is used unchanged.
     */
    private String provideWhereToTranslate(BlProject blProject,
            SaveAsFileParameters param, String originalSourcePath) {

        String translatedFilePath = param.getFilePath();
        if (ContextHolder.getContext().isDesktop()) {
            String targetLocaleCode = blProject.getTargetLanguage().getCode();
            translatedFilePath = getPathUsingDialogSaveTranslated(
                    targetLocaleCode, originalSourcePath);
        }
        return translatedFilePath;
    }

    /**
     * On desktop the filePath argument is replaced by the dialog choice before the whole document
     * is written. Saver exceptions propagate to longProcess, which maps them to messages.
     */
    private void saveAsInternal(XliffDocumentHolderExtended documentHolder,
            String filePath, ProcessMonitor monitor) {
        Bilingment bilingment = documentHolder.getDocument();
        if (ContextHolder.getContext().isDesktop()) {
            filePath = getPathUsingDialogSaveAs(bilingment);
        }
        File file = new File(filePath);
        getBilingmentSaverService().saveAs(bilingment, file, monitor);
    }

    // Private Methods -------------------------------------------------------

    private boolean saveAsOptionSelected(String saveType) {
        return SaveAsFileParameters.SAVE_AS.equals(saveType);
    }

    private boolean saveAsTranslatedOptionSelected(String saveType) {
        return SaveAsFileParameters.SAVE_TRANSLATED.equals(saveType);
    }

    private void saveTranslatedInternal(BilingmentSaverConfiguration config,
            ProgressActionData data, XliffDocumentHolderExtended holder,
            SaveAsFileParameters param) {
        // The caller's filePath is kept as is when findSourcePath is set. On that second pass it
        // already holds the target resolved on the first attempt, stored by
        // showLocateOriginalFileMessage, so the user is not asked for a target again.
        String translatedFilePath = param.getFilePath();

        String originalSourcePath = provideOriginalSourceLocation(holder);
        // A null original path becomes "" for extensionCheck. The checked path only feeds the
        // suggested name and the target's extension; the actual source file comes from the
        // unchecked path.
        String checkedSourcePath = getTranslatedFileNameCreator()
                .extensionCheck(originalSourcePath == null ? "" : originalSourcePath);

        if (!param.isFindSourcePath()) {
            translatedFilePath = provideWhereToTranslate(
                    holder.getBlProject(), param, checkedSourcePath);
        }

        String sourceFilePath = provideSourceLocationForSaveTranslated(param,
                originalSourcePath);

        File sourceFile = null;
        // The target's extension is only added when a source path is known. For example, target
        // "out/manual_de" with checked source "in/manual.docx" gets "docx" appended. With no
        // source path the source file stays null and the target path is used unchanged.
        if (StringUtils.isNotEmpty(sourceFilePath)) {
            translatedFilePath = FileUtils.appendExtension(
                    translatedFilePath,
                    FilenameUtils.getExtension(checkedSourcePath));
            sourceFile = new File(sourceFilePath);
        }
        File target = new File(translatedFilePath);
        config.setTargetFile(target);
        config.setSourceFile(sourceFile);
        config.setBilingment(holder.getDocument());

        config.setCreateUniqueTargetFile(false);

        try {
            getBilingmentSaverService().saveTranslatedFile(config);
        } catch (BilingmentSaverException e) {
            // A missing source on the first attempt becomes a question to the user instead of an
            // error, and the action then ends with no error dialog. Any other saver error, or a
            // missing source once useOtherSourceFile is already set, is rethrown to longProcess.
            if (e.getType() == BilingmentSaverErrorType.SOURCE_FILE_MISSING
                    && !param.isUseOtherSourceFile()) {
                showLocateOriginalFileMessage(data, param,
                        translatedFilePath, sourceFilePath);
            } else {
                throw e;
            }
        }
    }

    private synchronized void setBilingmentSaverService(
            BilingmentSaverService bilingmentSaverService) {
        _bilingmentSaverService = bilingmentSaverService;
    }

    private synchronized void setFilterManagerServiceOSGi(
            FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
        _filterManagerServiceOSGi = filterManagerServiceOSGi;
    }

    private synchronized void setNativeDialog(
            NativeFileDialogService nativeDialog) {
        _nativeDialog = nativeDialog;
    }

    /**
     * Marks the parameters as a retry with another source and stores the resolved target path. It
     * then parks them in the pending pool under this action's command id and shows a warning. The
     * Yes/No button order matches indices 0 and 1 in NoOriginalFilePreprocessor.
     */
    private void showLocateOriginalFileMessage(ProgressActionData data,
            SaveAsFileParameters param, String translatedFilePath,
            String sourceFilePath) {
        String sourcePathForMessage = sourceFilePath == null ? ""
                : sourceFilePath;
        param.setUseOtherSourceFile(true);
        param.setFilePath(translatedFilePath);
        PendingItemHolder pendingItemHolder = new PendingItemHolder(
                getCommandId(), param, new NoOriginalFilePreprocessor());

        String pendingId = getPendingPoolService()
                .addPendingItem(pendingItemHolder);
        displayMessage(data,
                new WuiMessageDialogParam(pendingId,
                        ExecutorCallType.ACTION,
                        WuiMessageDialogParam.DialogType.WARNING,
                        WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
                        String.format(LOCATE_SOURCE_FILE_QUESTION_VIEWABLE,
                                sourcePathForMessage),
                        new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
                                WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
    }

    /**
     * Stores the parent directory of the chosen file and writes the updated item back through the
     * holder, so the next save-as dialog opens there.
     */
    private void storeSelectedSaveFileDirPath(String saveFilePath,
            UpdatableConfigurationItemHolder currentApplicationItemHolder,
            ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        String saveFileDirPath = new File(saveFilePath).getParent();
        projectPathsConfigurationItem.setSaveFileDirPath(saveFileDirPath);
        currentApplicationItemHolder
                .updateProjectConfigurationItem(projectPathsConfigurationItem);
    }

    /**
     * Same as the save-as case, but stored in the separate translated-file directory setting.
     */
    private void storeSelectedTranslatedFileDirPath(String translatedFilePath,
            UpdatableConfigurationItemHolder currentApplicationItemHolder,
            ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        String translatedFileDir = new File(translatedFilePath).getParent();
        projectPathsConfigurationItem
                .setSaveTranslatedFileDirPath(translatedFileDir);
        currentApplicationItemHolder
                .updateProjectConfigurationItem(projectPathsConfigurationItem);
    }

    // Protected methods -----------------------------------------------------

    protected void activate(Map<String, Object> map) {
        saveCommandId(map);
    }

    protected void addBilingmentSaverService(
            BilingmentSaverService service) {
        setBilingmentSaverService(service);
    }

    protected void addFilterManagerServiceOSGi(
            FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
        setFilterManagerServiceOSGi(filterManagerServiceOSGi);
    }

    protected void addNativeFileDialogService(NativeFileDialogService service) {
        setNativeDialog(service);
    }

    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException {
        // getParameterClass declares SaveAsFileParameters, so any other type fails this cast with
        // ClassCastException.
        SaveAsFileParameters param = (SaveAsFileParameters) parameter;

        String docId = param.getDocId();
        if (StringUtils.isEmpty(docId)) {
            throw new ActionServiceException("docId must be definied");
        }

        XliffDocumentHolder doc = getXliffRegistry().getDocument(docId);

        if (doc == null) {
            throw new ActionServiceException("Bad docId");
        }

        String saveType = param.getSaveType();

        if (!saveAsOptionSelected(saveType)
                && !saveAsTranslatedOptionSelected(saveType)) {
            throw new ActionServiceException("Bad saveType");
        }

        // On desktop no path is required because the dialogs supply them. Elsewhere filePath is
        // required in both modes, and sourcePath only on the second pass, after the user chose to
        // locate another source.
        if (!ContextHolder.getContext().isDesktop()) {

            if (StringUtils.isEmpty(param.getFilePath())) {
                throw new ActionServiceException(
                        "Parameter filePath is null.");
            }

            if (param.isUseOtherSourceFile() && param.isFindSourcePath()
                    && StringUtils.isEmpty(param.getSourcePath())) {
                throw new ActionServiceException(
                        "Parameter sourcePath is null.");
            }
        }
    }

    @Override
    protected void longProcess(ProgressActionData data)
            throws ActionServiceException {

        SaveAsFileParameters param = (SaveAsFileParameters) data
                .getActionParam();

        ProcessMonitor monitor = createDefaultProcessMonitor(data);
        notifyStart(data);
        monitor.message(SAVING_FILE_MONITOR_VIEWABLE);

        XliffDocumentHolderExtended doc = getXliffRegistry()
                .getDocument(param.getDocId());

        // Thrown before the try block, so this case is not turned into an error dialog.
        if (doc.getDocument().containsSubdocuments()) {
            throw new IllegalStateException(
                    "Only plain bilingual documents are supported");
        }

        // Stays null on success, and also when the missing-source question was shown instead of an
        // error.
        String errorMessage = null;

        String saveType = param.getSaveType();
        try {
            if (saveAsOptionSelected(saveType)) {
                String newFileLocation = param.getFilePath();
                saveAsInternal(doc, newFileLocation, monitor);
            } else if (saveAsTranslatedOptionSelected(saveType)) {
                BilingmentSaverConfiguration config = createConfig(doc,
                        monitor);
                saveTranslatedInternal(config, data, doc, param);
            }
        } catch (BilingmentSaverException e) {
            LOG.error(e.getMessage(), e);
            // INVALID_FILTER and TARGET_FILE_MISSING get specific texts. ALIGN_ERROR gets the
            // generic text plus the exception message after a "<br/>" line break. Any other type
            // gets the generic text.
            if (e.getType() == BilingmentSaverErrorType.INVALID_FILTER) {
                errorMessage = FILTER_IS_NOT_FOUND_VIEWABLE;
            } else if (e.getType() == BilingmentSaverErrorType.TARGET_FILE_MISSING) {
                errorMessage = DIRECTORY_OF_TRANSLATED_FILE_INVALID_VIEWABLE;
            } else if (e.getType() == BilingmentSaverErrorType.ALIGN_ERROR) {
                errorMessage = ERROR_WHILE_SAVING_FILE_VIEWABLE
                        + "<br/>" + MORE_DETAILS_VIEWABLE + e.getMessage();
            } else {
                errorMessage = ERROR_WHILE_SAVING_FILE_VIEWABLE;
            }
        }

        catch (ActionServiceException | ProcessCancelledException e) {
            // Validation failures and cancelled dialogs pass through unchanged, so a cancel shows
            // no error. This catch must stay above the general Exception catch.
            throw e;
        }

        catch (Exception e) {
            // Any other failure is logged and reported with the generic saving-error text.
            LOG.error(e.getMessage(), e);
            errorMessage = ERROR_WHILE_SAVING_FILE_VIEWABLE;
        }

        // Reached on success and after every mapped error, but not when an exception was rethrown
        // above.
        monitor.finished();

        if (errorMessage != null) {
            displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errorMessage);
        }
    }

    /**
     * Returns the original source path unless findSourcePath is set. In that case another source
     * comes from a dialog on desktop, or from the sourcePath parameter elsewhere.
     */
    protected String provideSourceLocationForSaveTranslated(
            SaveAsFileParameters param, String originalSourcePath)
            throws ActionServiceException {

        boolean findSourceLocation = param.isFindSourcePath();
        String sourcePath = originalSourcePath;

        if (findSourceLocation) {
            sourcePath = provideOtherSourceFile(param);
        }

        return sourcePath;
    }

    /**
     * Clears the field only when the departing service is the one held. This way, unbinding an
     * older instance after a newer one was bound keeps the newer one.
     */
    protected void removeBilingmentSaverService(
            BilingmentSaverService service) {
        if (service.equals(getBilingmentSaverService())) {
            setBilingmentSaverService(null);
        }
    }

    protected void removeFilterManagerServiceOSGi(
            FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
        if (filterManagerServiceOSGi.equals(getFilterManagerServiceOSGi())) {
            setFilterManagerServiceOSGi(null);
        }
    }

    protected void removeNativeFileDialogService(
            NativeFileDialogService service) {
        if (service.equals(getNativeDialog())) {
            setNativeDialog(null);
        }
    }
}
