/*
 * Runs a bilingual review export for the chosen documents of one target-language project and
 * reports the outcome to the user. longProcess resolves the multilingual and bilingual projects
 * and refuses to continue while any selected document is open. It then builds a
 * BilingualExportConfig (locales, options, output directory, optional HTML report, XLIFF files),
 * connects the selected glossaries and runs the export. When an EfmGlpExchangerService is bound
 * (isOnline), it also creates and uploads a GLP and sends the produced review document to the
 * client as a download. Steps share one ObjectHolder<String> for the error message: most later
 * steps check it and skip once it is set, and at the end a non-null message is logged and shown in
 * an error dialog. Services arrive through add/remove hooks that write synchronized fields, and
 * whether the exchanger service is present selects the online or desktop branch throughout.
 */
package org.brarimex.editor.project.bilingualexport;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingualexport.services.BilingualExportConfig;
import org.brarimex.editor.bilingualexport.services.BilingualExportImportException;
import org.brarimex.editor.bilingualexport.services.BilingualExportImportResultType;
import org.brarimex.editor.bilingualexport.services.BilingualExportImportService;
import org.brarimex.editor.bilingualexport.services.BilingualExportResult;
import org.brarimex.editor.bilingualexport.services.BilingualExportType;
import org.brarimex.editor.bilingualexport.services.FileMessageResult;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.FeatureSwitch;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.download.services.SafeFileReferencesKeeperService;
import org.brarimex.editor.efm.services.EfmGlpExchangerCreateGlpResult;
import org.brarimex.editor.efm.services.EfmGlpExchangerService;
import org.brarimex.editor.efm.services.EfmGlpExchangerUploadGlpResult;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryOptionsConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryRepositoryHolder;
import org.brarimex.editor.glossary.services.GlossaryRestrictionsService;
import org.brarimex.editor.glossary.services.GlossarySearchConfiguration;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceErrorHolder;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.GlossaryServiceResult;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.BilingualExportImportConfigurationItem;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.preview.services.HtmlPreviewService;
import org.brarimex.editor.preview.services.PreviewException;
import org.brarimex.editor.project.actions.commons.AbstractProjectAction;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;
import org.brarimex.editor.project.exportimport.services.ExportProjectResult;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.webserver.services.FileDownloadParameter;
import org.brarimex.editor.webserver.services.FileHolder;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.QueryMatchLocation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjBilingualExportAction extends AbstractProjectAction {

    private static final Logger LOG = LoggerFactory.getLogger(ProjBilingualExportAction.class);

    /**
     * Prefix and suffix handed to File.createTempFile, which puts a unique random part between
     * them, giving names such as BilingualExportReport plus digits plus .html.
     */
    private static final String REPORT_NAME = "BilingualExportReport";

    private static final String REPORT_SUFFIX = ".html";

    /**
     * The _VIEWABLE constants are looked up through Messages once, when the class loads; plain
     * constants like this one are fixed English text used as exception messages.
     */
    protected static final String BAD_TARGET_LANGUAGE_PARAMETER = "Parameter targetLanguage is empty or null!";

    protected static final String BILINGUAL_EXPORT_FAILED_VIEWABLE = Messages.getString("ProjBilingualExportAction.14"); //$NON-NLS-1$

    protected static final String DIALOG_TITLE = Messages.getString("ProjBilingualExportAction.12"); //$NON-NLS-1$

    /**
     * Format pattern filled with a random UUID in tempDirBilingualFiles, so each online export
     * gets its own directory named bilingualExportFiles_ followed by the 36-character UUID.
     */
    protected static final String DIR_BILINGUAL_FILES_NAME = "bilingualExportFiles_%s";

    protected static final String DIR_PATH_DOESNT_EXIST_VIEWABLE = Messages.getString("ProjBilingualExportAction.7"); //$NON-NLS-1$

    protected static final String ERROR_CREATE_DIR_BILINGUAL_FILES_VIEWABLE = Messages.getString("ProjBilingualExportAction.11"); //$NON-NLS-1$

    protected static final String ERROR_CREATE_REPORT_FILE_VIEWABLE = Messages.getString("ProjBilingualExportAction.10"); //$NON-NLS-1$

    protected static final String ERROR_CREATING_GLP_VIEWABLE = Messages.getString("ProjBilingualExportAction.6"); //$NON-NLS-1$

    protected static final String ERROR_REPORT_DIRECTORY_VIEWABLE = Messages.getString("ProjBilingualExportAction.9"); //$NON-NLS-1$

    protected static final String EXPORT_UNSUCCESSFUL_VIEWABLE = Messages.getString("ProjBilingualExportAction.3"); //$NON-NLS-1$

    protected static final String FILE_ERROR_HEADER_VIEWABLE = Messages.getString("ProjBilingualExportAction.13"); //$NON-NLS-1$

    protected static final String FILE_NOT_FOUND_VIEWABLE = Messages.getString("ProjBilingualExportAction.2"); //$NON-NLS-1$

    /**
     * Key of the extra upload request parameter that createAdditionalRequestParameters always sets
     * to the string false.
     */
    protected static final String FINISHED_TRANSLATION = "finishedTranslation";

    protected static final String GLOSSARY_CONNECTION_ERROR_VIEWABLE = Messages.getString("ProjBilingualExportAction.1"); //$NON-NLS-1$

    protected static final String NO_FILE_SELECTED_VIEWABLE = Messages.getString("ProjBilingualExportAction.0"); //$NON-NLS-1$

    protected static final String NOT_DIRECTORY_VIEWABLE = Messages.getString("ProjBilingualExportAction.8"); //$NON-NLS-1$

    protected static final String NULL_DIR_PATH = "Parameter directoryPath is empty or null!";

    /**
     * Fixed name of the report subdirectory created under the user's temp directory in online
     * mode; unlike the export directory it carries no UUID.
     */
    protected static final String REPORT_DIR = "bilingualReviewReport";

    protected static final String SOME_XLIFF_OPENED_VIEWABLE = Messages.getString("ProjBilingualExportAction.4"); //$NON-NLS-1$

    protected static final String UNABLE_TO_SAVE_FILE_VIEWABLE = Messages.getString("ProjBilingualExportAction.5"); //$NON-NLS-1$

    /**
     * Message of the ActionServiceException thrown when the native directory dialog returns no
     * path.
     */
    protected static final String USER_CANCELED_ACTION = "User canceled action.";

    /**
     * Each service field is written only through the synchronized setters and read through the
     * matching synchronized getters. Any of them becomes null again once its remove hook matches.
     */
    private AppResourcesService _appResourcesService;

    private BilingualExportImportService _bilingualExportImportService;

    /**
     * Besides serving GLP creation and upload, the mere presence of this service makes isOnline
     * true and switches every online/desktop branch.
     */
    private EfmGlpExchangerService _efmGlpExchangerService;

    private GlossaryRestrictionsService _glossaryRestrictionsService;

    private GlossaryService _glossaryService;

    private HtmlPreviewService _htmlPreviewService;

    private NativeFileDialogService _nativeFileDialogService;

    private OpenedXliffRegistryService _openedXliffRegistryService;

    private SafeFileReferencesKeeperService _safeFileRefKeeperService;

    /**
     * Declares the parameter type that checkParameter and longProcess cast their argument to; the
     * two must stay in line.
     */
    @Override
    public Class<?> getParameterClass() {
        return ProjBilingualExportParameter.class;
    }

    /**
     * Removes the leftovers and then throws ProcessCancelledException, so it never returns
     * normally; the switch in handleExportResult and the cancellation check in longProcess depend
     * on that to stop all further steps.
     */
    private void abortAction(BilingualExportConfig config) {
        clearResourceLeftovers(config.getBilingualExportLocation(), config.getReportLocation());
        throw new ProcessCancelledException();
    }

    /**
     * Finds the first open document holder that belongs to the same bilingual project and takes
     * its XLIFF ids. If no holder matches, the list stays empty and the check passes. Example:
     * selected [a, b] and open [b, c] share b, so the result is false and the message is stored.
     */
    private boolean areAllDocumentsClosed(BlProject blProject, List<String> selectedXliffIds, ObjectHolder<String> errorMessageHolder) {
        List<String> openedXliffIds = new ArrayList<>();
        List<String> openedDocIds = getOpenedXliffRegistryService().getOpenedDocIds();
        for (String openedDocId : openedDocIds) {
            XliffDocumentHolder documentHolder = getOpenedXliffRegistryService().getDocumentHolder(openedDocId);
            if (documentHolder.getBlProject().equals(blProject)) {
                openedXliffIds = documentHolder.getXliffIds();
                break;
            }
        }
        // Collections.disjoint is true when the lists share no element, and it is also true when
        // either list is empty.
        boolean allDocsClosed = Collections.disjoint(selectedXliffIds, openedXliffIds);
        if (!allDocsClosed) {
            errorMessageHolder.setObject(SOME_XLIFF_OPENED_VIEWABLE);
        }
        return allDocsClosed;
    }

    /**
     * Online, the export location is a private temp directory, so it is deleted. On desktop, it is
     * the directory the user picked, so it is left alone and only the report file is removed.
     */
    private void clearResourceLeftovers(String bilingualExportLocation, String reportLocation) {
        if (isOnline()) {
            FileUtils.deleteFile(bilingualExportLocation);
        }
        FileUtils.deleteFile(reportLocation);
    }

    /**
     * Yields a single-entry map {finishedTranslation=false} that is sent with the GLP upload.
     */
    private Map<String, String> createAdditionalRequestParameters() {
        Map<String, String> optionalRequestParameters = new HashMap<>();
        optionalRequestParameters.put(FINISHED_TRANSLATION, String.valueOf(Boolean.FALSE));
        return optionalRequestParameters;
    }

    /**
     * Builds a directory-open dialog that starts at the path storeSelectedPath saved after the
     * previous export.
     */
    private NativeFileDialogConfig createNativeFileDialog(ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        config.setTitle(DIALOG_TITLE);
        config.setStyle(NativeFileDialogStyle.DIRECTORY_OPEN);
        ConfigUtils.setInitialDir(config, projectPathsConfigurationItem.getProjBilingualExportDirPath());
        return config;
    }

    /**
     * Runs only when no earlier step stored an error. FileNotFoundException has to be caught
     * before IOException because it is a subclass, so missing files get their own message. An
     * IllegalArgumentException thrown by handleExportResult for an unknown result type also ends
     * up here as EXPORT_UNSUCCESSFUL.
     */
    private void doBilingualExport(BilingualExportConfig config, ObjectHolder<String> errorMessageHolder, ProcessMonitor monitor) {
        if (errorMessageHolder.isNull()) {
            try {
                BilingualExportResult bilingualExportResult = getBilingualExportImportService().bilingualExport(config, monitor);
                handleExportResult(bilingualExportResult, config, errorMessageHolder);
            } catch (FileNotFoundException e) {
                LOG.error(e.getMessage(), e);
                errorMessageHolder.setObject(FILE_NOT_FOUND_VIEWABLE);
            } catch (IOException | IllegalArgumentException | BilingualExportImportException e) {
                LOG.error(e.getMessage(), e);
                errorMessageHolder.setObject(EXPORT_UNSUCCESSFUL_VIEWABLE);
            }
        }
    }

    /**
     * Looks up the produced review document in the export directory and registers it with the
     * keeper service to obtain a download id. It then queues a pending safeFileDownload item and
     * tells the client-side executor to fetch it. When no matching file is found, nothing is sent
     * and no error is recorded.
     */
    private void downloadAndDeleteBilingualFile(String bilingualLocation) {
        File bilingualFile = provideBilingualExportedFile(bilingualLocation);
        if (bilingualFile != null) {
            FileHolder fileHolder = new FileHolder(bilingualFile, true, true);
            String downloadId = getSafeFileReferencesKeeperService().registerFileHolder(fileHolder);
            FileDownloadParameter fileDownloadParameter = new FileDownloadParameter(downloadId);
            String pendingId = getPendingPoolService().addPendingItem(
                    new PendingItemHolder("safeFileDownload", fileDownloadParameter, new NullPreprocessor()));
            WuiExecutor wuiExecutor = getWuiElementHolder().getElement(WuiExecutor.class);
            wuiExecutor.execute(pendingId, ExecutorCallType.FILE_DOWNLOADER);
            createState(wuiExecutor);
        }
    }

    /**
     * The getters synchronize on this instance, matching the setters, so an action thread sees the
     * latest binding or unbinding.
     */
    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private synchronized BilingualExportImportService getBilingualExportImportService() {
        return _bilingualExportImportService;
    }

    private synchronized EfmGlpExchangerService getEfmGlpExchangerService() {
        return _efmGlpExchangerService;
    }

    private synchronized GlossaryRestrictionsService getGlossaryRestrictionsService() {
        return _glossaryRestrictionsService;
    }

    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    private synchronized HtmlPreviewService getHtmlPreviewService() {
        return _htmlPreviewService;
    }

    private synchronized NativeFileDialogService getNativeFileDialogService() {
        return _nativeFileDialogService;
    }

    private synchronized OpenedXliffRegistryService getOpenedXliffRegistryService() {
        return _openedXliffRegistryService;
    }

    private synchronized SafeFileReferencesKeeperService getSafeFileReferencesKeeperService() {
        return _safeFileRefKeeperService;
    }

    /**
     * ERROR turns the per-file messages into one HTML message. ABORT calls abortAction, which
     * throws, so the break after it is never reached. SUCCESS leaves the holder untouched. Any
     * other constant throws.
     */
    private void handleExportResult(BilingualExportResult bilingualExportResult, BilingualExportConfig config, ObjectHolder<String> errorMessageHolder) {
        BilingualExportImportResultType resultType = bilingualExportResult.getBilingualOperationResultType();
        switch (resultType) {
        case ERROR:
            String errorMessage = transformErrorMessages(bilingualExportResult.getTxlfsMessageResult());
            errorMessageHolder.setObject(errorMessage);
            break;
        case ABORT:
            abortAction(config);
            break;
        case SUCCESS:
            break;
        default:
            throw new IllegalArgumentException(String.format("%s is unsupported result type", resultType.toString()));
        }
    }

    /**
     * True exactly while an EfmGlpExchangerService is bound; a removal in the middle of an action
     * can change the answer between calls.
     */
    private boolean isOnline() {
        return getEfmGlpExchangerService() != null;
    }

    /**
     * Preview failures are only logged. The export still counts as successful and no error dialog
     * appears.
     */
    private void openHtmlReport(String reportFilePath, ProgressActionData data) {
        try {
            getHtmlPreviewService().provideHtmlPreviewer().previewHtmlFile(
                    reportFilePath,
                    new WuiContext(this, data));
        } catch (PreviewException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Glossary options come from the multilingual project and the glossary list comes from the
     * bilingual project. Connection problems are stored in the holder rather than thrown.
     */
    private void prepareAdditionalBilingualExportConfig(BilingualExportConfig config, ProcessMonitor monitor, MlProject mlProject, BlProject blProject,
            ObjectHolder<String> errorMessageHolder) {
        GlossaryOptionsConfigurationItem glossaryOptionsItem =
                mlProject.getProjectConfigurationItem(GlossaryOptionsConfigurationItem.class);
        GlossaryProjectConfigurationItem glossaryProjItem =
                blProject.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
        prepareGlossaryConfig(config,
                monitor,
                glossaryProjItem,
                glossaryOptionsItem,
                errorMessageHolder);
    }

    /**
     * Fills the config step by step. Problems choosing the output directory or the report file
     * only set the holder, and the config is still returned with whatever could be filled, so
     * longProcess must check the holder before exporting. A cancelled desktop dialog throws
     * ActionServiceException out of this method.
     */
    private BilingualExportConfig prepareBilingualExportConfig(ProjBilingualExportParameter parameter, MlProject mlProject,
            BlProject blProject, ObjectHolder<String> errorMessageHolder) {
        BilingualExportConfig config = new BilingualExportConfig();
        config.setSourceLocale(blProject.getSourceLanguage());
        config.setTargetLocale(blProject.getTargetLanguage());
        BilingualExportImportConfigurationItem bilingualExportItem =
                mlProject.getProjectConfigurationItem(BilingualExportImportConfigurationItem.class);
        MlSharedDataConfigurationItem sharedItem =
                mlProject.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
        prepareBilingualExportOptions(config, bilingualExportItem, sharedItem);
        UserContext context = ContextHolder.getContext();
        String tempUserDirName = context.getTempUserDir();
        // Depending on the branch, this is a fresh temp directory or the user's directory, or null
        // if a step failed and the holder was set.
        String bilingualLocation = provideBilingualFilesLocation(tempUserDirName, parameter, errorMessageHolder);
        config.setBilingualExportLocation(bilingualLocation);
        config.setIncludeAppName(true);
        config.setIncludeInstructions(true);
        config.setIncludeLegend(true);
        config.setIncludeThisDocument(true);
        // The report goes to its own temp directory online, and next to the exported files on
        // desktop. If bilingualLocation is null, prepareBilingualExportReport stores the
        // report-directory message in place of the earlier one.
        boolean openReportAfter = bilingualExportItem.isOpenReportAfterExport();
        if (openReportAfter) {
            String reportDirectory;
            if (isOnline()) {
                reportDirectory = provideReportDirectoryOnline(tempUserDirName);
            } else {
                reportDirectory = bilingualLocation;
            }
            prepareBilingualExportReport(config, reportDirectory, errorMessageHolder);
        }
        List<String> docIds = parameter.getDocIds();
        // docIds is non-empty here because checkParameter rejects a null or empty list.
        List<File> xliffFiles = provideXliffFiles(blProject, docIds);
        config.setTxlfFiles(xliffFiles);
        return config;
    }

    /**
     * The export type is always the bilingual review export. Online, all files go into one review
     * document regardless of the stored preference, which fits the download step picking a single
     * file from the directory.
     */
    private void prepareBilingualExportOptions(BilingualExportConfig config, BilingualExportImportConfigurationItem bilingualItem,
            MlSharedDataConfigurationItem sharedItem) {
        config.setExportType(BilingualExportType.BILINGUAL_REVIEW_EXPORT);
        config.setExcludeNotes(bilingualItem.isExcludeNotesColumn());
        config.setTrackChanges(bilingualItem.isTrackChanges());
        config.setProtectDocument(bilingualItem.isProtectDocument());
        config.setOutputExtension(bilingualItem.getOutputExtension());
        config.setHideMtScore(sharedItem.isHideMtScore());
        boolean exportAsOneBilingualFile = isOnline() ? true : bilingualItem.isExportAsOneBilingualFile();
        config.setExportAllTxlfsToOneReview(exportAsOneBilingualFile);
    }

    /**
     * createReport is set to true even when the directory is missing or the file cannot be made;
     * in those cases the holder carries the error. createTempFile creates an empty file right
     * away, so the path exists before the export writes to it, and clearResourceLeftovers removes
     * it after a failure.
     */
    private void prepareBilingualExportReport(BilingualExportConfig config, String reportDirectoryPath, ObjectHolder<String> errorHolder) {
        config.setCreateReport(true);
        if (reportDirectoryPath == null) {
            errorHolder.setObject(ERROR_REPORT_DIRECTORY_VIEWABLE);
        } else {
            try {
                File directory = new File(reportDirectoryPath);
                File reportFile = File.createTempFile(REPORT_NAME, REPORT_SUFFIX, directory);
                config.setReportLocation(reportFile.getAbsolutePath());
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
                errorHolder.setObject(ERROR_CREATE_REPORT_FILE_VIEWABLE);
            }
        }
    }

    /**
     * Only descriptors marked selected take part. The restrictions service may refuse and write
     * its own message into the holder. An empty selection does nothing and leaves the config
     * without a glossary search.
     */
    private void prepareGlossaryConfig(BilingualExportConfig config, ProcessMonitor monitor,
            GlossaryProjectConfigurationItem glossaryProjItem, GlossaryOptionsConfigurationItem glossaryOptionsItem,
            ObjectHolder<String> errorMessageHolder) {
        List<GlossaryConnectionDescriptor> descriptors = provideSelectedDescriptors(glossaryProjItem);
        boolean canWorkWithGlossaries =
                getGlossaryRestrictionsService().canWorkWithSelectedGlossaries(descriptors, errorMessageHolder);
        if (canWorkWithGlossaries && !descriptors.isEmpty()) {
            GlossaryRepositoryHolder glossaryRepositoryHolder = null;
            try {
                GlossaryServiceResult<GlossaryRepositoryHolder> glossaryResult =
                        getGlossaryService().glossaryConnectWithBatchClient(glossaryProjItem, monitor);
                List<GlossaryServiceErrorHolder> errors = glossaryResult.getErrors();
                // Only the first reported error is shown. If that entry is null, the generic
                // connection message is used instead.
                if (!errors.isEmpty()) {
                    GlossaryServiceErrorHolder error = errors.get(0);
                    errorMessageHolder.setObject(error != null ? error.getErrorMessage() : GLOSSARY_CONNECTION_ERROR_VIEWABLE);
                } else {
                    glossaryRepositoryHolder = glossaryResult.getResult();
                }
            } catch (GlossaryServiceException e) {
                LOG.error(e.getMessage(), e);
                errorMessageHolder.setObject(GLOSSARY_CONNECTION_ERROR_VIEWABLE);
            }
            // The search configuration is attached only after a successful connection and matches
            // terms against the source text.
            if (glossaryRepositoryHolder != null) {
                GlossarySearchConfiguration searchConfig = new GlossarySearchConfiguration();
                searchConfig.setMaxResultSize(glossaryOptionsItem.getMaxResultSize());
                searchConfig.setIncudeFuzzyMatches(glossaryOptionsItem.isIncludeFuzzyMatches());
                searchConfig.setIgnoreCaseTermHighlights(glossaryOptionsItem.isIgnoreCaseTermHighlights());
                searchConfig.setMatchLocation(QueryMatchLocation.SOURCE);
                searchConfig.setGlossaryRepositoryHolder(glossaryRepositoryHolder);
                config.setGlossarySearchConfiguration(searchConfig);
            }
        }
    }

    /**
     * Creates a GLP for the selected documents and uploads the first created bilingual GLP file
     * with the caller's token. The process monitor's 30 and 30 sub-monitor weights split this
     * share between creation and upload.
     */
    private void processSaveToPd(MlProject mlProject, List<String> docIds, String token, ProcessMonitor monitor,
            ObjectHolder<String> errorMessageHolder) {
        ProcessMonitor createGlpMonitor = monitor.getSubMonitor(30.0);
        EfmGlpExchangerCreateGlpResult createGlpResult =
                getEfmGlpExchangerService().createGlp(docIds, mlProject, createGlpMonitor);
        if (createGlpResult.isErrorOccurred()) {
            errorMessageHolder.setObject(ERROR_CREATING_GLP_VIEWABLE);
        } else {
            ExportProjectResult exportProjectResult = createGlpResult.getExportResult();
            File glpFile = exportProjectResult.getCreatedBilingualGlpFiles().get(0);
            Map<String, String> additionalParameters = createAdditionalRequestParameters();
            ProcessMonitor uploadGlpMonitor = monitor.getSubMonitor(30.0);
            EfmGlpExchangerUploadGlpResult uploadResult =
                    getEfmGlpExchangerService().uploadGlp(glpFile, additionalParameters, token, uploadGlpMonitor);
            // An expired session is handled only while the feature switch is on: it records a
            // failure and opens the connection-lost dialog unless that dialog is already open.
            // With the switch off, control falls through to the plain upload-error check.
            if (uploadResult.getUploadResult() != null && uploadResult.getUploadResult().isSessionExpired()
                    && FeatureSwitch.TSR_DIRECT_LINK_ENABLED) {
                errorMessageHolder.setObject(BILINGUAL_EXPORT_FAILED_VIEWABLE);
                WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
                InitDialogData initDialogData =
                        getInitDialogDataCollector().getInitDialogData(FrequentDialog.AUTH_APP_CONNECTION_LOST);
                String dialogId = initDialogData.getDialogId();
                if (!dialog.isDialogOpened(dialogId)) {
                    atomicOpenDialog(dialog, initDialogData);
                }
            } else if (uploadResult.isErrorOccurred()) {
                errorMessageHolder.setObject(UNABLE_TO_SAVE_FILE_VIEWABLE);
            }
        }
    }

    /**
     * listFiles returns null when the path is not a readable directory, and then the result is
     * null. Otherwise the method returns the first regular .doc, .docx or .rtf file (extension
     * case ignored) in which the service detects at least one review id. The HTML report is
     * skipped by its extension. listFiles gives no guaranteed order.
     */
    private File provideBilingualExportedFile(String directoryPath) {
        File bilingualFile = null;
        File directory = new File(directoryPath);
        File[] allFiles = directory.listFiles();
        if (allFiles != null && allFiles.length > 0) {
            List<String> extensions = Arrays.asList(new String[] { "doc", "docx", "rtf" });
            for (File file : allFiles) {
                if (!file.isDirectory() && FileUtils.isMatchingExtensionsIgnoreCase(file.getName(), extensions)) {
                    Set<String> reviewIds = getBilingualExportImportService().detectIdsInReviewFile(file);
                    if (!reviewIds.isEmpty()) {
                        bilingualFile = file;
                        break;
                    }
                }
            }
        }
        return bilingualFile;
    }

    private String provideBilingualFilesLocation(String tempUserDirName, ProjBilingualExportParameter parameter,
            ObjectHolder<String> errorMessageHolder) {
        String bilingualFilesDirPath;
        if (isOnline()) {
            bilingualFilesDirPath = provideDirBilingualFilesOnline(tempUserDirName, errorMessageHolder);
        } else {
            bilingualFilesDirPath = provideDirBilingualFilesDesktop(parameter, errorMessageHolder);
        }
        return bilingualFilesDirPath;
    }

    /**
     * In a desktop context the user picks the directory in a native dialog, and cancelling throws.
     * Otherwise the path must come in the parameter: a blank path throws, while a missing path or
     * a non-directory only sets the holder and returns null.
     */
    private String provideDirBilingualFilesDesktop(ProjBilingualExportParameter parameter, ObjectHolder<String> errorMessageHolder) {
        String result = null;
        if (ContextHolder.getContext().isDesktop()) {
            UpdatableConfigurationItemHolder currentApplicationItemHolder =
                    getProjectManager().getCurrentApplicationConfigurationItemHolder();
            ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
                    .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
            NativeFileDialogConfig config = createNativeFileDialog(projectPathsConfigurationItem);
            String[] dialogPaths = getNativeFileDialogService().open(config);
            if (dialogPaths == null || dialogPaths.length == 0) {
                throw new ActionServiceException(USER_CANCELED_ACTION);
            }
            result = dialogPaths[0];
            // The parent of the chosen directory is stored, so choosing /data/out makes the next
            // dialog start at /data. For a root path getParent gives null, and null is what gets
            // stored.
            storeSelectedPath(result, currentApplicationItemHolder, projectPathsConfigurationItem);
        } else {
            if (StringUtils.isEmpty(parameter.getDirectoryPath())) {
                throw new ActionServiceException(NULL_DIR_PATH);
            }
            File file = new File(parameter.getDirectoryPath());
            if (!file.exists()) {
                errorMessageHolder.setObject(DIR_PATH_DOESNT_EXIST_VIEWABLE);
            } else if (!file.isDirectory()) {
                errorMessageHolder.setObject(NOT_DIRECTORY_VIEWABLE);
            } else {
                result = parameter.getDirectoryPath();
            }
        }
        return result;
    }

    /**
     * Creates a uniquely named directory under the user's temp directory. An IOException only sets
     * the holder (it is not logged) and null is returned.
     */
    private String provideDirBilingualFilesOnline(String tempUserDirName, ObjectHolder<String> errorMessageHolder) {
        String tempDirPath = null;
        try {
            String dirName = tempDirBilingualFiles();
            File tempDir =
                    getAppResourcesService().getTempResourcesProvider().createTempDir(tempUserDirName, dirName);
            tempDirPath = tempDir.getAbsolutePath();
        } catch (IOException e) {
            errorMessageHolder.setObject(ERROR_CREATE_DIR_BILINGUAL_FILES_VIEWABLE);
        }
        return tempDirPath;
    }

    /**
     * Failure here is logged and yields null. prepareBilingualExportReport then turns that null
     * into the report-directory error.
     */
    private String provideReportDirectoryOnline(String tempUserDirName) {
        String reportDirectoryPath = null;
        try {
            File reportDirectory = getAppResourcesService().getTempResourcesProvider().createTempDir(tempUserDirName, REPORT_DIR);
            reportDirectoryPath = reportDirectory.getAbsolutePath();
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }
        return reportDirectoryPath;
    }

    /**
     * Builds a new list, so filtering never changes the project's stored descriptors.
     */
    private List<GlossaryConnectionDescriptor> provideSelectedDescriptors(
            GlossaryProjectConfigurationItem glossaryProjItem) {
        List<GlossaryConnectionDescriptor> descriptors = new ArrayList<>();
        for (GlossaryConnectionDescriptor desc : glossaryProjItem.getGlossaryConnectionDescriptors()) {
            if (desc.isSelected()) {
                descriptors.add(desc);
            }
        }
        return descriptors;
    }

    /**
     * Keeps the order of docIds and resolves each id to the absolute path of its XLIFF file inside
     * the bilingual project.
     */
    private List<File> provideXliffFiles(BlProject blProject, List<String> docIds) {
        List<File> xliffFiles = new ArrayList<>(docIds.size());
        XliffFilesProjectConfigurationItem xliffItem = blProject
                .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
        for (String docId : docIds) {
            XliffDocumentDescriptor xliffDesc = xliffItem.getXliffDescriptorById(docId);
            String xliffPath = xliffDesc.getAbsoluteXliffPath(blProject);
            xliffFiles.add(new File(xliffPath));
        }
        return xliffFiles;
    }

    /**
     * Each stage checks the holder first: an earlier export error skips the upload, and a failed
     * upload skips the download.
     */
    private void saveTxlfAndDownloadBilingualFile(ObjectHolder<String> errorMessageHolder, MlProject mlProject,
            List<String> docIds, String token, String bilingualExportLocation, ProcessMonitor monitor) {
        if (errorMessageHolder.isNull()) {
            processSaveToPd(mlProject, docIds, token, monitor, errorMessageHolder);
        }
        if (errorMessageHolder.isNull()) {
            downloadAndDeleteBilingualFile(bilingualExportLocation);
        }
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private synchronized void setBilingualExportImportService(BilingualExportImportService bilingualExportImportService) {
        _bilingualExportImportService = bilingualExportImportService;
    }

    private synchronized void setEfmGlpExchangerService(EfmGlpExchangerService efmGlpExchangerService) {
        _efmGlpExchangerService = efmGlpExchangerService;
    }

    private synchronized void setGlossaryRestrictionsService(GlossaryRestrictionsService glossaryRestrictionsService) {
        _glossaryRestrictionsService = glossaryRestrictionsService;
    }

    private synchronized void setGlossaryService(GlossaryService glossaryService) {
        _glossaryService = glossaryService;
    }

    private synchronized void setHtmlPreviewService(HtmlPreviewService htmlPreviewService) {
        _htmlPreviewService = htmlPreviewService;
    }

    private synchronized void setNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
        _nativeFileDialogService = nativeFileDialogService;
    }

    private synchronized void setOpenedXliffRegistryService(OpenedXliffRegistryService openedXliffRegistryService) {
        _openedXliffRegistryService = openedXliffRegistryService;
    }

    private synchronized void setSafeFileReferencesKeeperService(SafeFileReferencesKeeperService safeFileRefKeeperService) {
        _safeFileRefKeeperService = safeFileRefKeeperService;
    }

    /**
     * Writes the chosen directory's parent into the application-level paths item and saves it
     * through the holder so that it persists.
     */
    private void storeSelectedPath(String selectedPath, UpdatableConfigurationItemHolder currentApplicationItemHolder,
            ProjectPathsConfigurationItem projectPathsConfigurationItem) {
        String bilingualExportParentDirPath = new File(selectedPath).getParent();
        projectPathsConfigurationItem.setProjBilingualExportDirPath(bilingualExportParentDirPath);
        currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
    }

    /**
     * A random UUID keeps concurrent or repeated exports in the same user temp directory from
     * sharing a directory.
     */
    private String tempDirBilingualFiles() {
        String id = UUID.randomUUID().toString();
        return String.format(DIR_BILINGUAL_FILES_NAME, id);
    }

    /**
     * Builds one HTML fragment for the error dialog. Example: a file with messages [x, "", y]
     * gives the formatted header with its absolute path, then <br/>, x<br/>, y<br/>. Empty
     * messages are skipped, but every file still gets its header line.
     */
    private String transformErrorMessages(List<FileMessageResult> filesMessageResult) {
        StringBuilder allFilesMessageBuilder = new StringBuilder();
        for (FileMessageResult fileMessageResult : filesMessageResult) {
            String fileErrorHeader = String.format(FILE_ERROR_HEADER_VIEWABLE, fileMessageResult.getFile().getAbsolutePath());
            allFilesMessageBuilder.append(fileErrorHeader);
            allFilesMessageBuilder.append("<br/>");
            for (String errorMessage : fileMessageResult.getErrorMessages()) {
                if (StringUtils.isNotEmpty(errorMessage)) {
                    allFilesMessageBuilder.append(errorMessage);
                    allFilesMessageBuilder.append("<br/>");
                }
            }
        }
        return allFilesMessageBuilder.toString();
    }

    /**
     * Binding hooks, one per service, each delegating to the synchronized setter.
     */
    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addBilingualExportImportService(BilingualExportImportService service) {
        setBilingualExportImportService(service);
    }

    protected void addEfmGlpExchangerService(EfmGlpExchangerService service) {
        setEfmGlpExchangerService(service);
    }

    protected void addGlossaryRestrictionsService(GlossaryRestrictionsService service) {
        setGlossaryRestrictionsService(service);
    }

    protected void addGlossaryService(GlossaryService service) {
        setGlossaryService(service);
    }

    protected void addHtmlPreviewService(HtmlPreviewService service) {
        setHtmlPreviewService(service);
    }

    protected void addNativeFileDialogService(NativeFileDialogService service) {
        setNativeFileDialogService(service);
    }

    protected void addOpenedXliffRegistryService(OpenedXliffRegistryService service) {
        setOpenedXliffRegistryService(service);
    }

    protected void addSafeFileReferencesKeeperService(SafeFileReferencesKeeperService service) {
        setSafeFileReferencesKeeperService(service);
    }

    /**
     * Checks in a fixed order and throws on the first failure: project id, target language, then
     * documents. Only the missing-documents case uses a translated message together with the extra
     * true flag.
     */
    @Override
    protected void checkParameter(AbstractProjectActionParameter parameter) throws ActionServiceException {
        ProjBilingualExportParameter param = (ProjBilingualExportParameter) parameter;
        if (StringUtils.isEmpty(param.getMlProjectId())) {
            throw new ActionServiceException("bad mlProjectId parameter");
        } else if (StringUtils.isEmpty(param.getTargetLanguage())) {
            throw new ActionServiceException(BAD_TARGET_LANGUAGE_PARAMETER);
        } else if (param.getDocIds() == null || param.getDocIds().isEmpty()) {
            throw new ActionServiceException(NO_FILE_SELECTED_VIEWABLE, true);
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        ProjBilingualExportParameter parameter = (ProjBilingualExportParameter) progressActionData.getActionParam();
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        ObjectHolder<String> errorMessageHolder = new ObjectHolder<>();
        List<String> docIds = parameter.getDocIds();
        MlProject mlProject = provideMlProject(parameter.getMlProjectId());
        // The target-language code is turned into a Locale to select the matching bilingual
        // project inside the multilingual one.
        BlProject blProject = mlProject.getBlProject(Locale.makeLocale(parameter.getTargetLanguage()));
        // When a selected document is open, nothing is exported and only the stored message is
        // shown at the end.
        if (areAllDocumentsClosed(blProject, docIds, errorMessageHolder)) {
            BilingualExportConfig config = prepareBilingualExportConfig(parameter, mlProject, blProject, errorMessageHolder);
            // notifyStart comes after the config is built, so the desktop directory dialog appears
            // before progress reporting starts.
            notifyStart(progressActionData);
            // Glossary connection gets a 20 sub-monitor and the export a 70 sub-monitor; the
            // online save takes the remaining sub-monitor.
            prepareAdditionalBilingualExportConfig(config,
                    monitor.getSubMonitor(20.0),
                    mlProject,
                    blProject,
                    errorMessageHolder);
            if (errorMessageHolder.isNull()) {
                doBilingualExport(config, errorMessageHolder, monitor.getSubMonitor(70.0));
            }
            // This call runs even after an error, because saveTxlfAndDownloadBilingualFile checks
            // the holder itself.
            if (isOnline()) {
                saveTxlfAndDownloadBilingualFile(errorMessageHolder, mlProject, docIds, parameter.getToken(), config.getBilingualExportLocation(), monitor.getSubMonitor());
            }
            // Cancellation is checked only after all work. abortAction deletes the leftovers and
            // throws, so monitor.finished() and the error dialog are skipped.
            if (monitor.isAborted()) {
                abortAction(config);
            }
            // On success the report opens only if one was configured. On failure the leftovers are
            // removed; the desktop output directory is kept.
            if (errorMessageHolder.isNull()) {
                if (config.isCreateReport()) {
                    openHtmlReport(config.getReportLocation(), progressActionData);
                }
            } else {
                clearResourceLeftovers(config.getBilingualExportLocation(), config.getReportLocation());
            }
            monitor.finished();
        }
        // This also covers the open-documents case, where only areAllDocumentsClosed set the
        // message.
        if (errorMessageHolder.isNotNull()) {
            LOG.error(errorMessageHolder.getObject());
            displaySimpleMessage(
                    progressActionData,
                    WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                    errorMessageHolder.getObject());
        }
    }

    /**
     * Each remove hook clears a field only when the departing service equals the current one, so
     * removing an old instance after a newer one has bound leaves the newer one in place.
     */
    protected void removeAppResourcesService(AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    protected void removeBilingualExportImportService(BilingualExportImportService service) {
        if (service.equals(getBilingualExportImportService())) {
            setBilingualExportImportService(null);
        }
    }

    protected void removeEfmGlpExchangerService(EfmGlpExchangerService service) {
        if (service.equals(getEfmGlpExchangerService())) {
            setEfmGlpExchangerService(null);
        }
    }

    protected void removeGlossaryRestrictionsService(GlossaryRestrictionsService service) {
        if (service.equals(getGlossaryRestrictionsService())) {
            setGlossaryRestrictionsService(null);
        }
    }

    protected void removeGlossaryService(GlossaryService service) {
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }

    protected void removeHtmlPreviewService(HtmlPreviewService service) {
        if (service.equals(getHtmlPreviewService())) {
            setHtmlPreviewService(null);
        }
    }

    protected void removeNativeFileDialogService(NativeFileDialogService service) {
        if (service.equals(getNativeFileDialogService())) {
            setNativeFileDialogService(null);
        }
    }

    protected void removeOpenedXliffRegistryService(OpenedXliffRegistryService service) {
        if (service.equals(getOpenedXliffRegistryService())) {
            setOpenedXliffRegistryService(null);
        }
    }

    protected void removeSafeFileReferencesKeeperService(SafeFileReferencesKeeperService service) {
        if (service.equals(getSafeFileReferencesKeeperService())) {
            setSafeFileReferencesKeeperService(null);
        }
    }
}
