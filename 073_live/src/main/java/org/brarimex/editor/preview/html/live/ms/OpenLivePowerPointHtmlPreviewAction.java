/*
 * Builds a per-slide HTML live preview for one XLIFF document, or one subdocument of it, whose
 * supported live preview type is POWER_POINT, and pushes the result to the web UI as a
 * LiveHtmlPreviewElement state. checkParameter first rejects requests without a known docId;
 * longProcess then runs in a queue. It snapshots the chosen document into a temporary XLIFF, finds
 * its source file, and has LiveHtmlPreviewService render slide HTML and images. It then scales
 * large images, registers each slide file with the file-reference keeper and publishes the slide
 * map. On failure it publishes an error state and an alert instead, and the temporary copy is
 * always disposed and deleted. Collaborating services are bound through the add/remove hooks and
 * read through synchronized accessors, so binding threads and running previews see a consistent
 * reference.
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
import org.brarimex.editor.preview.services.LiveHtmlPowerPointCreationResult;
import org.brarimex.editor.preview.services.LiveHtmlPreviewCreationConfiguration;
import org.brarimex.editor.preview.services.LiveHtmlPreviewService;
import org.brarimex.editor.preview.services.LivePreviewForbidService;
import org.brarimex.editor.preview.services.PreviewException;
import org.brarimex.editor.preview.services.SlideInfo;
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
import org.brarimex.filters3.msoffice.htmlpreview.HtmlPreviewAbortException;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs as a queued action tagged "livePreview", reporting through a ProcessMonitor that
 * longProcess splits into sub-monitors of 10, 50 and 10 units for copying, rendering and image
 * scaling.
 */
public class OpenLivePowerPointHtmlPreviewAction extends AbstractXliffAction {

    private static final String CHECKING_FILE_TYPE_VIEWABLE =
        Messages.getString("OpenLivePowerPointHtmlPreviewAction.3");

    private static final String FINALIZING_PREVIEW_VIEWABLE =
        Messages.getString("OpenLivePowerPointHtmlPreviewAction.4");

    private static final Logger LOG =
        LoggerFactory.getLogger(OpenLivePowerPointHtmlPreviewAction.class);

    private static final String PREPARING_RESOURCES_VIEWABLE =
        Messages.getString("OpenLivePowerPointHtmlPreviewAction.5");

    /**
     * Plain, non-localized messages used only by checkParameter, unlike the localized *_VIEWABLE
     * texts shown to the user.
     */
    protected static final String BAD_DOC_ID = "Bad docId";

    protected static final String CANT_PREVIEW_THIS_TYPE_OF_FILE_VIEWABLE =
        Messages.getString("OpenLivePowerPointHtmlPreviewAction.0");

    protected static final String DOC_ID_SHOULD_BE_SET = "docId should be set!";

    protected static final String ERROR_CREATING_LIVE_PREVIEW_TITLE_VIEWABLE =
        Messages.getString("OpenLivePowerPointHtmlPreviewAction.8");

    protected static final String ERROR_CREATING_PREVIEW_VIEWABLE =
        Messages.getString("OpenLivePowerPointHtmlPreviewAction.1");

    /**
     * Chosen only when rendering throws TimeoutException, after the source name has been added to
     * the forbidden list.
     */
    protected static final String ERROR_CREATING_PREVIEW_TOO_LONG_VIEWABLE =
        Messages.getString("OpenLivePowerPointHtmlPreviewAction.9");

    /**
     * Each service reference below is set by its add* hook and cleared by its remove* hook, and is
     * read only through a synchronized getter, because binding changes can happen on another
     * thread while a preview runs.
     */
    private AppResourcesService _appResourcesService;

    private BilingmentOperator _bilingmentOperator;

    private BilingmentSaverService _bilingmentSaverService;

    private LivePreviewForbidService _livePreviewForbidService;

    /**
     * Taken from the ImageManipulator singleton at construction rather than bound, and final,
     * which is why its getter needs no synchronization.
     */
    private final ImageManipulator _imageManipulator = ImageManipulator.getInstance();

    private LiveHtmlPreviewService _liveHtmlPreviewService;

