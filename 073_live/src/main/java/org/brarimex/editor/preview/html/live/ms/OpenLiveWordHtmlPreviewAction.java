/*
 * Builds a live HTML preview for a bilingual document whose live-preview type is WORD, and sends
 * it to the web UI as a background state. longProcess runs as a queued long action. It resolves
 * the document holder by docId and picks the subdocument by ordinal. It then saves a temporary
 * XLIFF copy, locates the source file, and has the preview service render HTML plus an images
 * folder inside a per-user temp directory. Images over a configured size are scaled down in place.
 * The UI then gets either a file ticket with a segment range, or an error message with an alert,
 * while cancel, dispose and finish listeners keep the holder's live-preview flag in step with the
 * process.
 */
package org.brarimex.editor.preview.html.live.ms;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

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
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.preview.html.live.ms.image.ImageManipulator;
import org.brarimex.editor.preview.services.LiveHtmlPreviewCreationConfiguration;
import org.brarimex.editor.preview.services.LiveHtmlPreviewService;
import org.brarimex.editor.preview.services.LivePreviewForbidService;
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
import org.brarimex.filters3.msoffice.htmlpreview.HtmlPreviewAbortException;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Services arrive through the protected add* methods and leave through remove*, which clears a
 * field only when the same instance is still held. Fields are read through synchronized getters,
 * so after a removal they can be null.
 */
public class OpenLiveWordHtmlPreviewAction extends AbstractXliffAction {

    private static final String CHECKING_FILE_TYPE_VIEWABLE = Messages.getString("OpenLiveWordHtmlPreviewAction.3"); //$NON-NLS-1$

    private static final String FINALIZING_PREVIEW_VIEWABLE = Messages.getString("OpenLiveWordHtmlPreviewAction.4"); //$NON-NLS-1$

    private static final Logger LOG = LoggerFactory.getLogger(OpenLiveWordHtmlPreviewAction.class);

    /**
     * Plain, non-localized texts thrown by checkParameter, in contrast to the *_VIEWABLE texts
     * shown to the user.
     */
    protected static final String BAD_DOC_ID = "Bad docId"; //$NON-NLS-1$

    protected static final String CANT_PREVIEW_THIS_TYPE_OF_FILE_VIEWABLE = Messages
        .getString("OpenLiveWordHtmlPreviewAction.0"); //$NON-NLS-1$

    protected static final String DOC_ID_SHOULD_BE_SET = "docId should be set!"; //$NON-NLS-1$

    protected static final String ERROR_CREATING_LIVE_PREVIEW_TITLE_VIEWABLE = Messages
        .getString("OpenLiveWordHtmlPreviewAction.8"); //$NON-NLS-1$

    protected static final String ERROR_CREATING_PREVIEW_VIEWABLE = Messages
        .getString("OpenLiveWordHtmlPreviewAction.1"); //$NON-NLS-1$

    /**
     * Used only when preview generation throws TimeoutException; in that case the source file name
     * is also added to the forbidden list.
     */
    protected static final String ERROR_CREATING_PREVIEW_TOO_LONG_VIEWABLE = Messages
        .getString("OpenLiveWordHtmlPreviewAction.9"); //$NON-NLS-1$

    private AppResourcesService _appResourcesService;

    private BilingmentOperator _bilingmentOperator;

    private BilingmentSaverService _bilingmentSaverService;

    private LivePreviewForbidService _livePreviewForbidService;

    /**
     * Taken once when the action is built and never replaced, unlike the service fields, which can
     * change at runtime.
     */
    private final ImageManipulator _imageManipulator = ImageManipulator.getInstance();

    private LiveHtmlPreviewService _liveHtmlPreviewService;

    private MasterSettingsService _masterSettingsService;

    private RestrictiveResourcesService _restrictiveResourcesService;

    private SafeFileReferencesKeeperService _safeFileRefKeeper;

    @Override
    public Class<?> getParameterClass() {
        return OpenLiveWordHtmlPreviewParameter.class;
    }

