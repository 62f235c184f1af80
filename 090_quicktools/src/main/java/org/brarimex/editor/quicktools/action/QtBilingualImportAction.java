/*
 * Imports bilingual review files back into their TXLF files and reports the outcome. longProcess
 * reads the chosen bilingual file ids from the bilingual import card's grid.
 * populateBilingualAndXliffFIles pairs each bilingual file with TXLF files whose embedded review
 * id it lists, first in the bilingual file's own folder and then under the configured TXLF
 * location. prepareImportConfig builds the import request, including a temporary HTML report file,
 * and the bilingual service runs it. handleImportResult or longProcess then shows errors as a
 * notification when running in the background, or as a dialog otherwise. The two services are
 * plugged in and removed through the add/remove methods.
 */
package org.brarimex.editor.quicktools.action;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.commons.ActionExecutorType;
import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingualexport.services.BilingualExportImportException;
import org.brarimex.editor.bilingualexport.services.BilingualExportImportResultType;
import org.brarimex.editor.bilingualexport.services.BilingualExportImportService;
import org.brarimex.editor.bilingualexport.services.BilingualImportConfig;
import org.brarimex.editor.bilingualexport.services.BilingualImportResult;
import org.brarimex.editor.bilingualexport.services.FileMessageResult;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.preview.services.HtmlPreviewService;
import org.brarimex.editor.preview.services.PreviewException;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.quicktools.cards.BilingualImportCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.FileGridExchanger;
import org.brarimex.editor.quicktools.services.model.BilingualWordFileInfo;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtBilingualImportAction extends AbstractWuiAction {

    /**
     * The *_VIEWABLE texts come from the Messages bundle and are shown to the user through the
     * monitor, dialogs, notifications or exceptions built with the extra true argument. The NULL_*
     * texts are fixed English and are thrown without that argument.
     */
    private static final String SEARCHING_AND_PAIRING_FILES_VIEWABLE          = Messages
            .getString("QtBilingualImportAction.8");                                                                                          //$NON-NLS-1$

    protected static final String TXLF_FILES_LOCATION_IS_EMPTY_VIEWABLE       = Messages
            .getString("QtBilingualImportAction.7");                                                                                          //$NON-NLS-1$

    protected static final String INVALID_TXLF_FILES_LOCATION_VIEWABLE        = Messages
            .getString("QtBilingualImportAction.6");                                                                                          //$NON-NLS-1$

    protected static final String NULL_TXLF_FILES_LOCATION                    = "txlfFilesLocation parameter is null"; //$NON-NLS-1$

    private static final Logger   LOG                                         = LoggerFactory
            .getLogger(QtBilingualImportAction.class);

    protected static final String CREATE_REPORT_FILE_FAIL_VIEWABLE            = Messages
            .getString("QtBilingualImportAction.5");                                                                                          //$NON-NLS-1$

    protected static final String FILE_ERROR_HEADER_VIEWABLE                  = Messages
            .getString("QtBilingualImportAction.4");                                                                                          //$NON-NLS-1$

    protected static final String FILE_NOT_FOUND_VIEWABLE                     = Messages
            .getString("QtBilingualImportAction.1");                                                                                          //$NON-NLS-1$

    protected static final String FILES_NOT_PAIRED_VIEWABLE                   = Messages
            .getString("QtBilingualImportAction.3");                                                                                          //$NON-NLS-1$

    protected static final String IMPORT_UNSUCCESSFUL_VIEWABLE                = Messages
            .getString("QtBilingualImportAction.2");                                                                                          //$NON-NLS-1$

    protected static final String NO_BILINGUAL_FILES_VIEWABLE                 = Messages
            .getString("QtBilingualImportAction.0");                                                                                          //$NON-NLS-1$

    protected static final String NULL_BILINGUAL_FILES                        = "bilingualFileIds parameter is null."; //$NON-NLS-1$
    protected static final String NULL_IMPORT_OPTS                            = "BilingualImport options cant be null"; //$NON-NLS-1$

    /**
     * Used as the prefix and suffix for File.createTempFile, which inserts generated characters
     * between them, giving a name such as BilingualImportReport12345.html.
     */
    protected static final String REPORT_NAME                                 = "BilingualImportReport";               //$NON-NLS-1$

    protected static final String REPORT_SUFFIX                               = ".html";                               //$NON-NLS-1$

    private static final String   ERROR_IMPORTING_BILINGUAL_TITLE_VIEWABLE    = Messages
            .getString("QtBilingualImportAction.9");                                                                                          //$NON-NLS-1$

    /**
     * Both service references are set and cleared only through the synchronized accessors below,
     * so every read and write holds this instance's lock.
     */
    private BilingualExportImportService _bilingualService;
    private HtmlPreviewService _htmlPreviewService;

    @Override
    public Class<?> getParameterClass() {
        return QtBilingualImportParameter.class;
    }

    private synchronized BilingualExportImportService getBilingualService() {
        return this._bilingualService;
    }

    private synchronized HtmlPreviewService getHtmlPreviewService() {
        return this._htmlPreviewService;
    }

    /**
     * Looked up from the context holder on every call rather than cached.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Creates an empty, uniquely named report file in the same folder as the given file. If the
     * file has no parent folder, getParentFile returns null and createTempFile falls back to the
     * default temporary directory.
     */
    private File getReportFile(final File file) {
        try {
            return File.createTempFile(REPORT_NAME,
                    REPORT_SUFFIX, file.getParentFile());
        } catch (final IOException e) {
            // An I/O failure while creating the report aborts the action with a user-facing
            // message; the original exception is kept as the cause.
            throw new ActionServiceException(CREATE_REPORT_FILE_FAIL_VIEWABLE,
                    e, true);
        }
    }

    /**
     * Turns the service's result type into user feedback. The ERROR branch uses the same
     * background-versus-dialog choice as longProcess.
     */
    private void handleImportResult(
            final BilingualImportResult bilingualImportResult,
            final ProgressActionData progressActionData,
            final BilingualImportConfig config) {

        final QtBilingualImportParameter param = (QtBilingualImportParameter) progressActionData
                .getActionParam();

        final BilingualExportImportResultType resultType = bilingualImportResult
                .getBilingualOperationResultType();

        switch (resultType) {
        // Cancellation propagates out of this method and out of the try block in longProcess.
        case ABORT:
            throw new ProcessCancelledException();
        case ERROR:
            // Builds the message from the per-file messages of the review files only.
            final String errorMessage = transformErrorMessages(
                    bilingualImportResult.getReviewFilesMessageResult());

            if (isBackgroundExecution(progressActionData)) {
                notifyErrorOccurred(errorMessage);
            } else {
                displaySimpleMessage(progressActionData,
                        WuiMessageDialogParam.DialogType.ERROR,
                        WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                        errorMessage);
            }
            break;
        case SUCCESS:
            // The report path was set in prepareImportConfig, so it points to the temporary HTML
            // file created before the import ran.
            if (param.getBilingualImportOptions().isOpenReportAfterImport()) {
                openHtmlReport(config.getReportLocation(), progressActionData);
            }
            break;
        default:
            // longProcess catches IllegalArgumentException, so an unknown result type reaches the
            // user as the generic unsuccessful-import message.
            throw new IllegalArgumentException(String.format(
                    "%s is unsupported result type", resultType.toString()));
        }
    }

    /**
     * A bilingual file counts as paired with a TXLF when the grid's file info for that id lists
     * the TXLF's review id.
     */
    private boolean isBilingualPaired(
            final FileGridExchanger<BilingualWordFileInfo> bilingualGrid,
            final String reviewId, final String bilingualFileId) {
        boolean isBilingualPaired = false;

        final BilingualWordFileInfo bilingualFileInfo = bilingualGrid
                .getFileInfo(bilingualFileId).getFileInfo();

        final Set<String> bilingualReviewIds = bilingualFileInfo.getReviewIds();
        // A missing review-id set means the file was never reviewed, so the result is not paired
        // rather than an exception.
        if (bilingualReviewIds != null && bilingualReviewIds.contains(reviewId)) {
            isBilingualPaired = true;
        }

        return isBilingualPaired;
    }

    /**
     * Builds a one-fragment text message and hands the configured notifier to createState.
     */
    private void notifyErrorOccurred(final String errorMessage) {
        final List<Object> message = new ArrayList<Object>();
        final Map<String, String> messageFragment = new HashMap<String, String>();
        messageFragment.put("type", "text"); //$NON-NLS-1$ //$NON-NLS-2$
        messageFragment.put("content", errorMessage); //$NON-NLS-1$

        message.add(messageFragment);

        final Notifier notifier = getWuiElementHolder()
                .getElement(Notifier.class);

        // Configures the shared Notifier element from the element holder: alert type, fixed title,
        // then the message.
        notifier.setNotificationType(NotificationType.EDITOR_ALERT);
        notifier.setTitle(ERROR_IMPORTING_BILINGUAL_TITLE_VIEWABLE);
        notifier.setMessage(message);

        createState(notifier);
    }

    /**
     * A preview failure is only logged; by the time this runs the import has already succeeded.
     */
    private void openHtmlReport(final String reportFilePath,
            final ProgressActionData data) {
        try {
            getHtmlPreviewService().provideHtmlPreviewer().previewHtmlFile(
                    reportFilePath, new WuiContext(this, data));
        } catch (final PreviewException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Fills both output lists in place. Bilingual ids with an empty path in the grid are skipped
     * without a log entry, and ids whose folder is not a directory are logged and skipped.
     */
    private void populateBilingualAndXliffFIles(
            final FileGridExchanger<BilingualWordFileInfo> bilingualFilesGrid,
            final List<File> bilingualFilesToUpdate,
            final List<File> xliffFilesToUpdate,
            final QtBilingualImportParameter param,
            final ProcessMonitor monitor) {
        monitor.message(SEARCHING_AND_PAIRING_FILES_VIEWABLE);

        boolean txlfExportLocationChecked = false;

        // checkParameter rejects a null id list, so iteration here does not guard against null.
        for (final String bilingualId : param.getBilingualFileIds()) {
            final String bilingualFile = bilingualFilesGrid
                    .getFileInfo(bilingualId).getPath();

            if (StringUtils.isNotEmpty(bilingualFile)) {
                // Derives the folder from the path string:
                // FilenameUtils.getFullPath("C:\\work\\a.docx") gives "C:\\work\\".
                final File bilingualFileDir = new File(
                        FilenameUtils.getFullPath(bilingualFile));
                if (bilingualFileDir.isDirectory()) {
                    boolean bilingualPaired = false;

                    // it will return false if file is not reviewed
                    // 1. First search in bilingual file directory
                    bilingualPaired = searchAndMatchReviewId(bilingualFileDir,
                            bilingualFilesGrid, bilingualId, xliffFilesToUpdate,
                            false);

                    // 2. If not, Search in TXLF Export Location
                    if (!bilingualPaired) {
                        final String txlfFilesLocation = param
                                .getBilingualImportOptions()
                                .getTxlfFilesLocation();

                        // The TXLF location is validated at most once per run, and only when some
                        // file fails to pair in its own folder. A blank location therefore causes
                        // no error if every file pairs locally. An invalid location throws and
                        // stops the whole loop.
                        if (!txlfExportLocationChecked) {
                            validateTxlfExportLocation(txlfFilesLocation);
                            txlfExportLocationChecked = true;
                        }

                        // The fallback search under the TXLF location descends into subfolders.
                        bilingualPaired = searchAndMatchReviewId(
                                new File(txlfFilesLocation),
                                bilingualFilesGrid, bilingualId,
                                xliffFilesToUpdate, true);
                    }

                    // Only paired bilingual files are kept. The TXLF list grows only when a pair
                    // is found, so the two lists are either both empty or both non-empty.
                    if (bilingualPaired) {
                        bilingualFilesToUpdate.add(new File(bilingualFile));
                    }
                } else {
                    LOG.error(String.format(
                            "Unable to search through '%s', '%s' file will be skipped", //$NON-NLS-1$
                            bilingualFileDir.getAbsolutePath(), bilingualFile));
                }
            }
        }

        monitor.finished();
    }

    /**
     * The caller must pass a non-empty bilingualFiles list, since get(0) picks the report's
     * folder. The report is placed next to the first review file.
     */
    private BilingualImportConfig prepareImportConfig(
            final QtBilingualImportParameter param,
            final List<File> bilingualFiles, final List<File> xliffFiles) {

        // A report is always requested. Its location is filled in below from a freshly created
        // temporary file.
        final BilingualImportConfig config = new BilingualImportConfig();

        config.setReviewFiles(bilingualFiles);
        config.setTxlfFiles(xliffFiles);
        config.setCreateReport(true);

        final File firstBilingualFile = bilingualFiles.get(0);
        final File reportFile = getReportFile(firstBilingualFile);
        config.setReportLocation(reportFile.getAbsolutePath());

        final QtBilingualImportOptions options = param
                .getBilingualImportOptions();
        // Only these two options go into the config. isOpenReportAfterImport is read later in
        // handleImportResult.
        config.setAcceptTrackedChanges(options.isAcceptTrackedChanges());
        config.setCreateMergedFile(options.isCreateMergedFile());

        return config;
    }

    /**
     * Returns true if any TXLF under the directory carries a review id listed for the bilingual
     * id. Every such TXLF is added to the shared output list.
     */
    private boolean searchAndMatchReviewId(final File xliffSearchDirectory,
            final FileGridExchanger<BilingualWordFileInfo> bilingualFilesGrid,
            final String bilingualId, final List<File> xliffFilesToUpdate,
            final boolean searchRecursive) {

        boolean bilingualPaired = false;

        final List<File> xliffFiles = (List<File>) FileUtils.listFiles(
                xliffSearchDirectory, new String[] { "txlf" }, //$NON-NLS-1$
                searchRecursive);

        // The loop does not stop at the first match, so every matching TXLF in the directory is
        // collected.
        for (final File file : xliffFiles) {
            if (file.isFile() && org.brarimex.editor.commons.utils.FileUtils
                    .isMatchingExtensionIgnoreCase(file.getName(),
                            "txlf")) { //$NON-NLS-1$
                // The review id is read from the file on every call, so one TXLF is read again for
                // each bilingual id that searches its folder.
                final String reviewId = getBilingualService()
                        .detectIdInTxlfFile(file);

                if (StringUtils.isNotEmpty(reviewId)) {
                    if (isBilingualPaired(bilingualFilesGrid, reviewId,
                            bilingualId)) {
                        bilingualPaired = true;

                        // File.equals compares pathnames, so a TXLF matched by several bilingual
                        // files, or found in both searches under the same path, is listed once.
                        if (!xliffFilesToUpdate.contains(file)) {
                            xliffFilesToUpdate.add(file);
                        }
                    }
                } else {
                    // A TXLF without a review id is logged and cannot pair with anything.
                    LOG.warn(
                            String.format("TXLF File \"%s\" doesn't have reviewID.", //$NON-NLS-1$
                                    file.getAbsolutePath()));
                }
            }
        }

        return bilingualPaired;
    }

    private synchronized void setBilingualService(
            final BilingualExportImportService bilingualService) {
        this._bilingualService = bilingualService;
    }

    private synchronized void setHtmlPreviewService(
            final HtmlPreviewService htmlPreviewService) {
        this._htmlPreviewService = htmlPreviewService;
    }

    /**
     * Reads the "actions start as background" general preference from the current application
     * configuration on every call.
     */
    private boolean shouldRunActionInBackground() {
        final GeneralPreferencesConfigurationItem genPrefItem = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(
                        GeneralPreferencesConfigurationItem.class);

        return genPrefItem.isActionsStartAsBackground();
    }

    /**
     * Produces HTML text. For a file /a/x.docx with messages ["bad", ""], it gives the formatted
     * header for /a/x.docx, then <br/>, then bad<br/>. An empty list gives an empty string.
     */
    private String transformErrorMessages(
            final List<FileMessageResult> filesMessageResult) {
        final StringBuilder allFilesMessageBuilder = new StringBuilder();

        for (final FileMessageResult fileMessageResult : filesMessageResult) {
            // FILE_ERROR_HEADER_VIEWABLE is used as a format string, with the file's absolute path
            // as its only argument.
            final String fileErrorHeader = String.format(
                    FILE_ERROR_HEADER_VIEWABLE,
                    fileMessageResult.getFile().getAbsolutePath());

            allFilesMessageBuilder.append(fileErrorHeader);
            allFilesMessageBuilder.append("<br/>"); //$NON-NLS-1$

            for (final String errorMessage : fileMessageResult
                    .getErrorMessages()) {
                // Empty messages are dropped, but each file's header is always written, even when
                // it has no non-empty messages.
                if (StringUtils.isNotEmpty(errorMessage)) {
                    allFilesMessageBuilder.append(errorMessage);
                    allFilesMessageBuilder.append("<br/>");//$NON-NLS-1$
                }
            }
        }

        return allFilesMessageBuilder.toString();
    }

    private void validateTxlfExportLocation(final String txlfFilesLocation) {
        // A whitespace-only location counts as blank. checkParameter has already rejected null, so
        // isBlank is never called on null here.
        if (!txlfFilesLocation.isBlank()) {
            final File txlfFilesDirectory = new File(txlfFilesLocation);
            if (!txlfFilesDirectory.isDirectory()) {
                throw new ActionServiceException(
                        String.format(INVALID_TXLF_FILES_LOCATION_VIEWABLE,
                                txlfFilesLocation),
                        true);
            }
        } else {
            throw new ActionServiceException(
                    TXLF_FILES_LOCATION_IS_EMPTY_VIEWABLE, true);
        }
    }

    /**
     * Add and remove pair up to plug a service in and take it out.
     */
    protected void addBilingualExportImportService(
            final BilingualExportImportService service) {
        setBilingualService(service);
    }

    protected void addHtmlPreviewService(final HtmlPreviewService service) {
        setHtmlPreviewService(service);
    }

    /**
     * The later code reads the id list, the options and the TXLF location without null checks;
     * these checks cover those reads. A null id list or null options get plain-text errors, while
     * an empty id list gets a user-facing message.
     */
    @Override
    protected void checkParameter(final Object parameter)
            throws ActionServiceException {
        final QtBilingualImportParameter param = (QtBilingualImportParameter) parameter;

        if (param.getBilingualFileIds() == null) {
            throw new ActionServiceException(NULL_BILINGUAL_FILES);
        } else if (param.getBilingualFileIds().isEmpty()) {
            throw new ActionServiceException(NO_BILINGUAL_FILES_VIEWABLE, true);
        }

        final QtBilingualImportOptions bilingualImportOptions = param
                .getBilingualImportOptions();
        if (bilingualImportOptions == null) {
            throw new ActionServiceException(NULL_IMPORT_OPTS);
        }

        final String txlfFilesLocation = bilingualImportOptions
                .getTxlfFilesLocation();
        // Only null is rejected here. A blank location is checked later, and only if some file
        // needs the fallback search.
        if (txlfFilesLocation == null) {
            throw new ActionServiceException(NULL_TXLF_FILES_LOCATION);
        }
    }

    @Override
    protected ActionExecutorType getActionExecutorType() {
        // A true preference gives QUEUED here and BACKGROUND in getDispatcherType; false gives
        // IMMEDIATE and MAIN.
        return shouldRunActionInBackground() ? ActionExecutorType.QUEUED
                : ActionExecutorType.IMMEDIATE;
    }

    @Override
    protected JsDispatcherType getDispatcherType() {
        return shouldRunActionInBackground() ? JsDispatcherType.BACKGROUND
                : JsDispatcherType.MAIN;
    }

    @Override
    protected boolean isContinueInBackgroundAvailable() {
        return true;
    }

    @Override
    protected void longProcess(final ProgressActionData progressActionData)
            throws ActionServiceException {
        final QtBilingualImportParameter param = (QtBilingualImportParameter) progressActionData
                .getActionParam();
        final ProcessMonitor monitor = createDefaultProcessMonitor(
                progressActionData);

        notifyStart(progressActionData);

        final List<File> bilingualFiles = new ArrayList<File>();
        final List<File> xliffFiles = new ArrayList<File>();

        // The bilingual files grid on this card supplies the paths and review ids behind the ids
        // in the parameter. Pairing then runs on a sub-monitor with weight 10.
        final BilingualImportCard bilingualImportCard = QtCardsHolder
                .provideQtCardsHolder()
                .getQtCard(BilingualImportCard.class);

        // Transform input from page grids in Files, it will fill bilingualFiles
        // and xliffFiles
        populateBilingualAndXliffFIles(bilingualImportCard.getBilingualFilesGrid(),
                bilingualFiles, xliffFiles, param, monitor.getSubMonitor(10));

        // A non-null value marks failure and selects the message to show.
        String errorMessage = null;

        // Both lists fill together, so this triggers exactly when no bilingual file found a TXLF
        // partner. It also guarantees the non-empty list that prepareImportConfig requires.
        if (bilingualFiles.isEmpty() || xliffFiles.isEmpty()) {
            errorMessage = FILES_NOT_PAIRED_VIEWABLE;
        }

        if (errorMessage == null) {
            final BilingualImportConfig config = prepareImportConfig(param,
                    bilingualFiles, xliffFiles);
            try {
                final BilingualImportResult bilingualImportResult = getBilingualService()
                        .bilingualImport(config, monitor);

                handleImportResult(bilingualImportResult, progressActionData,
                        config);
            } catch (final FileNotFoundException e) {
                LOG.error(e.getMessage(), e);
                errorMessage = FILE_NOT_FOUND_VIEWABLE;
            } catch (IOException | IllegalArgumentException
                    | BilingualExportImportException e) {
                LOG.error(e.getMessage(), e);
                errorMessage = IMPORT_UNSUCCESSFUL_VIEWABLE;
            }
        }

        // Failures are reported the same way as in handleImportResult. When the service itself
        // returned ERROR, errorMessage stays null here, so the monitor is still finished.
        if (errorMessage != null) {
            if (isBackgroundExecution(progressActionData)) {
                notifyErrorOccurred(errorMessage);
            } else {
                displaySimpleMessage(progressActionData,
                        WuiMessageDialogParam.DialogType.ERROR,
                        WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                        errorMessage);
            }
        } else {
            monitor.finished();
        }
    }

    protected void removeBilingualExportImportService(
            final BilingualExportImportService service) {
        // Clears the reference only when the service being removed equals the one currently held,
        // so removing a different instance leaves the current one in place.
        if (service.equals(getBilingualService())) {
            setBilingualService(null);
        }
    }

    protected void removeHtmlPreviewService(final HtmlPreviewService service) {
        if (service.equals(getHtmlPreviewService())) {
            setHtmlPreviewService(null);
        }
    }
}