    private MasterSettingsService _masterSettingsService;

    private RestrictiveResourcesService _restrictiveResourcesService;

    private SafeFileReferencesKeeperService _safeFileRefKeeper;

    /**
     * checkParameter and longProcess both cast the incoming parameter to this class.
     */
    @Override
    public Class<?> getParameterClass() {
        return OpenLivePowerPointHtmlPreviewParameter.class;
    }

    /**
     * Records the resolved remote source file's name and size with the current user, context id
     * and a timestamp as a SOURCE statistic; a null path records nothing.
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
            // File.length() yields 0 for a missing file, so the item is still sent with size 0.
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
     * Looks up the documents-info entry at the subdocument's ordinal within the parent and accepts
     * only an entry whose supported live preview is POWER_POINT.
     */
    private boolean checkPreviewSupportiveness(XliffDocumentHolderExtended documentHolder, Bilingment document,
            Bilingment singleDocument) {
        int ordinalOfSubdocument = document.getOrdinalOfSubdocument(singleDocument);
        return documentHolder.getDocumentsInfo()
                .get(ordinalOfSubdocument)
                .getSupportedLivePreview() == LivePreviewType.POWER_POINT;
    }

    /**
     * Saves the document into a fresh "livePreviewXliffCopy" temp directory under the user's temp
     * dir, keeping its file name, and wraps that copy. Rendering then works on a snapshot, and the
     * caller must release it with disposeAndDelete.
     */
    private Bilingment copyBilingment(Bilingment document, ProcessMonitor monitor) throws IOException {
        String tempUserDirName = ContextHolder.getContext().getTempUserDir();

        File xliffCopyDir = getAppResourcesService().getTempResourcesProvider()
                .createTempDir(tempUserDirName, "livePreviewXliffCopy");
        String xliffName = FilenameUtils.getName(document.getAbsoluteFilePath());
        File xliffCopy = new File(xliffCopyDir, xliffName);
        getBilingmentSaverService().saveAs(document, xliffCopy, monitor);

        return getBilingmentOperator().wrapDocument(new XliffDocument(xliffCopy));
    }

    /**
     * Builds one notification message part as a map with the keys "type" and "content";
     * showErrorOccurredNotification sends a list of these.
     */
    private Map<String, String> createMessageFragment(String contentType, String content) {

        Map<String, String> messageFragment = new HashMap<>();
        messageFragment.put("type", contentType);
        messageFragment.put("content", content);
        return messageFragment;
    }

