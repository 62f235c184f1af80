/*
 * Builds a live HTML preview of one Markdown subdocument of an open bilingual XLIFF document and
 * pushes it to the web UI as a background state update. checkParameter checks the document id, and
 * then longProcess does the work on a queued executor. That work checks that the subdocument
 * supports Markdown preview, saves a temporary copy of it, finds its source file, asks
 * LiveHtmlPreviewService for the HTML, and registers the result under a ticket id. Failures become
 * an error state plus an alert notification. Cancel, dispose and finish listeners keep the
 * document holder's live-preview flag in step with the process. The injected services live in
 * fields that the add/remove methods set and clear under synchronization.
 */
package org.brarimex.editor.preview.html.live.md;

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
import org.brarimex.filters3.markdown.htmlpreview.HtmlPreviewAbortException;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenLiveMarkdownHtmlPreviewAction extends AbstractXliffAction {

    private static final String CHECKING_FILE_TYPE_VIEWABLE = Messages.getString("OpenLiveMarkdownHtmlPreviewAction.0"); //$NON-NLS-1$

    private static final String FINALIZING_PREVIEW_VIEWABLE = Messages.getString("OpenLiveMarkdownHtmlPreviewAction.1"); //$NON-NLS-1$

    private static final Logger LOG = LoggerFactory.getLogger(OpenLiveMarkdownHtmlPreviewAction.class);

    protected static final String AN_ERROR_OCCURRED_WHILE_CREATING_LIVE_PREVIEW_VIEWABLE = Messages.getString("OpenLiveMarkdownHtmlPreviewAction.2"); //$NON-NLS-1$

    protected static final String BAD_DOC_ID = "bad docId"; //$NON-NLS-1$

    protected static final String CAN_T_LIVE_PREVIEW_THIS_TYPE_OF_FILE_VIEWABLE = Messages.getString("OpenLiveMarkdownHtmlPreviewAction.3"); //$NON-NLS-1$

    protected static final String DOC_ID_IS_NULL = "docId is null"; //$NON-NLS-1$

    protected static final String LIVE_HTML_PREVIEW_ERROR_VIEWABLE = Messages.getString("OpenLiveMarkdownHtmlPreviewAction.4"); //$NON-NLS-1$

    private AppResourcesService _appResourcesService;

    private BilingmentOperator _bilingmentOperator;

    private BilingmentSaverService _bilingmentSaverService;

    private LiveHtmlPreviewService _liveHtmlPreviewService;

    private RestrictiveResourcesService _restrictiveResourcesService;

    private SafeFileReferencesKeeperService _safeFileRefKeeper;

    /**
     * Names the type that checkParameter and longProcess cast their untyped parameter to.
     */
    public Class<?> getParameterClass() {
        return OpenLiveMarkdownHtmlPreviewParameters.class;
    }

    /**
     * Records a SOURCE-type statistic item with the file's name, its size and the current user's
     * context. A null path records nothing, and a path that does not exist locally gives a size of
     * 0, because File.length returns 0 for such paths.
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
            final GlpContentRemoteFileStatisticItem item = new GlpContentRemoteFileStatisticItem(userContextId, username, time, name, fileSize, fileType);
            getStatisticsProcessor().addStatisticData(item);
        }
    }

    /**
     * Saves the document into a fresh "livePreviewXliffCopy" temp directory under the user's temp
     * dir, keeping the original file name, and wraps the saved file as a new Bilingment. The
     * preview is built from this copy, and longProcess disposes of it and deletes it in its
     * finally block.
     */
    private Bilingment copyBilingment(final Bilingment document, final ProcessMonitor monitor) throws IOException {
        final String tempUserDirName = org.brarimex.editor.context.holder.ContextHolder.getContext().getTempUserDir();
        final File xliffCopyDir = getAppResourcesService().getTempResourcesProvider().createTempDir(tempUserDirName, "livePreviewXliffCopy"); //$NON-NLS-1$
        final String xliffName = FilenameUtils.getName(document.getAbsoluteFilePath());
        final File xliffCopy = new File(xliffCopyDir, xliffName);
        getBilingmentSaverService().saveAs(document, xliffCopy, monitor);
        return getBilingmentOperator().wrapDocument(new XliffDocument(xliffCopy));
    }

    /**
     * Builds one message fragment as a map with the keys "type" and "content", the shape the
     * notifier's message list holds.
     */
    private Map<String, String> createMessageFragment(final String contentType, final String content) {
        final Map<String, String> messageFragment = new HashMap<>();
        messageFragment.put("type", contentType); //$NON-NLS-1$
        messageFragment.put("content", content); //$NON-NLS-1$
        return messageFragment;
    }

    /**
     * Null-safe, so it can run in a finally block even when the copy was never made. The
     * Bilingment is disposed before its file is deleted. A delete failure is only logged, so it
     * cannot replace an exception already leaving longProcess. Only the copied XLIFF file is
     * removed, not its temp directory.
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

    /**
     * The synchronized getters pair with the synchronized setters, so the queued worker thread
     * sees service references swapped by the add/remove methods.
     */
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
     * Resolves the source id to a path through the restrictive resources service, passing the
     * caller's token and this action's command id, with no accessibility check. A service error
     * becomes an ActionServiceException. The statistic is only recorded when a statistics
     * processor is present.
     */
    private String getRemoteSourceFile(final XliffDocumentDescriptor xliffDocumentDescription, final String token) {
        final boolean checkAccessibility = false;
        final RestrictiveServiceResult<String> result = getRestrictiveResourcesService().
                                                                                        getResourcePathById(
                                                                                                            xliffDocumentDescription.getSourceId(),
                                                                                                            checkAccessibility,
                                                                                                            token,
                                                                                                            getCommandId());
        if (result.isErrorOccured()) {
            throw new ActionServiceException(result.getError());
        }
        final String remoteSourcePath = result.getResult();
        if (getStatisticsProcessor() != null) {
            this.addFileToStatistics(remoteSourcePath);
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
     * For a container document this picks the subdocument at the ordinal; otherwise the ordinal is
     * ignored and the document itself is used.
     */
    private Bilingment getSingleDocument(final Bilingment document, final int documentOrdinal) {
        return document.containsSubdocuments() ? document.getSubdocument(documentOrdinal) : document;
    }

    /**
     * Walks the document holder's XLIFF ids and resolves each one to a registered Bilingment
     * through its absolute XLIFF path. The first entry equal to the given document decides the
     * source path. Returns null when no entry matches.
     */
    private File getSourceFile(final String token, final XliffDocumentHolder documentHolder, final Bilingment document) {
        File sourceFile = null;
        final BlProject blProject = documentHolder.getBlProject();
        final XliffFilesProjectConfigurationItem xliffItem = blProject.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
        final List<String> xliffIds = documentHolder.getXliffIds();
        for (final String xliffId : xliffIds) {
            final XliffDocumentDescriptor xliffDocumentDescription = xliffItem.getXliffDescriptorById(xliffId);
            final Bilingment bilingment = getXliffRegistry().getBilingment(xliffDocumentDescription.getAbsoluteXliffPath(blProject));
            if (document.equals(bilingment)) {
                final String sourcePath = provideSourceFilePath(document, xliffDocumentDescription, token);
                sourceFile = new File(sourcePath);
                break;
            }
        }
        return sourceFile;
    }

    /**
     * The subdocument's ordinal within the container indexes the holder's DocumentInfo list. Only
     * the MARKDOWN live-preview type is accepted.
     */
    private boolean isPreviewSupported(final XliffDocumentHolderExtended documentHolder,
                                       final Bilingment document,
                                       final Bilingment singleDocument) {
        final int ordinalOfSubdocument = document.getOrdinalOfSubdocument(singleDocument);
        final DocumentInfo docInfo = documentHolder.getDocumentsInfo().get(ordinalOfSubdocument);
        return docInfo.getSupportedLivePreview() == LivePreviewType.MARKDOWN;
    }

    /**
     * Fills the shared LiveHtmlPreviewElement with the document id, the MARKDOWN type and the
     * preview data, then publishes it as a state on the background dispatcher.
     */
    private void preparePreview(final String docId, final File targetFile, final int segmentCount,
                                final int segmentOffset) {
        final Map<Integer, LiveHtmlPreviewData> previewData = preparePreviewData(targetFile, segmentCount, segmentOffset);
        final LiveHtmlPreviewElement previewElement = getWuiElementHolder().getElement(LiveHtmlPreviewElement.class);
        previewElement.setDocId(docId);
        previewElement.setPreviewType(LivePreviewType.MARKDOWN.toString());
        previewElement.setPreviewData(previewData);
        createState(previewElement, JsDispatcherType.BACKGROUND);
    }

    /**
     * Returns a single entry keyed 1 that holds the ticket id and the segment range. For example,
     * offset 120 and 30 segments give the range 120 to 150. A null file yields an empty ticket id.
     */
    private Map<Integer, LiveHtmlPreviewData> preparePreviewData(final File targetFile, final int totalSegCount,
                                                                 final int segmentOffset) {
        final String ticketId = targetFile == null ? "" : saveTargetFileReferenceAndGetTicketId(targetFile); //$NON-NLS-1$
        final Map<Integer, LiveHtmlPreviewData> previewData = new HashMap<>();
        previewData.put(1, new LiveHtmlPreviewData(ticketId, segmentOffset, segmentOffset + totalSegCount));
        return previewData;
    }

    /**
     * Creates a "liveMarkdownHtmlPreview" temp directory under the user's temp dir; the preview
     * service writes its output into it.
     */
    private File preparePreviewTempDir() throws IOException {
        final String tempUserDirName = ContextHolder.getContext().getTempUserDir();
        return getAppResourcesService().getTempResourcesProvider().createTempDir(tempUserDirName, "liveMarkdownHtmlPreview"); //$NON-NLS-1$
    }

    /**
     * Publishes the element with an error message so the page can show a failed state. The alert
     * notification is shown only when the message is non-empty. If the service returned no file
     * and threw nothing, the message is null, so only the state is sent.
     */
    private void processErrors(final String docId, final String errorMessage) {
        final LiveHtmlPreviewElement previewElement = getWuiElementHolder().getElement(LiveHtmlPreviewElement.class);
        previewElement.setDocId(docId);
        previewElement.setPreviewType(LivePreviewType.MARKDOWN.toString());
        previewElement.setErrorMessage(errorMessage);
        createState(previewElement, JsDispatcherType.BACKGROUND);
        if (org.brarimex.editor.commons.utils.StringUtils.isNotEmpty(errorMessage)) {
            showErrorOccurredNotification(errorMessage);
        }
    }

    /**
     * Tries the candidate paths in order. First the remote resource path, if the resource service
     * reports it as available. Then, for standalone XLIFF only, the document's own source path.
     * Next the working source path. Last, the document's source path if that file exists. The
     * result may be null.
     */
    private String provideSourceFilePath(final Bilingment document, final XliffDocumentDescriptor xliffDocumentDesc,
                                         final String token) {
        String sourcePath = null;
        if (remoteSourceFileExists(xliffDocumentDesc)) {
            sourcePath = getRemoteSourceFile(xliffDocumentDesc, token);
        }
        if ((null == sourcePath) && xliffDocumentDesc.isStandaloneXliff()) {
            sourcePath = document.getSourceFilePath();
        }
        // The working path replaces a missing choice, and it also replaces a chosen path whose
        // file does not exist, but only when a working path is set.
        if ((null == sourcePath) || ((xliffDocumentDesc.getWorkingSourcePath() != null) && !new File(sourcePath).exists())) {
            sourcePath = xliffDocumentDesc.getWorkingSourcePath();
        }
        if ((null == sourcePath) && new File(document.getSourceFilePath()).exists()) {
            sourcePath = document.getSourceFilePath();
        }
        return sourcePath;
    }

    /**
     * Cancelling the process clears the holder's live-preview flag. Disposing the document fires
     * that cancel event, so closing the document stops a running preview and clears the flag
     * through the same path.
     */
    private void registerDocumentDisposeListener(final ProgressActionData data,
                                                 final XliffDocumentHolderExtended documentHolder) {
        data.getProcessItem().getProcessStatusNotifier().getCancelHandler().registerListener(() -> documentHolder.setLivePreviewActive(false));
        documentHolder.getDisposeHandler().registerListener(() -> data.getProcessItem().getProcessStatusNotifier().getCancelHandler().sendEvent());
    }

    /**
     * Registered only on the success path, so the live-preview flag is set only when a preview was
     * actually produced.
     */
    private void registerFinishPreview(final ProgressActionData progressActionData,
                                       final XliffDocumentHolderExtended documentHolder) {
        progressActionData.getProcessItem().getProcessStatusNotifier().getFinishedHandler().registerListener(() -> documentHolder.setLivePreviewActive(true));
    }

    /**
     * Asks whether the source id resolves to an available resource, with no accessibility check; a
     * service error becomes an ActionServiceException.
     */
    private boolean remoteSourceFileExists(final XliffDocumentDescriptor xliffDocumentDescription) {
        final boolean checkAccessibility = false;
        final RestrictiveServiceResult<Boolean> result = getRestrictiveResourcesService().
                                                                                         isResourceAvailable(
                                                                                                             xliffDocumentDescription.getSourceId(),
                                                                                                             checkAccessibility,
                                                                                                             getCommandId());
        if (result.isErrorOccured()) {
            throw new ActionServiceException(result.getError());
        }
        return result.getResult();
    }

    /**
     * Registers the generated HTML file with the file-reference keeper and returns the ticket id
     * that preparePreviewData puts into the preview data.
     */
    private String saveTargetFileReferenceAndGetTicketId(final File targetFile) {
        final FileHolder fileHolder = new FileHolder(targetFile, false);
        return getSafeFileReferencesKeeperService().registerFileHolder(fileHolder);
    }

    private synchronized void setAppResourcesService(final AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private synchronized void setBilingmentOperator(final BilingmentOperator bilingmentOperator) {
        _bilingmentOperator = bilingmentOperator;
    }

    private synchronized void setBilingmentSaverService(final BilingmentSaverService bilingmentSaverService) {
        _bilingmentSaverService = bilingmentSaverService;
    }

    private synchronized void setLiveHtmlPreviewService(final LiveHtmlPreviewService liveHtmlPreviewService) {
        _liveHtmlPreviewService = liveHtmlPreviewService;
    }

    private synchronized void setRestrictiveResourcesService(final RestrictiveResourcesService restrictiveResourcesService) {
        _restrictiveResourcesService = restrictiveResourcesService;
    }

    private synchronized void setSafeFileReferencesKeeperService(final SafeFileReferencesKeeperService safeFileRefKeeper) {
        _safeFileRefKeeper = safeFileRefKeeper;
    }

    /**
     * The notifier is a shared UI element. Locking on it keeps the type, title, message and
     * createState calls together against other code that takes the same lock.
     */
    private void showErrorOccurredNotification(final String errorMessage) {
        final List<Object> message = new ArrayList<>();
        message.add(createMessageFragment("text", errorMessage)); //$NON-NLS-1$ 
        final Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
        synchronized (notifier) {
            notifier.setNotificationType(NotificationType.EDITOR_ALERT);
            notifier.setTitle(LIVE_HTML_PREVIEW_ERROR_VIEWABLE);
            notifier.setMessage(message);
            this.createState(notifier);
        }
    }

    /**
     * Checks that the configured command id is "openLiveMarkdownHtmlPreview" and stores it.
     * getCommandId later passes it to the restrictive resources service.
     */
    protected void activate(final Map<String, Object> properties) {
        validateCommandId("openLiveMarkdownHtmlPreview", properties); //$NON-NLS-1$
        this.saveCommandId(properties);
    }

    /**
     * Each add* method binds a service through its synchronized setter; the matching remove*
     * method unbinds it.
     */
    protected void addAppResourcesService(final AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addBilingmentOperator(final BilingmentOperator service) {
        setBilingmentOperator(service);
    }

    protected void addBilingmentSaverService(final BilingmentSaverService service) {
        setBilingmentSaverService(service);
    }

    protected void addLiveHtmlPreviewService(final LiveHtmlPreviewService liveHtmlPreview) {
        setLiveHtmlPreviewService(liveHtmlPreview);
    }

    protected void addRestrictiveResourcesService(final RestrictiveResourcesService service) {
        setRestrictiveResourcesService(service);
    }

    protected void addSafeFileReferencesKeeperService(final SafeFileReferencesKeeperService safeFileRefKeeper) {
        setSafeFileReferencesKeeperService(safeFileRefKeeper);
    }

    /**
     * Rejects a null or empty document id with DOC_ID_IS_NULL, and an id unknown to the XLIFF
     * registry with BAD_DOC_ID. longProcess relies on this check when it uses the holder without a
     * null test.
     */
    @Override
    protected void checkParameter(final Object parameter) throws ActionServiceException {
        final OpenLiveMarkdownHtmlPreviewParameters params = (OpenLiveMarkdownHtmlPreviewParameters) parameter;
        if (StringUtils.isEmpty(params.getDocId())) {
            throw new ActionServiceException(DOC_ID_IS_NULL);
        }
        final XliffDocumentHolderExtended documentHolder = getXliffRegistry().getDocument(params.getDocId());
        if (documentHolder == null) {
            throw new ActionServiceException(BAD_DOC_ID);
        }
    }

    /**
     * Runs this action on the queued executor rather than inline with the request.
     */
    @Override
    protected ActionExecutorType getActionExecutorType() {
        return ActionExecutorType.QUEUED;
    }

    protected JsDispatcherType getDispatcherType() {
        return JsDispatcherType.BACKGROUND;
    }

    /**
     * Tags executions with the "livePreview" attribute.
     */
    @Override
    protected List<String> getExecutionAttributes() {
        return Collections.singletonList("livePreview"); //$NON-NLS-1$
    }

    /**
     * Runs the preview pipeline and ends in exactly one of three outcomes: a
     * ProcessCancelledException, an error state, or a preview state.
     */
    protected void longProcess(final ProgressActionData data) throws ActionServiceException {
        final OpenLiveMarkdownHtmlPreviewParameters params = (OpenLiveMarkdownHtmlPreviewParameters) data.getActionParam();
        final ProcessMonitor monitor = data.getMonitor();
        // Checks for an abort before any listener is registered or any file is created.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }
        final String docId = params.getDocId();
        final XliffDocumentHolderExtended documentHolder = getXliffRegistry().getDocument(docId);
        // Registered before the long work, so disposing the document while the preview is being
        // built cancels this process.
        this.registerDocumentDisposeListener(data, documentHolder);
        String errorMessage = null;
        final Bilingment document = documentHolder.getDocument();
        final int documentOrdinal = params.getDocumentOrdinal();
        final Bilingment singleDocument = this.getSingleDocument(document, documentOrdinal);
        // The segment offset of the chosen subdocument within the container. It shifts the
        // preview's segment numbering and its range.
        final int segmentOffset = document.getSubdocumentSegmentOffset(documentOrdinal);
        File targetFile = null;
        File previewTempDir = null;
        monitor.message(CHECKING_FILE_TYPE_VIEWABLE);
        if (isPreviewSupported(documentHolder, document, singleDocument)) {
            Bilingment singleDocumentCopy = null;
            try {
                previewTempDir = preparePreviewTempDir();
                // Ten and fifty units of the monitor go to the copy and the HTML generation steps.
                singleDocumentCopy = copyBilingment(singleDocument, monitor.getSubMonitor(10));
                final File sourceFile = getSourceFile(params.getToken(), documentHolder, singleDocument);
                final LiveHtmlPreviewCreationConfiguration config = new LiveHtmlPreviewCreationConfiguration(singleDocumentCopy,
                                                                                                             sourceFile,
                                                                                                             previewTempDir,
                                                                                                             null,
                                                                                                             monitor.getSubMonitor(50),
                                                                                                             segmentOffset);
                targetFile = getLiveHtmlPreviewService().createMarkdownPreviewHtml(config);
            } catch (final HtmlPreviewAbortException e) {
                OpenLiveMarkdownHtmlPreviewAction.LOG.error(e.getMessage(), e);
                throw new ProcessCancelledException();
            } catch (final PreviewException e) {
                OpenLiveMarkdownHtmlPreviewAction.LOG.error(e.getMessage(), e);
                // The exception's message is shown only when it is marked viewable; otherwise the
                // user sees a generic text.
                errorMessage = e.isViewable() ? e.getMessage() : AN_ERROR_OCCURRED_WHILE_CREATING_LIVE_PREVIEW_VIEWABLE;
            } catch (final Exception e) {
                OpenLiveMarkdownHtmlPreviewAction.LOG.error(e.getMessage(), e);
                errorMessage = AN_ERROR_OCCURRED_WHILE_CREATING_LIVE_PREVIEW_VIEWABLE;
            } finally {
                // Runs on every path, including the cancellation rethrow, so the temporary XLIFF
                // copy never outlives this call.
                disposeAndDelete(singleDocumentCopy);
            }
        } else {
            // The subdocument is not a Markdown type, so no files are created and only the error
            // path runs.
            errorMessage = CAN_T_LIVE_PREVIEW_THIS_TYPE_OF_FILE_VIEWABLE;
        }
        // An abort during generation ends as a cancellation even if a file was produced or an
        // error message was set.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }
        // A missing file, whether from an error, an unsupported type or a null service result,
        // goes to the error state.
        if (targetFile == null) {
            this.processErrors(docId, errorMessage);
        } else {
            monitor.message(FINALIZING_PREVIEW_VIEWABLE);
            // Registers the finished-handler listener that marks the holder's live preview as
            // active.
            this.registerFinishPreview(data, documentHolder);
            // The subdocument's own segment count, added to the offset to form the range end in
            // preparePreviewData.
            final int segmentCount = singleDocument.getTotalSegmentCount();
            this.preparePreview(docId, targetFile, segmentCount, segmentOffset);
        }
        monitor.finished();
    }

    /**
     * Each remove* method clears its field only when the departing service is the bound one, so
     * removing a stale instance does not unbind its replacement.
     */
    protected void removeAppResourcesService(final AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    protected void removeBilingmentOperator(final BilingmentOperator service) {
        if (service.equals(getBilingmentOperator())) {
            setBilingmentOperator(null);
        }
    }

    protected void removeBilingmentSaverService(final BilingmentSaverService service) {
        if (service.equals(getBilingmentSaverService())) {
            setBilingmentSaverService(null);
        }
    }

    protected void removeLiveHtmlPreviewService(final LiveHtmlPreviewService liveHtmlPreview) {
        if (getLiveHtmlPreviewService().equals(liveHtmlPreview)) {
            setLiveHtmlPreviewService(null);
        }
    }

    protected void removeRestrictiveResourcesService(final RestrictiveResourcesService service) {
        if (service.equals(getRestrictiveResourcesService())) {
            setRestrictiveResourcesService(null);
        }
    }

    protected void removeSafeFileReferencesKeeperService(final SafeFileReferencesKeeperService safeFileRefKeeper) {
        if (getSafeFileReferencesKeeperService().equals(safeFileRefKeeper)) {
            setSafeFileReferencesKeeperService(null);
        }
    }
}