    /**
     * Records one SOURCE-type statistic item with the current user, timestamp, file name and byte
     * size of the resolved remote path. A null path records nothing. File.length gives 0 for a
     * path that does not exist, so such files are logged with size 0.
     */
    private void addFileToStatistics(String remoteFilePath) {
        long time = System.currentTimeMillis();

        UserContext context = ContextHolder.getContext();

        String username = context.getUsername();
        String userContextId = context.getUserContextId();

        StatisticGlpContentFileType fileType = StatisticGlpContentFileType.SOURCE;        

        if (remoteFilePath != null) {
            File sourceFile = new File(remoteFilePath);

            String name = sourceFile.getName();
            long fileSize = sourceFile.length();

            GlpContentRemoteFileStatisticItem item = new GlpContentRemoteFileStatisticItem(userContextId,
                                                                                           username,
                                                                                           time,
                                                                                           name,
                                                                                           fileSize,
                                                                                           fileType);

            getStatisticsProcessor().addStatisticData(item);
        }
    }

    /**
     * Saves the document into a fresh temp dir under the user's temp directory, keeping the
     * original file name, and wraps that file as a new Bilingment. The renderer gets this copy,
     * not the open document. The caller must release it with disposeAndDelete.
     */
    private Bilingment copyBilingment(Bilingment document, ProcessMonitor monitor) throws IOException {
        UserContext context = ContextHolder.getContext();
        String tempUserDirName = context.getTempUserDir();

        File xliffCopyDir = getAppResourcesService().getTempResourcesProvider()
                                                     .createTempDir(tempUserDirName, "livePreviewXliffCopy");
        String xliffName = FilenameUtils.getName(document.getAbsoluteFilePath());
        File xliffCopy = new File(xliffCopyDir, xliffName);
        getBilingmentSaverService().saveAs(document, xliffCopy, monitor);

        return getBilingmentOperator().wrapDocument(new XliffDocument(xliffCopy));
    }

    /**
     * One text fragment of a notifier message, held as a map with "type" and "content" keys.
     */
    private Map<String, String> createMessageFragment(String contentType, String content) {
        Map<String, String> messageFragment = new HashMap<String, String>();
        messageFragment.put("type", contentType); //$NON-NLS-1$
        messageFragment.put("content", content); //$NON-NLS-1$
        return messageFragment;
    }