    /**
     * Disposes the copy before deleting its file, because the model may still hold the file. A
     * null argument is allowed because copyBilingment may fail before the copy is assigned. A
     * failed delete is only logged, so the finally block in longProcess never replaces the
     * preview's own outcome.
     */
    private void disposeAndDelete(Bilingment bilingment) {
        if (bilingment != null) {
            bilingment.dispose();
            try {
                File file = new File(bilingment.getAbsoluteFilePath());
                FileUtils.forceDelete(file);
            } catch (IOException e) {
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

    private synchronized LivePreviewForbidService getLivePreviewForbidService() {
        return _livePreviewForbidService;
    }

    private ImageManipulator getImageManipulator() {
        return _imageManipulator;
    }

    private synchronized LiveHtmlPreviewService getLiveHtmlPreviewService() {
        return _liveHtmlPreviewService;
    }

    private synchronized MasterSettingsService getMasterSettingsService() {
        return _masterSettingsService;
    }

    /**
     * Asks the restrictive resources service for the path of the descriptor's source id without an
     * accessibility check, passing the request token and this action's command id. A reported
     * error becomes an ActionServiceException; a successful lookup is also recorded as a
     * statistic.
     */
    private String getRemoteSourceFile(XliffDocumentDescriptor xliffDocumentDescription, String token) {
        String remoteSourcePath;
        boolean checkAccessibility = false;
        RestrictiveServiceResult<String> result = getRestrictiveResourcesService()
                .getResourcePathById(xliffDocumentDescription.getSourceId(), checkAccessibility, token,
                        getCommandId());
        if (result.isErrorOccured()) {
            throw new ActionServiceException(result.getError());
        }
        remoteSourcePath = result.getResult();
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
     * For a document with subdocuments this picks the one at documentOrdinal; otherwise the
     * document itself is the single document and the ordinal is ignored.
     */
    private Bilingment getSingleDocument(Bilingment document, int documentOrdinal) {
        return document.containsSubdocuments() ? document.getSubdocument(documentOrdinal) : document;
    }

    /**
     * Walks every XLIFF id of the holder and resolves each descriptor's registered bilingment. The
     * first one equal to the given document decides the source path; if none matches, the result
     * is null and the preview service receives a null source file.
     */
    private File getSourceFile(String token, XliffDocumentHolder documentHolder, Bilingment document) {
        File sourceFile = null;
        BlProject blProject = documentHolder.getBlProject();
        XliffFilesProjectConfigurationItem xliffItem = blProject
                .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
        List<String> xliffIds = documentHolder.getXliffIds();
        for (String xliffId : xliffIds) {
            XliffDocumentDescriptor xliffDocumentDescription = xliffItem.getXliffDescriptorById(xliffId);
            Bilingment bilingment = getXliffRegistry()
                    .getBilingment(xliffDocumentDescription.getAbsoluteXliffPath(blProject));
            if (document.equals(bilingment)) {
                String sourcePath;
                sourcePath = provideSourceFilePath(document, xliffDocumentDescription, token);
                sourceFile = new File(sourcePath);
                break;
            }
        }
        return sourceFile;
    }

    /**
     * Recreates the "imagesForMSHtmlPreview" folder empty, because processImages scales every file
     * it finds there and leftovers from an earlier run would otherwise be processed again.
     */
    private File prepareImagesFolder(File targetFolder) throws IOException {
        File imagesFolder = new File(targetFolder, "imagesForMSHtmlPreview");
        if (imagesFolder.exists()) {
            FileUtils.forceDelete(imagesFolder);
        }
        imagesFolder.mkdir();
        return imagesFolder;
    }

    /**
     * Publishes a successful preview: the element gets the docId, the POWER_POINT type and the
     * slide map, and its state goes out on the background dispatcher.
     */
    private void preparePreview(String docId, LiveHtmlPowerPointCreationResult creationResult) {
        LiveHtmlPreviewElement previewElement = getWuiElementHolder().getElement(LiveHtmlPreviewElement.class);
        previewElement.setDocId(docId);
        previewElement.setPreviewType(LivePreviewType.POWER_POINT.toString());
        previewElement.setPreviewData(preparePreviewData(creationResult));
        createState(previewElement, JsDispatcherType.BACKGROUND);
    }

    /**
     * Maps slide number to preview data, holding the id returned for the registered slide HTML
     * file and the first and last document ordinals on that slide. A null result or null slide
     * list yields an empty map, and a repeated slide number keeps the last entry.
     */
    private Map<Integer, LiveHtmlPreviewData> preparePreviewData(LiveHtmlPowerPointCreationResult result) {
        Map<Integer, LiveHtmlPreviewData> previewData = new HashMap<>();
        if ((result != null) && (result.getCreatedHtmls() != null)) {
            for (SlideInfo slideInfo : result.getCreatedHtmls()) {
                String ticketId = saveTargetFileReferenceAndGetTicketId(new File(slideInfo.getSlidePath()));
                previewData.put(slideInfo.getSlideNumber(),
                        new LiveHtmlPreviewData(ticketId, slideInfo.getFirstDocOrdinalInSlide(),
                                slideInfo.getLastDocOrdinalInSlide()));
            }
        }
        return previewData;
    }

    /**
     * Each call creates a "liveMSHtmlPreview" temp directory under the current user's temp dir;
     * the images folder and the rendered slides go inside it.
     */
    private File preparePreviewTempDir() throws IOException {
        UserContext context = ContextHolder.getContext();
        String tempUserDirName = context.getTempUserDir();
        return getAppResourcesService().getTempResourcesProvider()
                .createTempDir(tempUserDirName, "liveMSHtmlPreview");
    }

    /**
     * Always publishes the element with the error message. The alert is raised only for a
     * non-empty message, so when rendering returns null without an exception the state carries a
     * null error and no alert appears.
     */
    private void processErrors(String docId, String errorMessage) {
        LiveHtmlPreviewElement previewElement = getWuiElementHolder().getElement(LiveHtmlPreviewElement.class);
        previewElement.setDocId(docId);
        previewElement.setPreviewType(LivePreviewType.POWER_POINT.toString());
        previewElement.setErrorMessage(errorMessage);
        createState(previewElement, JsDispatcherType.BACKGROUND);
        if (StringUtils.isNotEmpty(errorMessage)) {
            showErrorOccurredNotification(errorMessage);
        }
    }

    /**
     * Scales images in place by the configured percentage, for example 75 gives a ratio of 0.75.
     * Scaling is skipped entirely unless 0 < ratio < 1 and the minimum size is positive.
     */
    private void processImages(File imagesDir, ProcessMonitor monitor) {
        double scalingRatio = getMasterSettingsService().getConfiguration(LiveHtmlConstants.IMAGE_SCALE_PERCENTAGE)
                .intValue() / 100.0;
        Long minScalingSize = getMasterSettingsService()
                .getConfiguration(LiveHtmlConstants.MIN_IMAGE_SIZE_FOR_SCALING);
        // When scaling is active, each file in the folder counts as one monitor unit whether or
        // not it is resized.
        if ((scalingRatio < 1.0) && (scalingRatio > 0.0) && (minScalingSize > 0)) {
            File[] images = imagesDir.listFiles();
            monitor.setRemainingUnits(images.length);
            for (File image : images) {
                // Size is compared in whole kilobytes after integer division. With a minimum of
                // 200, a file of 205,000 bytes gives 200 and is left alone, while 206,000 bytes
                // gives 201 and is resized.
                if ((image.length() / 1024) > minScalingSize) {
                    try {
                        getImageManipulator().resize(image, scalingRatio, image);
                    } catch (IOException e) {
                        // A failed resize is only logged, so the original image stays and the
                        // remaining images are still processed.
                        LOG.error(e.getMessage(), e);
                    }
                }
                // Abort is checked after every image, so a cancel stops the loop within one image.
                if (monitor.isAborted()) {
                    throw new ProcessCancelledException();
                }
                monitor.doneUnits(1);
            }
        }
    }

    /**
     * Picks the source path in order of preference. A remote resource comes first when one is
     * available; otherwise a standalone XLIFF uses the document's own source path. The working
     * source path replaces the choice when nothing was found, or when a working path is set and
     * the chosen file does not exist. The document's own source path is the last fallback, used
     * only if that file exists. Example: remote unavailable, not standalone, working path set
     * gives the working path.
     */
    private String provideSourceFilePath(Bilingment document, XliffDocumentDescriptor xliffDocumentDescription,
            String token) {
        String sourcePath = null;
        if (remoteSourceFileExists(xliffDocumentDescription)) {
            sourcePath = getRemoteSourceFile(xliffDocumentDescription, token);
        }
        if (sourcePath == null) {
            if (xliffDocumentDescription.isStandaloneXliff()) {
                sourcePath = document.getSourceFilePath();
            }
        }
        if ((sourcePath == null)
                || ((xliffDocumentDescription.getWorkingSourcePath() != null) && !new File(sourcePath).exists())) {
            sourcePath = xliffDocumentDescription.getWorkingSourcePath();
        }
        if ((sourcePath == null) && new File(document.getSourceFilePath()).exists()) {
            sourcePath = document.getSourceFilePath();
        }
        return sourcePath;
    }

    /**
     * Links cancellation both ways: cancelling the process marks live preview inactive on the
     * holder, and disposing the holder fires the cancel event, so closing the document stops a
     * running preview and clears the flag.
     */
    private void registerDocumentDisposeListener(ProgressActionData progressActionData,
            XliffDocumentHolderExtended documentHolder) {
        progressActionData.getProcessItem().getProcessStatusNotifier().getCancelHandler()
                .registerListener(() -> documentHolder.setLivePreviewActive(false));
        documentHolder.getDisposeHandler().registerListener(() -> progressActionData.getProcessItem()
                .getProcessStatusNotifier().getCancelHandler().sendEvent());
    }

    /**
     * Registered only on the success path, so the holder is marked live-preview-active only once
     * the process reports finished.
     */
    private void registerFinishPreview(ProgressActionData progressActionData,
            XliffDocumentHolderExtended documentHolder) {
        progressActionData.getProcessItem().getProcessStatusNotifier().getFinishedHandler()
                .registerListener(() -> documentHolder.setLivePreviewActive(true));
    }

    /**
     * Checks availability of the descriptor's source id without an accessibility check; a service
     * error becomes an ActionServiceException instead of a false result.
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
     * Wraps the slide file in a FileHolder and returns the id the keeper assigns to it; that id,
     * not the file path, is what preparePreviewData puts into the slide map.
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

    private synchronized void setLiveHtmlPreviewService(LiveHtmlPreviewService LivePowerPointHtmlPreview) {
        _liveHtmlPreviewService = LivePowerPointHtmlPreview;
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

    private void showErrorOccurredNotification(String errorMessage) {
        List<Object> message = new ArrayList<>();
        message.add(createMessageFragment("text", errorMessage));
        Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
        synchronized (notifier) {
            notifier.setNotificationType(NotificationType.EDITOR_ALERT);
            notifier.setTitle(ERROR_CREATING_LIVE_PREVIEW_TITLE_VIEWABLE);
            notifier.setMessage(message);
            createState(notifier);
        }
    }

    /**
     * Checks that the configured command id is "openLivePowerPointHtmlPreview" and stores it;
     * getCommandId later passes it to the restrictive resources calls.
     */
    @Override
    protected void activate(Map<String, Object> properties) {
        validateCommandId("openLivePowerPointHtmlPreview", properties);
        saveCommandId(properties);
    }

    /**
     * The add* hooks are the binding entry points; each one stores the service through its
     * synchronized setter.
     */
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

    protected void addLiveHtmlPreviewService(LiveHtmlPreviewService LivePowerPointHtmlPreview) {
        setLiveHtmlPreviewService(LivePowerPointHtmlPreview);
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
     * Rejects a request before it is queued when the docId is empty or the registry has no
     * document for it; longProcess looks the holder up again by the same id.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        OpenLivePowerPointHtmlPreviewParameter param = (OpenLivePowerPointHtmlPreviewParameter) parameter;
        if (StringUtils.isEmpty(param.getDocId())) {
            throw new ActionServiceException(DOC_ID_SHOULD_BE_SET);
        }

        XliffDocumentHolderExtended documentHolder = getXliffRegistry().getDocument(param.getDocId());
        if (documentHolder == null) {
            throw new ActionServiceException(BAD_DOC_ID);
        }
    }

    protected ActionExecutorType getActionExecutorType() {
        return ActionExecutorType.QUEUED;
    }

    protected JsDispatcherType getDispatcherType() {
        return JsDispatcherType.BACKGROUND;
    }

    @Override
    protected List<String> getExecutionAttributes() {
        return Collections.singletonList("livePreview");
    }

    /**
     * Orchestrates the whole preview and always ends in one of three ways: a
     * ProcessCancelledException, an error state via processErrors, or a published preview.
     */
    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        OpenLivePowerPointHtmlPreviewParameter parameter = (OpenLivePowerPointHtmlPreviewParameter) progressActionData
                .getActionParam();
        ProcessMonitor monitor = progressActionData.getMonitor();

        monitor.message(PREPARING_RESOURCES_VIEWABLE);

        // An early abort check stops the action before any temp directory or copy is created.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }

        String docId = parameter.getDocId();

        XliffDocumentHolderExtended documentHolder = getXliffRegistry().getDocument(docId);
        // Listeners are registered before any work, so disposing the document during rendering
        // already cancels this process.
        registerDocumentDisposeListener(progressActionData, documentHolder);

        String errorMessage = null;
        Bilingment document = documentHolder.getDocument();
        int documentOrdinal = parameter.getDocumentOrdinal();
        Bilingment singleDocument = getSingleDocument(document, documentOrdinal);

        LiveHtmlPowerPointCreationResult creationResult = null;
        File imagesDir = null;

        monitor.message(CHECKING_FILE_TYPE_VIEWABLE);
        // Unsupported types skip copying and rendering and fall through to the error state with
        // CANT_PREVIEW_THIS_TYPE_OF_FILE_VIEWABLE.
        if (checkPreviewSupportiveness(documentHolder, document, singleDocument)) {
            // Declared outside the try so the finally block can release the copy even when a later
            // step throws.
            Bilingment singleDocumentCopy = null;
            try {
                File folder = preparePreviewTempDir();
                singleDocumentCopy = copyBilingment(singleDocument, monitor.getSubMonitor(10));
                // The subdocument's segment offset within the parent is passed to the preview
                // service along with the copy.
                int segmentOffset = document.getSubdocumentSegmentOffset(documentOrdinal);
                File sourceFile = getSourceFile(parameter.getToken(), documentHolder, singleDocument);
                imagesDir = prepareImagesFolder(folder);
                // Settings read here control whether the source file size is capped, the cap in MB
                // and the time limit in seconds; all three go into the creation configuration.
                boolean sourceFilesizeLimited = getMasterSettingsService()
                        .getConfiguration(LiveHtmlConstants.LIVE_PREVIEW_OFFICE_FILESIZE_LIMITED);
                int maxSourceFilesizeMB = getMasterSettingsService()
                        .getConfiguration(LiveHtmlConstants.MAX_OFFICE_PREVIEW_FILESIZE_MB);
                int timeLimitSeconds = getMasterSettingsService().getConfiguration(LiveHtmlConstants.TIME_LIMIT);
                LiveHtmlPreviewCreationConfiguration config = new LiveHtmlPreviewCreationConfiguration(
                        singleDocumentCopy,
                        sourceFile,
                        folder,
                        imagesDir,
                        monitor.getSubMonitor(50),
                        segmentOffset,
                        sourceFilesizeLimited,
                        maxSourceFilesizeMB,
                        timeLimitSeconds);

                creationResult = getLiveHtmlPreviewService().createPowerPointPreviewHtml(config);
            } catch (HtmlPreviewAbortException e) {
                LOG.error(e.getMessage(), e);
                throw new ProcessCancelledException();
            } catch (PreviewException e) {
                LOG.error(e.getMessage(), e);
                // A PreviewException flagged viewable shows its own message; any other
                // PreviewException falls back to the generic text.
                errorMessage = e.isViewable() ? e.getMessage() : ERROR_CREATING_PREVIEW_VIEWABLE;
            } catch (TimeoutException e) {
                // On timeout the original source file name is added to the forbidden list before
                // the timeout message is set.
                getLivePreviewForbidService().addSourceToForbidden(singleDocument.getOriginalSourceFileName());
                LOG.error(e.getMessage(), e);
                errorMessage = ERROR_CREATING_PREVIEW_TOO_LONG_VIEWABLE;
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                errorMessage = ERROR_CREATING_PREVIEW_VIEWABLE;
            } finally {
                disposeAndDelete(singleDocumentCopy);
            }
        } else {
            errorMessage = CANT_PREVIEW_THIS_TYPE_OF_FILE_VIEWABLE;
        }

        // A cancel that arrives during rendering discards whatever was produced, and no state is
        // published.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }

        // A null result means either an error message was set or rendering returned nothing; both
        // go to processErrors.
        if (creationResult == null) {
            processErrors(docId, errorMessage);
        } else {

            monitor.message(FINALIZING_PREVIEW_VIEWABLE);

            // Images are scaled before the finish listener is registered and before the slides are
            // registered and published.
            processImages(imagesDir, monitor.getSubMonitor(10));
            registerFinishPreview(progressActionData, documentHolder);
            preparePreview(docId, creationResult);
        }
        monitor.finished();
    }

    /**
     * Each remove* hook clears its field only when the departing instance is the bound one, so
     * unbinding an older instance leaves a newer binding in place.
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

    protected void removeLiveHtmlPreviewService(LiveHtmlPreviewService LivePowerPointHtmlPreview) {
        if (getLiveHtmlPreviewService().equals(LivePowerPointHtmlPreview)) {
            setLiveHtmlPreviewService(null);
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
