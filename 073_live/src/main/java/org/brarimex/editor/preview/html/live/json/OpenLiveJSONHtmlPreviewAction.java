/*
 * Builds a live HTML preview for one JSON part of an open XLIFF document and publishes it, or an
 * error, to the web UI. checkParameter rejects unknown document ids before the queued background
 * run of longProcess. longProcess picks the subdocument and confirms that its live preview type is
 * JSON. It then saves a temporary copy, resolves the source file and has LiveHtmlPreviewService
 * render into a fresh temp directory. On success the result file is registered under a ticket and
 * pushed through LiveHtmlPreviewElement. Otherwise an error state, and usually a notification, is
 * pushed. Services arrive through add/remove methods and are held behind synchronized accessors.
 */
package org.brarimex.editor.preview.html.live.json;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.actions.commons.ActionExecutorType;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.services.BilingmentOperator;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.LivePreviewType;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.download.services.SafeFileReferencesKeeperService;
import org.brarimex.editor.preview.services.LiveHtmlPreviewCreationConfiguration;
import org.brarimex.editor.preview.services.LiveHtmlPreviewService;
import org.brarimex.editor.preview.services.PreviewException;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.RestrictiveResourcesService;
import org.brarimex.editor.project.services.RestrictiveServiceResult;
import org.brarimex.editor.statistics.services.GlpContentRemoteFileStatisticItem;
import org.brarimex.editor.statistics.services.StatisticGlpContentFileType;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.webserver.services.FileHolder;
import org.brarimex.editor.wui.elements.LiveHtmlPreviewData;
import org.brarimex.editor.wui.elements.LiveHtmlPreviewElement;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverService;
import org.brarimex.editor.xliff.standalone.DocumentInfo;
import org.brarimex.filters3.json.htmlpreview.HtmlPreviewAbortException;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenLiveJSONHtmlPreviewAction extends AbstractXliffAction {

    private static final String CHECKING_FILE_TYPE_VIEWABLE = Messages
            .getString("OpenLiveJSONHtmlPreviewAction.0"); //$NON-NLS-1$
    private static final String FINALIZING_PREVIEW_VIEWABLE = Messages
            .getString("OpenLiveJSONHtmlPreviewAction.1"); //$NON-NLS-1$
    private static final Logger LOG = LoggerFactory
            .getLogger(OpenLiveJSONHtmlPreviewAction.class);
    protected static final String AN_ERROR_OCCURRED_WHILE_CREATING_LIVE_PREVIEW_VIEWABLE = Messages
            .getString("OpenLiveJSONHtmlPreviewAction.2"); //$NON-NLS-1$
    protected static final String BAD_DOC_ID = "bad docId"; //$NON-NLS-1$
    protected static final String CAN_T_LIVE_PREVIEW_THIS_TYPE_OF_FILE_VIEWABLE = Messages
            .getString("OpenLiveJSONHtmlPreviewAction.3"); //$NON-NLS-1$
    protected static final String DOC_ID_IS_NULL = "docId is null"; //$NON-NLS-1$
    protected static final String LIVE_HTML_PREVIEW_ERROR_VIEWABLE = Messages
            .getString("OpenLiveJSONHtmlPreviewAction.4"); //$NON-NLS-1$

    /**
     * These service references are written only through the synchronized setters that the
     * add/remove methods call, and read through the synchronized getters. A remove method clears a
     * field only when handed the instance it currently holds, so removing an older instance leaves
     * a newer one in place.
     */
    private AppResourcesService _appResourcesService;
    private BilingmentOperator _bilingmentOperator;
    private BilingmentSaverService _bilingmentSaverService;
    private LiveHtmlPreviewService _liveHtmlPreviewService;
    private RestrictiveResourcesService _restrictiveResourcesService;
    private SafeFileReferencesKeeperService _safeFileRefKeeper;

    /**
     * Checks the activation properties against the command id "openLiveJsonHtmlPreview" and then
     * stores the command id. The restrictive resources calls later pass it back through
     * getCommandId.
     */
    protected void activate(final Map<String, Object> properties) {
        validateCommandId("openLiveJsonHtmlPreview", properties);
        saveCommandId(properties);
    }

    protected void addAppResourcesService(
            final AppResourcesService appResourcesService) {
        setAppResourcesService(appResourcesService);
    }

    protected void addBilingmentOperator(
            final BilingmentOperator bilingmentOperator) {
        setBilingmentOperator(bilingmentOperator);
    }

    protected void addBilingmentSaverService(
            final BilingmentSaverService bilingmentSaverService) {
        setBilingmentSaverService(bilingmentSaverService);
    }

    protected void addLiveHtmlPreviewService(
            final LiveHtmlPreviewService liveHtmlPreviewService) {
        setLiveHtmlPreviewService(liveHtmlPreviewService);
    }

    protected void addRestrictiveResourcesService(
            final RestrictiveResourcesService restrictiveResourcesService) {
        setRestrictiveResourcesService(restrictiveResourcesService);
    }

    protected void addSafeFileReferencesKeeperService(
            final SafeFileReferencesKeeperService safeFileRefKeeper) {
        setSafeFileReferencesKeeperService(safeFileRefKeeper);
    }

    /**
     * Fails fast on an empty or null doc id (DOC_ID_IS_NULL) and on an id the XLIFF registry does
     * not know (BAD_DOC_ID). longProcess looks the holder up again and uses it without a null
     * check. Any parameter object of another class fails on the cast with ClassCastException.
     */
    @Override
    protected void checkParameter(final Object parameter)
            throws ActionServiceException {
        final OpenLiveJSONHtmlPreviewParameter openLiveGoHtmlPreviewParameter = (OpenLiveJSONHtmlPreviewParameter) parameter;
        if (StringUtils.isEmpty(openLiveGoHtmlPreviewParameter.getDocId())) {
            throw new ActionServiceException(DOC_ID_IS_NULL);
        }
        final XliffDocumentHolderExtended documentHolder = getXliffRegistry()
                .getDocument(openLiveGoHtmlPreviewParameter.getDocId());
        if (documentHolder == null) {
            throw new ActionServiceException(BAD_DOC_ID);
        }
    }

    @Override
    protected ActionExecutorType getActionExecutorType() {
        return ActionExecutorType.QUEUED;
    }

    @Override
    protected JsDispatcherType getDispatcherType() {
        return JsDispatcherType.BACKGROUND;
    }

    @Override
    protected List<String> getExecutionAttributes() {
        return Collections.singletonList("livePreview");
    }

    @Override
    public Class<?> getParameterClass() {
        return OpenLiveJSONHtmlPreviewParameter.class;
    }

    /**
     * Runs the whole preview job and reports progress on the action's monitor: a 10.0 share for
     * copying the document and a 50.0 share for rendering. Abort is checked before any work and
     * again after rendering. Exactly one of preparePreview or processErrors runs unless the job is
     * cancelled or throws first.
     */
    @Override
    protected void longProcess(final ProgressActionData data)
            throws ActionServiceException {
        final OpenLiveJSONHtmlPreviewParameter params = (OpenLiveJSONHtmlPreviewParameter) data
                .getActionParam();
        final ProcessMonitor monitor = data.getMonitor();
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }
        final String docId = params.getDocId();

        final XliffDocumentHolderExtended documentHolder = getXliffRegistry()
                .getDocument(docId);
        // The listeners go on before any work starts, so disposing the document while this job is
        // still running fires the job's cancel event.
        registerDocumentDisposeListener(data, documentHolder);

        String errorMessage = null;
        final Bilingment document = documentHolder.getDocument();

        // The ordinal only selects a subdocument when the document has subdocuments. Otherwise the
        // whole document is previewed.
        final int documentOrdinal = params.getDocumentOrdinal();
        final Bilingment singleDocument = getSingleDocument(document,
                documentOrdinal);

        // The offset places the subdocument's first segment within the whole document. It goes
        // both to the renderer and into the published segment range.
        final int segmentOffset = document
                .getSubdocumentSegmentOffset(documentOrdinal);

        File targetFile = null;
        File previewTempDir = null;
        monitor.message(CHECKING_FILE_TYPE_VIEWABLE);
        // An unsupported file type skips all temp-directory and copy work and only sets the error
        // message shown below.
        if (isPreviewSupported(documentHolder, document, singleDocument)) {
            Bilingment singleDocumentCopy = null;
            try {
                previewTempDir = preparePreviewTempDir();
                // The preview is rendered from a saved copy rather than the open document. The
                // finally block below disposes the copy and deletes its file whether rendering
                // succeeds, fails or aborts.
                singleDocumentCopy = copyBilingment(singleDocument,
                        monitor.getSubMonitor(10.0));
                // May yield null when none of the holder's XLIFF ids maps to this subdocument.
                // Failures from the restrictive resources service land in the generic catch below
                // as the generic error message.
                final File sourceFile = getSourceFile(params.getToken(),
                        documentHolder, singleDocument);
                final LiveHtmlPreviewCreationConfiguration config = new LiveHtmlPreviewCreationConfiguration(
                        singleDocumentCopy, sourceFile, previewTempDir, null,
                        monitor.getSubMonitor(50.0), segmentOffset);
                targetFile = getLiveHtmlPreviewService()
                        .createJSONPreviewHtml(config);
            } catch (final HtmlPreviewAbortException e) {
                LOG.error(e.getMessage(), e);
                throw new ProcessCancelledException();
            } catch (final PreviewException e) {
                LOG.error(e.getMessage(), e);
                errorMessage = e.isViewable() ? e.getMessage()
                        : AN_ERROR_OCCURRED_WHILE_CREATING_LIVE_PREVIEW_VIEWABLE;
            } catch (final Exception e) {
                LOG.error(e.getMessage(), e);
                errorMessage = AN_ERROR_OCCURRED_WHILE_CREATING_LIVE_PREVIEW_VIEWABLE;
            } finally {
                disposeAndDelete(singleDocumentCopy);
            }
        } else {
            errorMessage = CAN_T_LIVE_PREVIEW_THIS_TYPE_OF_FILE_VIEWABLE;
        }
        // Checked again so that a cancel that arrives during copying or rendering never publishes
        // a preview or an error state.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }
        // A null result means failure. If the service returned null without throwing, errorMessage
        // is still null: the error state is pushed, but processErrors shows no notification.
        if (targetFile == null) {
            processErrors(docId, errorMessage);
        } else {
            monitor.message(FINALIZING_PREVIEW_VIEWABLE);

            // The live-preview flag is set only when the process reports finished. A cancel clears
            // it through the listener from registerDocumentDisposeListener.
            registerFinishPreview(data, documentHolder);

            // The segment count comes from the open subdocument, not the deleted copy. Together
            // with the offset it fixes the range that the preview covers.
            final int segmentCount = singleDocument.getTotalSegmentCount();

            preparePreview(docId, targetFile, segmentCount, segmentOffset);
        }
        // Reached only on paths that did not throw. Cancellation and service exceptions leave the
        // monitor unfinished here.
        monitor.finished();
    }

    protected void removeAppResourcesService(
            final AppResourcesService appResourcesService) {
        if (appResourcesService.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    protected void removeBilingmentOperator(
            final BilingmentOperator bilingmentOperator) {
        if (bilingmentOperator.equals(getBilingmentOperator())) {
            setBilingmentOperator(null);
        }
    }

    protected void removeBilingmentSaverService(
            final BilingmentSaverService bilingmentSaverService) {
        if (bilingmentSaverService.equals(getBilingmentSaverService())) {
            setBilingmentSaverService(null);
        }
    }

    protected void removeLiveHtmlPreviewService(
            final LiveHtmlPreviewService liveHtmlPreviewService) {
        if (getLiveHtmlPreviewService().equals(liveHtmlPreviewService)) {
            setLiveHtmlPreviewService(null);
        }
    }

    protected void removeRestrictiveResourcesService(
            final RestrictiveResourcesService restrictiveResourcesService) {
        if (restrictiveResourcesService
                .equals(getRestrictiveResourcesService())) {
            setRestrictiveResourcesService(null);
        }
    }

    protected void removeSafeFileReferencesKeeperService(
            final SafeFileReferencesKeeperService safeFileRefKeeper) {
        if (getSafeFileReferencesKeeperService()
                .equals(safeFileRefKeeper)) {
            setSafeFileReferencesKeeperService(null);
        }
    }

    /**
     * Records the current user context, username, a current-millisecond timestamp, the file's name
     * and its size as a SOURCE statistics item. The size is File.length(), which is 0 for a path
     * that does not exist. A null path records nothing.
     */
    private void addFileToStatistics(final String remoteFilePath) {
        final long time = System.currentTimeMillis();

        final UserContext context = ContextHolder.getContext();
        final String username = context.getUsername();
        final String userContextId = context.getUserContextId();
        final StatisticGlpContentFileType fileType = StatisticGlpContentFileType.SOURCE;

        if (remoteFilePath != null) {
            final File sourceFile = new File(remoteFilePath);
            final String name = sourceFile.getName();
            final long fileSize = sourceFile.length();

            final GlpContentRemoteFileStatisticItem item = new GlpContentRemoteFileStatisticItem(
                    userContextId, username, time, name, fileSize, fileType);
            getStatisticsProcessor().addStatisticData(item);
        }
    }

    /**
     * Saves the document under its own file name into a new "livePreviewXliffCopy" temp directory
     * inside the user's temp dir. It then wraps the saved file as a new Bilingment. The caller
     * owns the result and must pass it to disposeAndDelete.
     */
    private Bilingment copyBilingment(final Bilingment document,
            final ProcessMonitor monitor) throws IOException {

        final String tempUserDirName = ContextHolder.getContext()
                .getTempUserDir();
        final File xliffCopyDir = getAppResourcesService().getTempResourcesProvider()
                .createTempDir(tempUserDirName, "livePreviewXliffCopy");
        final String xliffName = FilenameUtils
                .getName(document.getAbsoluteFilePath());
        final File xliffCopy = new File(xliffCopyDir, xliffName);

        getBilingmentSaverService().saveAs(document, xliffCopy, monitor);
        return getBilingmentOperator().wrapDocument(new XliffDocument(xliffCopy));
    }

    /**
     * One fragment of a notification message, as a map with "type" and "content" keys.
     * showErrorOccurredNotification puts a single "text" fragment in its list.
     */
    private Map<String, String> createMessageFragment(final String contentType,
            final String content) {
        final Map<String, String> messageFragment = new HashMap<>();
        messageFragment.put("type", contentType);
        messageFragment.put("content", content);
        return messageFragment;
    }

    /**
     * Accepts null, so longProcess can call it even when copying never happened. The document is
     * disposed before its file is deleted. A delete failure is only logged, so cleanup never masks
     * the job's outcome.
     */
    private void disposeAndDelete(final Bilingment bilingment) {
        if (bilingment != null) {
            bilingment.dispose();
            try {
                FileUtils.forceDelete(new File(bilingment.getAbsoluteFilePath()));
            } catch (final IOException e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }

    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private synchronized BilingmentOperator getBilingmentOperator() {
        return _bilingmentOperator;
    }

    private synchronized BilingmentSaverService getBilingmentSaverService() {
        return _bilingmentSaverService;
    }

    private synchronized LiveHtmlPreviewService getLiveHtmlPreviewService() {
        return _liveHtmlPreviewService;
    }

    /**
     * Resolves the source path by the descriptor's source id without an accessibility check,
     * passing the user's token and this command's id. A service error becomes an
     * ActionServiceException. Statistics are recorded only when a statistics processor is present.
     */
    private String getRemoteSourceFile(
            final XliffDocumentDescriptor xliffDocumentDescription,
            final String token) {
        final boolean checkAccessibility = false;
        final RestrictiveServiceResult<String> result = getRestrictiveResourcesService()
                .getResourcePathById(xliffDocumentDescription.getSourceId(),
                        checkAccessibility, token, getCommandId());

        if (result.isErrorOccured()) {
            throw new ActionServiceException(result.getError());
        }

        final String remoteSourcePath = result.getResult();

        if (getStatisticsProcessor() != null) {
            addFileToStatistics(remoteSourcePath);
        }
        return remoteSourcePath;
    }

    private synchronized RestrictiveResourcesService getRestrictiveResourcesService() {
        return _restrictiveResourcesService;
    }

    private synchronized SafeFileReferencesKeeperService getSafeFileReferencesKeeperService() {
        return _safeFileRefKeeper;
    }

    /**
     * For a document without subdocuments the ordinal is ignored and the document itself is
     * returned.
     */
    private Bilingment getSingleDocument(final Bilingment document,
            final int documentOrdinal) {
        final Bilingment singleDocument;
        if (document.containsSubdocuments()) {
            singleDocument = document.getSubdocument(documentOrdinal);
        } else {
            singleDocument = document;
        }
        return singleDocument;
    }

    /**
     * Walks the holder's XLIFF ids and asks the registry for each descriptor's bilingment. The
     * first one equal to the given subdocument decides the source path. The result is null if none
     * matches.
     */
    private File getSourceFile(final String token,
            final XliffDocumentHolder documentHolder,
            final Bilingment document) {
        File sourceFile = null;
        final BlProject blProject = documentHolder.getBlProject();
        final XliffFilesProjectConfigurationItem xliffItem = blProject
                .getProjectConfigurationItem(
                        XliffFilesProjectConfigurationItem.class);

        final List<String> xliffIds = documentHolder.getXliffIds();
        for (final String xliffId : xliffIds) {
            final XliffDocumentDescriptor xliffDocumentDescription = xliffItem
                    .getXliffDescriptorById(xliffId);
            final Bilingment bilingment = getXliffRegistry().getBilingment(
                    xliffDocumentDescription.getAbsoluteXliffPath(blProject));

            if (document.equals(bilingment)) {
                final String sourcePath = provideSourceFilePath(document,
                        xliffDocumentDescription, token);

                sourceFile = new File(sourcePath);
                break;
            }
        }

        return sourceFile;
    }

    /**
     * Maps the subdocument back to its ordinal and reads that entry of the holder's document info
     * list. Only LivePreviewType.JSON counts as supported.
     */
    private boolean isPreviewSupported(
            final XliffDocumentHolderExtended documentHolder,
            final Bilingment document, final Bilingment singleDocument) {

        final int ordinalOfSubdocument = document
                .getOrdinalOfSubdocument(singleDocument);
        final DocumentInfo docInfo = documentHolder
                .getDocumentsInfo().get(ordinalOfSubdocument);
        return docInfo.getSupportedLivePreview() == LivePreviewType.JSON;
    }

    /**
     * Fills the UI element with the doc id, the JSON preview type and a one-entry data map, then
     * pushes its state on the background dispatcher, as processErrors does for failures.
     */
    private void preparePreview(final String docId, final File targetFile,
            final int segmentCount, final int segmentOffset) {

        final Map<Integer, LiveHtmlPreviewData> previewData = preparePreviewData(
                targetFile, segmentCount, segmentOffset);

        final LiveHtmlPreviewElement previewElement = getWuiElementHolder()
                .getElement(LiveHtmlPreviewElement.class);

        previewElement.setDocId(docId);
        previewElement.setPreviewType(LivePreviewType.JSON.toString());
        previewElement.setPreviewData(previewData);

        createState(previewElement, JsDispatcherType.BACKGROUND);
    }

    /**
     * Registers the rendered file for download and stores its ticket under key 1 with the segment
     * bounds offset and offset plus count. For example, offset 40 and 25 segments give 40 and 65.
     * A null file would give an empty ticket, but longProcess calls this only with a non-null
     * file.
     */
    private Map<Integer, LiveHtmlPreviewData> preparePreviewData(
            final File targetFile, final int totalSegCount,
            final int segmentOffset) {
        final String ticketId = targetFile == null ? ""
                : saveTargetFileReferenceAndGetTicketId(targetFile);

        final Map<Integer, LiveHtmlPreviewData> previewData = new HashMap<>();
        previewData.put(1, new LiveHtmlPreviewData(ticketId, segmentOffset,
                (segmentOffset + totalSegCount)));

        return previewData;
    }

    /**
     * Each call creates a new "liveJSONHtmlPreview" temp directory under the user's temp dir,
     * where the renderer writes its output.
     */
    private File preparePreviewTempDir() throws IOException {
        final String tempUserDirName = ContextHolder.getContext()
                .getTempUserDir();
        return getAppResourcesService().getTempResourcesProvider()
                .createTempDir(tempUserDirName, "liveJSONHtmlPreview");
    }

    /**
     * Publishes the failure on the same element and dispatcher as a success, with an error message
     * instead of preview data. The alert notification is added only for a non-empty message.
     */
    private void processErrors(final String docId, final String errorMessage) {
        final LiveHtmlPreviewElement previewElement = getWuiElementHolder()
                .getElement(LiveHtmlPreviewElement.class);

        previewElement.setDocId(docId);
        previewElement.setPreviewType(LivePreviewType.JSON.toString());
        previewElement.setErrorMessage(errorMessage);
        createState(previewElement, JsDispatcherType.BACKGROUND);
        if (StringUtils.isNotEmpty(errorMessage)) {
            showErrorOccurredNotification(errorMessage);
        }
    }

    /**
     * Tries the sources in order. First the remote source if the service reports it available.
     * Then, for standalone XLIFF, the document's own source path. Then the working source path,
     * used when nothing was found or when a working path exists and the chosen file is missing on
     * disk. Last, the document's source path if that file exists. For example, with no remote
     * source, a non-standalone descriptor and no working path, the third step leaves null and the
     * fourth picks the document's source file if it exists. The result can still be null.
     */
    private String provideSourceFilePath(final Bilingment document,
            final XliffDocumentDescriptor xliffDocumentDesc,
            final String token) {
        String sourcePath = null;

        if (remoteSourceFileExists(xliffDocumentDesc)) {
            sourcePath = getRemoteSourceFile(xliffDocumentDesc, token);
        }

        if ((sourcePath == null) && xliffDocumentDesc.isStandaloneXliff()) {
            sourcePath = document.getSourceFilePath();
        }

        if ((sourcePath == null) || ((xliffDocumentDesc.getWorkingSourcePath() != null)
                && !new File(sourcePath).exists())) {
            sourcePath = xliffDocumentDesc.getWorkingSourcePath();
        }

        if ((sourcePath == null)
                && new File(document.getSourceFilePath()).exists()) {
            sourcePath = document.getSourceFilePath();
        }

        return sourcePath;
    }

    /**
     * A cancel clears the document's live-preview flag. Disposing the document fires this
     * process's cancel event, so closing the document both cancels the running preview and clears
     * the flag.
     */
    private void registerDocumentDisposeListener(final ProgressActionData data,
            final XliffDocumentHolderExtended documentHolder) {
        data.getProcessItem().getProcessStatusNotifier().getCancelHandler()
                .registerListener(() -> {
                    documentHolder.setLivePreviewActive(false);
                });
        documentHolder.getDisposeHandler().registerListener(() -> {
            data.getProcessItem().getProcessStatusNotifier()
                    .getCancelHandler().sendEvent();
        });
    }

    private void registerFinishPreview(final ProgressActionData progressActionData,
            final XliffDocumentHolderExtended documentHolder) {
        progressActionData.getProcessItem().getProcessStatusNotifier()
                .getFinishedHandler()
                .registerListener(() -> documentHolder.setLivePreviewActive(true));
    }

    /**
     * Asks whether the source id resolves, skipping the accessibility check. A service error
     * becomes an ActionServiceException, which stops provideSourceFilePath.
     */
    private boolean remoteSourceFileExists(
            final XliffDocumentDescriptor xliffDocumentDescription) {
        final boolean checkAccessibility = false;
        final RestrictiveServiceResult<Boolean> result = getRestrictiveResourcesService()
                .isResourceAvailable(xliffDocumentDescription.getSourceId(),
                        checkAccessibility, getCommandId());

        if (result.isErrorOccured()) {
            throw new ActionServiceException(result.getError());
        }

        return result.getResult();
    }

    /**
     * Wraps the rendered file in a FileHolder and returns the ticket id under which the keeper
     * service stores it. The preview data hands this ticket to the UI.
     */
    private String saveTargetFileReferenceAndGetTicketId(
            final File targetFile) {
        final FileHolder fileHolder = new FileHolder(targetFile, false);
        return getSafeFileReferencesKeeperService()
                .registerFileHolder(fileHolder);
    }

    private synchronized void setAppResourcesService(
            final AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private synchronized void setBilingmentOperator(
            final BilingmentOperator bilingmentOperator) {
        _bilingmentOperator = bilingmentOperator;
    }

    private synchronized void setBilingmentSaverService(
            final BilingmentSaverService bilingmentSaverService) {
        _bilingmentSaverService = bilingmentSaverService;
    }

    private synchronized void setLiveHtmlPreviewService(
            final LiveHtmlPreviewService liveHtmlPreviewService) {
        _liveHtmlPreviewService = liveHtmlPreviewService;
    }

    private synchronized void setRestrictiveResourcesService(
            final RestrictiveResourcesService restrictiveResourcesService) {
        _restrictiveResourcesService = restrictiveResourcesService;
    }

    private synchronized void setSafeFileReferencesKeeperService(
            final SafeFileReferencesKeeperService safeFileRefKeeper) {
        _safeFileRefKeeper = safeFileRefKeeper;
    }

    /**
     * Sends a single text fragment as an editor alert titled with the live preview error text.
     */
    private void showErrorOccurredNotification(final String errorMessage) {
        final List<Object> message = new ArrayList<>();
        message.add(createMessageFragment("text", errorMessage));

        final Notifier notifier = getWuiElementHolder()
                .getElement(Notifier.class);

        // Type, title, message and the state push happen as one unit with respect to other code
        // that locks the same notifier element.
        synchronized (notifier) {
            notifier.setNotificationType(NotificationType.EDITOR_ALERT);
            notifier.setTitle(LIVE_HTML_PREVIEW_ERROR_VIEWABLE);
            notifier.setMessage(message);

            createState(notifier);
        }
    }
}