    /**
     * Accepts null, so the finally block in longProcess can call it even when copyBilingment
     * failed. Dispose runs before the file is deleted. A failed delete is only logged, so this
     * method never throws from the finally block. Only the XLIFF file is removed, not its temp
     * directory.
     */
    private void disposeAndDelete(Bilingment bilingment) {
        if (bilingment != null) {
            bilingment.dispose();
            try {
                FileUtils.forceDelete(new File(bilingment.getAbsoluteFilePath()));
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Getters and setters synchronize on the action instance, so a service swapped in from another
     * thread is seen by the worker thread.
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

    private ImageManipulator getImageManipulator() {
        return _imageManipulator;
    }

    private synchronized LivePreviewForbidService getLivePreviewForbidService() {
        return _livePreviewForbidService;
    }

    private synchronized LiveHtmlPreviewService getLiveHtmlPreviewService() {
        return _liveHtmlPreviewService;
    }

    private synchronized MasterSettingsService getMasterSettingsService() {
        return _masterSettingsService;
    }
    
    /**
     * Resolves the source resource id to a path without an accessibility check, passing the
     * caller's token and the saved command id. An error result becomes an ActionServiceException
     * and aborts the preview. The resolved path is also passed to the statistics recorder.
     */
    private String getRemoteSourceFile(XliffDocumentDescriptor xliffDocumentDescription, String token) {
        boolean checkAccessibility = false;
        RestrictiveServiceResult<String> result = getRestrictiveResourcesService()
                .getResourcePathById(xliffDocumentDescription.getSourceId(), checkAccessibility, token, getCommandId());
        if (result.isErrorOccured()) {
            throw new ActionServiceException(result.getError());
        }

        String remoteSourcePath = result.getResult();
        addFileToStatistics(remoteSourcePath);
        return remoteSourcePath;
    }

    private synchronized RestrictiveResourcesService getRestrictiveResourcesService() {
        return _restrictiveResourcesService;
    }

    private synchronized SafeFileReferencesKeeperService getSafeFileReferencesKeeperService() {
        return _safeFileRefKeeper;
    }

    /**
     * The ordinal is used only for container documents. A plain document is returned as is,
     * whatever the ordinal.
     */
    private Bilingment getSingleDocument(Bilingment document, int documentOrdinal) {
        return document.containsSubdocuments() ? document.getSubdocument(documentOrdinal) : document;
    }

    /**
     * Walks every XLIFF id of the holder's project, looks up the registered Bilingment by its
     * absolute XLIFF path, and stops at the first one equal to the given document. Returns null
     * when none matches; a null path from provideSourceFilePath would make new File throw.
     */
    private File getSourceFile(String token, XliffDocumentHolder documentHolder, Bilingment document) {
        File sourceFile = null;

        BlProject blProject = documentHolder.getBlProject();
        XliffFilesProjectConfigurationItem xliffItem = blProject.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

        List<String> xliffIds = documentHolder.getXliffIds();
        for (String xliffId : xliffIds) {
            XliffDocumentDescriptor xliffDocumentDescription = xliffItem.getXliffDescriptorById(xliffId);
            Bilingment bilingment = getXliffRegistry().getBilingment(xliffDocumentDescription
                    .getAbsoluteXliffPath(blProject));

            if (document.equals(bilingment)) {
                String sourcePath = provideSourceFilePath(document, xliffDocumentDescription, token);
                sourceFile = new File(sourcePath);

                break;
            }
        }

        return sourceFile;
    }

    /**
     * The ordinal is derived again from singleDocument rather than taken from the request, and
     * indexes the holder's documents-info list. Only LivePreviewType.WORD passes; any other type
     * sends the "can't preview" message.
     */
    private boolean isPreviewSupported(XliffDocumentHolderExtended documentHolder,
                                           Bilingment document,
                                           Bilingment singleDocument) {

        int ordinalOfSubdocument = document.getOrdinalOfSubdocument(singleDocument);
        return documentHolder.getDocumentsInfo()
                              .get(ordinalOfSubdocument)
                              .getSupportedLivePreview() == LivePreviewType.WORD;
    }

    /**
     * An existing images folder is deleted first, so images from an earlier preview in the same
     * temp dir can't mix in. The result of mkdir is not checked.
     */
    private File prepareImagesFolder(File targetFolder) throws IOException {
        File imagesFolder = new File(targetFolder, "imagesForMSHtmlPreview"); //$NON-NLS-1$
        if (imagesFolder.exists()) {
            FileUtils.forceDelete(imagesFolder);
        }
        imagesFolder.mkdir();

        return imagesFolder;
    }

    /**
     * Builds the preview data and sends it as a BACKGROUND state on the shared
     * LiveHtmlPreviewElement, tagged with the docId and WORD type.
     */
    private void preparePreview(String docId, File targetFile, int segmentCount, int segmentOffset) {
        Map<Integer, LiveHtmlPreviewData> previewData = preparePreviewData(targetFile, segmentCount, segmentOffset);

        LiveHtmlPreviewElement previewElement = getWuiElementHolder()
                .getElement(LiveHtmlPreviewElement.class);
        previewElement.setDocId(docId);
        previewElement.setPreviewType(LivePreviewType.WORD.toString());
        previewElement.setPreviewData(previewData);

        createState(previewElement, JsDispatcherType.BACKGROUND);
    }

    /**
     * Returns a single entry keyed 1. The range is offset to offset plus count; for example,
     * offset 40 with 25 segments gives 40 to 65. A null target gets an empty ticket instead of a
     * registered file reference.
     */
    private Map<Integer, LiveHtmlPreviewData> preparePreviewData(File targetFile, int totalSegCount, int segmentOffset) {
        String ticketId = targetFile == null ? "" : saveTargetFileReferenceAndGetTicketId(targetFile); //$NON-NLS-1$
        Map<Integer, LiveHtmlPreviewData> previewData = new HashMap<Integer, LiveHtmlPreviewData>();
        previewData.put(1, new LiveHtmlPreviewData(ticketId, segmentOffset, segmentOffset + totalSegCount));
        return previewData;
    }

    /**
     * Each call asks the temp resources provider for a "liveMSHtmlPreview" dir under the current
     * user's temp directory.
     */
    private File preparePreviewTempDir() throws IOException {
        String tempUserDirName = ContextHolder.getContext().getTempUserDir();

        return getAppResourcesService().getTempResourcesProvider()
                                            .createTempDir(tempUserDirName, "liveMSHtmlPreview");
    }

    /**
     * The element is still sent, carrying the error message, so the client gets a reply for this
     * docId even on failure. The alert notification is added only for a non-empty message; a null
     * message sends the element alone.
     */
    private void processErrors(String docId, String errorMessage) {
        LiveHtmlPreviewElement previewElement = getWuiElementHolder()
                .getElement(LiveHtmlPreviewElement.class);
        previewElement.setDocId(docId);
        previewElement.setPreviewType(LivePreviewType.WORD.toString());
        previewElement.setErrorMessage(errorMessage);
        createState(previewElement, JsDispatcherType.BACKGROUND);

        if (StringUtils.isNotEmpty(errorMessage)) {
            showErrorOccurredNotification(errorMessage);
        }
    }

    /**
     * Shrinks large preview images in place, writing each result over its own file. The percentage
     * setting is divided by 100, so 75 gives 0.75. A failed resize is logged and that image left
     * as is. Abort is checked after every image, and the monitor advances one unit per file.
     */
    private void processImages(File imagesDir, ProcessMonitor monitor) {
        double scalingRatio = getMasterSettingsService()
                .getConfiguration(LiveHtmlConstants.IMAGE_SCALE_PERCENTAGE).intValue() / 100.0;

        Long minScalingSize = getMasterSettingsService()
                .getConfiguration(LiveHtmlConstants.MIN_IMAGE_SIZE_FOR_SCALING);
        // Scaling runs only for a ratio strictly between 0 and 1 and a positive minimum; a setting
        // of 100 percent, 0 percent or a minimum of 0 turns it off.
        if (scalingRatio < 1.0 && scalingRatio > 0.0 && minScalingSize > 0) {
            File[] images = imagesDir.listFiles();
            monitor.setRemainingUnits(images.length);
            for (File image : images) {
                // Size is compared in whole KiB by integer division. A 150,000-byte image gives
                // 146 and is scaled when the minimum is 100; a 102,000-byte image gives 99 and is
                // not.
                if (image.length() / 1024 > minScalingSize) {
                    try {
                        getImageManipulator().resize(image, scalingRatio, image);
                    } catch (IOException e) {
                        LOG.error(e.getMessage(), e);
                    }
                }
                if (monitor.isAborted()) {
                    throw new ProcessCancelledException();
                }
                monitor.doneUnits(1);
            }
        }
    }

    /**
     * Picks the source path in priority order. First comes the remote source, when the resource
     * service reports it available. Next, for a standalone XLIFF, the document's own source path.
     * Then the working source path, when nothing was found yet or the found path does not exist
     * and a working path is set. Last, the document's source path if that file exists. The result
     * can still be null.
     */
    private String provideSourceFilePath(Bilingment document,
                                             XliffDocumentDescriptor xliffDocumentDescription, String token) {
        String sourcePath = null;

        if (remoteSourceFileExists(xliffDocumentDescription)) {
            sourcePath = getRemoteSourceFile(xliffDocumentDescription, token);
        }
        if (sourcePath == null && xliffDocumentDescription.isStandaloneXliff()) {
            sourcePath = document.getSourceFilePath();
        }
        // When sourcePath is null this can assign a null working path; the next check then falls
        // back to the document's own source file.
        if (sourcePath == null
                || (xliffDocumentDescription.getWorkingSourcePath() != null && !new File(sourcePath).exists())) {
            sourcePath = xliffDocumentDescription.getWorkingSourcePath();
        }
        if (sourcePath == null && new File(document.getSourceFilePath()).exists()) {
            sourcePath = document.getSourceFilePath();
        }

        return sourcePath;
    }

    /**
     * Links the process and the document both ways. Cancelling the process clears the holder's
     * live-preview flag, and disposing the holder fires the process cancel event. Registering
     * before rendering means a document closed mid-render cancels the work.
     */
    private void registerDocumentDisposeListener(ProgressActionData progressActionData,
                                                     XliffDocumentHolderExtended documentHolder) {
        progressActionData.getProcessItem().getProcessStatusNotifier()
        .getCancelHandler().registerListener(() -> documentHolder.setLivePreviewActive(false));

        documentHolder.getDisposeHandler()
            .registerListener(() -> progressActionData.getProcessItem().getProcessStatusNotifier()
                    .getCancelHandler().sendEvent());
    }

    /**
     * Registered only on the success path, so the flag turns true only when a preview was actually
     * produced and the process finishes.
     */
    private void registerFinishPreview(ProgressActionData progressActionData,
                                           XliffDocumentHolderExtended documentHolder) {
            progressActionData.getProcessItem().getProcessStatusNotifier().getFinishedHandler()
                .registerListener(() -> documentHolder.setLivePreviewActive(true));
    }

    /**
     * Same id, no accessibility check and command id as getRemoteSourceFile, but without the
     * token. An error result is thrown rather than treated as "not available".
     */
    private boolean remoteSourceFileExists(XliffDocumentDescriptor xliffDocumentDescription) {
        boolean checkAccessibility = false;
        RestrictiveServiceResult<Boolean> result = getRestrictiveResourcesService()
                .isResourceAvailable(xliffDocumentDescription.getSourceId(), checkAccessibility, getCommandId());
        if (result.isErrorOccured()) {
            throw new ActionServiceException(result.getError());
        }

        return result.getResult();
    }

    /**
     * Registers the generated HTML file with the reference keeper. The returned ticket id is what
     * the client gets in place of a file path.
     */
    private String saveTargetFileReferenceAndGetTicketId(File targetFile) {
        FileHolder fileHolder = new FileHolder(targetFile, false);
        return getSafeFileReferencesKeeperService().registerFileHolder(fileHolder);
    }

    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private synchronized void setBilingmentOperator(BilingmentOperator bilingmentOperator) {
        _bilingmentOperator = bilingmentOperator;
    }

    private synchronized void setBilingmentSaverService(BilingmentSaverService bilingmentSaverService) {
        _bilingmentSaverService = bilingmentSaverService;
    }

    private synchronized void setLivePreviewForbidService(LivePreviewForbidService livePreviewForbidService) {
        _livePreviewForbidService = livePreviewForbidService;
    }

    private synchronized void setLiveWordHtmlPreview(LiveHtmlPreviewService liveWordHtmlPreview) {
        _liveHtmlPreviewService = liveWordHtmlPreview;
    }

    private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
        _masterSettingsService = masterSettingsService;
    }

    private synchronized void setRestrictiveResourcesService(RestrictiveResourcesService restrictiveResourcesService) {
        _restrictiveResourcesService = restrictiveResourcesService;
    }

    private synchronized void setSafeFileReferencesKeeperService(SafeFileReferencesKeeperService safeFileRefKeeper) {
        _safeFileRefKeeper = safeFileRefKeeper;
    }

    /**
     * Locks the shared notifier so that type, title, message and state creation happen as one unit
     * and cannot interleave with another sender.
     */
    private void showErrorOccurredNotification(String errorMessage) {
        List<Object> message = new ArrayList<Object>();
        message.add(createMessageFragment("text", errorMessage)); //$NON-NLS-1$

        Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
        synchronized (notifier) {
            notifier.setNotificationType(NotificationType.EDITOR_ALERT);
            notifier.setTitle(ERROR_CREATING_LIVE_PREVIEW_TITLE_VIEWABLE);
            notifier.setMessage(message);
            createState(notifier);
        }
    }

    /**
     * Rejects activation for any command id other than "openLiveWordHtmlPreview", then stores it.
     * The stored id is what getCommandId later passes to the restrictive resource service.
     */
    @Override
    protected void activate(Map<String, Object> parameters) {
        validateCommandId("openLiveWordHtmlPreview", parameters); //$NON-NLS-1$
        saveCommandId(parameters);
    }

    protected void addAppResourcesService(AppResourcesService service) {
        setAppResourcesService(service);
    }

    protected void addBilingmentOperator(BilingmentOperator service) {
        setBilingmentOperator(service);
    }

    protected void addBilingmentSaverService(BilingmentSaverService service) {
        setBilingmentSaverService(service);
    }

    protected void addLivePreviewForbidService(LivePreviewForbidService service) {
        setLivePreviewForbidService(service);
    }

    protected void addLiveHtmlPreviewService(LiveHtmlPreviewService liveWordHtmlPreview) {
        setLiveWordHtmlPreview(liveWordHtmlPreview);
    }

    protected void addMasterSettingsService(MasterSettingsService service) {
        setMasterSettingsService(service);
    }

    protected void addRestrictiveResourcesService(RestrictiveResourcesService service) {
        setRestrictiveResourcesService(service);
    }

    protected void addSafeFileReferencesKeeperService(SafeFileReferencesKeeperService safeFileRefKeeper) {
        setSafeFileReferencesKeeperService(safeFileRefKeeper);
    }

    /**
     * Runs before the long process. The docId must be non-empty and must name a holder known to
     * the XLIFF registry; longProcess then fetches the same holder again.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        OpenLiveWordHtmlPreviewParameter param = (OpenLiveWordHtmlPreviewParameter) parameter;

        if (StringUtils.isEmpty(param.getDocId())) {
            throw new ActionServiceException(DOC_ID_SHOULD_BE_SET);
        }

        XliffDocumentHolderExtended documentHolder = getXliffRegistry()
                                                                                        .getDocument(param.getDocId());
        if (documentHolder == null) {
            throw new ActionServiceException(BAD_DOC_ID);
        }
    }

    /**
     * Queued execution with background dispatch; the "livePreview" attribute below tags the run
     * for the executor.
     */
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
        return Collections.singletonList("livePreview"); //$NON-NLS-1$
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        OpenLiveWordHtmlPreviewParameter parameter = (OpenLiveWordHtmlPreviewParameter) progressActionData
                                                                                            .getActionParam();
        ProcessMonitor monitor = progressActionData.getMonitor();

        // Bails out before any listener or temp resource is created if the request was cancelled
        // while queued.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }

        String docId = parameter.getDocId();
        XliffDocumentHolderExtended documentHolder = getXliffRegistry().getDocument(docId);

        registerDocumentDisposeListener(progressActionData, documentHolder);

        String errorMessage = null;

        Bilingment document = documentHolder.getDocument();

        int documentOrdinal = parameter.getDocumentOrdinal();
        Bilingment singleDocument = getSingleDocument(document, documentOrdinal);
        // The segment offset of the chosen subdocument is passed to the renderer and later used as
        // the start of the preview's segment range.
        int segmentOffset = document.getSubdocumentSegmentOffset(documentOrdinal);

        File targetFile = null;
        File imagesDir = null;

        File folder = null;
        monitor.message(CHECKING_FILE_TYPE_VIEWABLE);
        if (isPreviewSupported(documentHolder, document, singleDocument)) {
            Bilingment singleDocumentCopy = null;
            try {
                folder = preparePreviewTempDir();
                // Copy, render and image scaling report through sub-monitors weighted 10, 50 and
                // 10.
                singleDocumentCopy = copyBilingment(singleDocument, monitor.getSubMonitor(10));

                // May be null when no project entry matches the document; the preview service
                // receives whatever is found.
                File sourceFile = getSourceFile(parameter.getToken(), documentHolder, singleDocument);

                imagesDir = prepareImagesFolder(folder);
                // Size limit, maximum size in MB and time limit are read fresh from master
                // settings on each run, so setting changes apply to the next preview.
                boolean sourceFilesizeLimited = getMasterSettingsService().getConfiguration(LiveHtmlConstants.LIVE_PREVIEW_OFFICE_FILESIZE_LIMITED);
                int maxSourceFilesizeMB = getMasterSettingsService().getConfiguration(LiveHtmlConstants.MAX_OFFICE_PREVIEW_FILESIZE_MB);
                int timeLimitSeconds = getMasterSettingsService().getConfiguration(LiveHtmlConstants.TIME_LIMIT);
                LiveHtmlPreviewCreationConfiguration config = new LiveHtmlPreviewCreationConfiguration(singleDocumentCopy, sourceFile, folder,
                        imagesDir, monitor.getSubMonitor(50), segmentOffset, sourceFilesizeLimited,
                        maxSourceFilesizeMB, timeLimitSeconds);
                targetFile = getLiveHtmlPreviewService().createWordPreviewHtml(config);
            } catch (HtmlPreviewAbortException e) {
                LOG.error(e.getMessage(), e);
                throw new ProcessCancelledException();
            } catch (PreviewException e) {
                LOG.error(e.getMessage(), e);
                // The exception's own text reaches the user only when it is marked viewable;
                // otherwise the generic preview error is shown.
                errorMessage = e.isViewable() ? e.getMessage() : ERROR_CREATING_PREVIEW_VIEWABLE;
            } catch (TimeoutException e) {
                // A timed-out source is added to the forbid service by its original file name.
                getLivePreviewForbidService().addSourceToForbidden(singleDocument.getOriginalSourceFileName());
                LOG.error(e.getMessage(), e);
                errorMessage = ERROR_CREATING_PREVIEW_TOO_LONG_VIEWABLE;
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                errorMessage = ERROR_CREATING_PREVIEW_VIEWABLE;
            } finally {
                // The temp XLIFF copy is removed on every outcome, including cancellation. The
                // output folder is left in place.
                disposeAndDelete(singleDocumentCopy);
            }
        } else {
            errorMessage = CANT_PREVIEW_THIS_TYPE_OF_FILE_VIEWABLE;
        }

        // A cancel during rendering overrides both success and error, so nothing is sent to the
        // UI.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }

        // A null target covers every failure above, and also an unsupported type or a renderer
        // that returns null.
        if (targetFile == null) {
            processErrors(docId, errorMessage);
        } else {
            monitor.message(FINALIZING_PREVIEW_VIEWABLE);
            // Images are scaled only after a successful render; imagesDir is always set on this
            // path.
            processImages(imagesDir, monitor.getSubMonitor(10));

            registerFinishPreview(progressActionData, documentHolder);

            // The range length comes from the single subdocument's own segment total, not the
            // whole container's.
            int segmentCount = singleDocument.getTotalSegmentCount();
            preparePreview(docId, targetFile, segmentCount, segmentOffset);
        }
        monitor.finished();
    }

    /**
     * Each remove* clears the field only if the given instance is the one held, so removing a
     * stale service keeps the current one.
     */
    protected void removeAppResourcesService(AppResourcesService service) {
        if (service.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }

    protected void removeBilingmentOperator(BilingmentOperator service) {
        if (service.equals(getBilingmentOperator())) {
            setBilingmentOperator(null);
        }
    }

    protected void removeBilingmentSaverService(BilingmentSaverService service) {
        if (service.equals(getBilingmentSaverService())) {
            setBilingmentSaverService(null);
        }
    }

    protected void removeLivePreviewForbidService(LivePreviewForbidService service) {
        if (service.equals(getLivePreviewForbidService())) {
            setLivePreviewForbidService(null);
        }
    }

    protected void removeLiveHtmlPreviewService(LiveHtmlPreviewService liveWordHtmlPreview) {
        if (getLiveHtmlPreviewService().equals(liveWordHtmlPreview)) {
            setLiveWordHtmlPreview(null);
        }
    }

    protected void removeMasterSettingsService(MasterSettingsService service) {
        if (service.equals(getMasterSettingsService())) {
            setMasterSettingsService(null);
        }
    }

    protected void removeRestrictiveResourcesService(RestrictiveResourcesService service) {
        if (service.equals(getRestrictiveResourcesService())) {
            setRestrictiveResourcesService(null);
        }
    }

    protected void removeSafeFileReferencesKeeperService(SafeFileReferencesKeeperService safeFileRefKeeper) {
        if (getSafeFileReferencesKeeperService().equals(safeFileRefKeeper)) {
            setSafeFileReferencesKeeperService(null);
        }
    }

}
