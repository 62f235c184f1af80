/*
 * Builds a live HTML preview for a document whose info marks it as PowerPoint-previewable, as a
 * queued background action, and pushes the result to the web UI. checkParameter rejects a missing
 * or unknown doc id. longProcess then picks the subdocument, copies it to a temp file and resolves
 * its source file, and asks LiveHtmlPreviewService to render per-slide HTML and images. On success
 * the images may be downscaled, each slide file is registered for download, and a
 * LiveHtmlPreviewElement state is sent; otherwise an error state and notification go out. The
 * add/remove methods set and clear the injected services, which are read through synchronized
 * getters.
 */
package org.brarimex.editor.preview.ms.html;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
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
import org.brarimex.editor.preview.ms.image.ImageManipulator;
import org.brarimex.editor.preview.services.LiveHtmlPowerPointCreationResult;
import org.brarimex.editor.preview.services.LiveHtmlPreviewCreationConfiguration;
import org.brarimex.editor.preview.services.LiveHtmlPreviewService;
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
import org.brarimex.filters3.msoffice.htmlpreview.HtmlPreviewAbortException;
import org.brarimex.foundation3.xliff.model.XliffDocument;

public class OpenLivePowerPointHtmlPreviewAction extends AbstractXliffAction {

    private static final String CHECKING_FILE_TYPE_VIEWABLE =
            Messages.getString("OpenLivePowerPointHtmlPreviewAction.3");
    private static final String FINALIZING_PREVIEW_VIEWABLE =
            Messages.getString("OpenLivePowerPointHtmlPreviewAction.4");
    private static final Log LOG = LogFactory.getLog(OpenLivePowerPointHtmlPreviewAction.class);
    private static final String PREPARING_RESOURCES_VIEWABLE =
            Messages.getString("OpenLivePowerPointHtmlPreviewAction.5");
    /**
     * Unlike the localized texts, these two are fixed messages for the ActionServiceException
     * thrown by checkParameter.
     */
    protected static final String BAD_DOC_ID = "Bad docId"; //$NON-NLS-1$

    protected static final String CANT_PREVIEW_THIS_TYPE_OF_FILE_VIEWABLE =
            Messages.getString("OpenLivePowerPointHtmlPreviewAction.0");

    protected static final String DOC_ID_SHOULD_BE_SET = "docId should be set!"; //$NON-NLS-1$
    protected static final String ERROR_CREATING_LIVE_PREVIEW_TITLE_VIEWABLE =
            Messages.getString("OpenLivePowerPointHtmlPreviewAction.8");
    protected static final String ERROR_CREATING_PREVIEW_VIEWABLE =
            Messages.getString("OpenLivePowerPointHtmlPreviewAction.1");

    /**
     * These service fields are null until the matching add method runs and again after a matching
     * remove; they are always read through the synchronized getters.
     */
    private AppResourcesService _appResourcesService;
    private BilingmentOperator _bilingmentOperator;
    private BilingmentSaverService _bilingmentSaverService;

    /**
     * Taken once from getInstance when the action is constructed, so it is never replaced by the
     * add/remove methods.
     */
    private final ImageManipulator _imageManipulator = ImageManipulator.getInstance();
    private LiveHtmlPreviewService _liveHtmlPreviewService;

    private MasterSettingsService _masterSettingsService;
    private RestrictiveResourcesService _restrictiveResourcesService;
    private SafeFileReferencesKeeperService _safeFileRefKeeper;

    @Override
    public Class<?> getParameterClass() {
        return OpenLivePowerPointHtmlPreviewParameter.class;
    }

    /**
     * Records the resolved remote source file as a SOURCE statistics item with an empty project
     * id; size is in whole kilobytes by integer division, so 2047 bytes gives 1, and a file that
     * does not exist gives 0.
     */
    private void addFileToStatistics(String remoteFilePath) {
        long time = System.currentTimeMillis();
        UserContext context = ContextHolder.getContext();

        String username = context.getUsername();

        String projectId = "";

        String userContextId = context.getUserContextId();

        StatisticGlpContentFileType fileType = StatisticGlpContentFileType.SOURCE;
        File sourceFile = new File(remoteFilePath);
        if (sourceFile != null) {
            String name = sourceFile.getName();
            long fileSize = sourceFile.length() / 1024;
            GlpContentRemoteFileStatisticItem item = new GlpContentRemoteFileStatisticItem(
                    userContextId, username, projectId, time, name, fileSize, fileType);
            getStatisticsProcessor().addStatisticData(item);
        }
    }

    /**
     * The subdocument's ordinal in its parent indexes the holder's documentsInfo list; only an
     * entry whose supported live preview is exactly POWER_POINT passes.
     */
    private boolean checkPreviewSupportiveness(XliffDocumentHolderExtended documentHolder, Bilingment document,
            Bilingment singleDocument) {
        int ordinalOfSubdocument = document.getOrdinalOfSubdocument(singleDocument);
        return documentHolder.getDocumentsInfo()
                        .get(ordinalOfSubdocument)
                        .getSupportedLivePreview() == LivePreviewType.POWER_POINT;
    }

    /**
     * Saves the document under its own file name in a fresh temp directory and wraps that file as
     * a new Bilingment, so preview creation never works on the open document; the caller must
     * release the copy with disposeAndDelete.
     */
    private Bilingment copyBilingment(Bilingment document, ProcessMonitor monitor) throws IOException {

        String tempUserDirName = ContextHolder.getContext().getTempUserDir();
        File xliffCopyDir =
                getAppResourcesService().getTempResourcesProvider().createTempDir(tempUserDirName,
                        "livePreviewXliffCopy"); //$NON-NLS-1$
        String xliffName = FilenameUtils.getName(document.getAbsoluteFilePath());
        File xliffCopy = new File(xliffCopyDir, xliffName);
        getBilingmentSaverService().saveAs(document, xliffCopy, monitor);
        return getBilingmentOperator().wrapDocument(new XliffDocument(xliffCopy));
    }

    /**
     * One fragment of a Notifier message, as a map with a "type" and a "content" entry.
     */
    private Map<String, String> createMessageFragment(String contentType, String content) {

        Map<String, String> messageFragment = new HashMap<String, String>();
        messageFragment.put("type", contentType); //$NON-NLS-1$
        messageFragment.put("content", content); //$NON-NLS-1$

        return messageFragment;
    }

    /**
     * Accepts null because the copy is still null when copyBilingment fails. The copy is disposed
     * before its file is deleted; a failed delete is only logged.
     */
    private void disposeAndDelete(Bilingment bilingment) {
        if (bilingment != null) {
            bilingment.dispose();
            try {
                File file = new File(bilingment.getAbsoluteFilePath());
                FileUtils.forceDelete(file);
            } catch (IOException e) {
                LOG.error(e, e);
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
     * Resolves the source resource's path without an accessibility check, passing the caller's
     * token and the saved command id; an error result becomes an ActionServiceException, and a
     * successful path is also recorded in statistics.
     */
    private String getRemoteSourceFile(XliffDocumentDescriptor xliffDocumentDescription, String token) {
        boolean checkAccessibility = false;
        RestrictiveServiceResult<String> result =
                getRestrictiveResourcesService().getResourcePathById(xliffDocumentDescription.getSourceId(),
                        checkAccessibility, token, getCommandId());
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
     * For a container the ordinal picks the subdocument; otherwise the ordinal is ignored and the
     * document itself is used.
     */
    private Bilingment getSingleDocument(Bilingment document, int documentOrdinal) {
        return document.containsSubdocuments() ? document.getSubdocument(documentOrdinal) : document;
    }

    /**
     * Walks the holder's xliff ids, looks up each descriptor's bilingment in the registry and
     * stops at the first one equal to the given document; returns null when none matches, and that
     * null is passed on into the preview configuration.
     */
    private File getSourceFile(String token, XliffDocumentHolder documentHolder, Bilingment document) {
        File sourceFile = null;
        // find source file
        BlProject blProject = documentHolder.getBlProject();
        XliffFilesProjectConfigurationItem xliffItem =
                blProject.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
        List<String> xliffIds = documentHolder.getXliffIds();
        for (String xliffId : xliffIds) {
            XliffDocumentDescriptor xliffDocumentDescription = xliffItem.getXliffDescriptorById(xliffId);
            Bilingment bilingment = getXliffRegistry().getBilingment(xliffDocumentDescription.getAbsoluteXliffPath(blProject));

            if (document.equals(bilingment)) {
                String sourcePath = provideSourceFilePath(document, xliffDocumentDescription, token);
                sourceFile = new File(sourcePath);
                break;
            }
        }
        return sourceFile;
    }

    /**
     * Gives the preview an images folder that starts empty: an existing one is deleted recursively
     * before it is created again.
     */
    private File prepareImagesFolder(File targetFolder) throws IOException {
        File imagesFolder = new File(targetFolder, "imagesForWordHtmlPreview");
        if (imagesFolder.exists()) {
            FileUtils.forceDelete(imagesFolder);
        }
        imagesFolder.mkdir();
        return imagesFolder;
    }

    /**
     * Fills the shared LiveHtmlPreviewElement with the doc id, the POWER_POINT type and the
     * per-slide data, then sends it as a background state.
     */
    private void preparePreview(String docId, LiveHtmlPowerPointCreationResult creationResult) {
        LiveHtmlPreviewElement previewElement =
                getWuiElementHolder().getElement(LiveHtmlPreviewElement.class);
        previewElement.setDocId(docId);
        previewElement.setPreviewType(LivePreviewType.POWER_POINT.toString());

        previewElement.setPreviewData(preparePreviewData(creationResult));

        createState(previewElement, JsDispatcherType.BACKGROUND);
    }

    /**
     * Maps each slide number to the download id of its HTML file and the first and last document
     * ordinals it covers; a slide 3 covering ordinals 12 to 15 becomes key 3 with (id, 12, 15). A
     * null result or slide list gives an empty map, and a repeated slide number keeps the last
     * entry.
     */
    private Map<Integer, LiveHtmlPreviewData> preparePreviewData(LiveHtmlPowerPointCreationResult result) {
        Map<Integer, LiveHtmlPreviewData> previewData = new HashMap<Integer, LiveHtmlPreviewData>();
        if (result != null && result.getCreatedHtmls() != null) {

            for (SlideInfo slideInfo : result.getCreatedHtmls()) {
                String ticketId = saveTargetFileReferenceAndGetTicketId(new File(slideInfo.getSlidePath()));
                previewData.put(
                        slideInfo.getSlideNumber(),
                        new LiveHtmlPreviewData(ticketId, slideInfo.getFirstDocOrdinalInSlide(), slideInfo
                                .getLastDocOrdinalInSlide()));
            }
        }
        return previewData;
    }

    /**
     * A new directory under the user's temp dir that holds the created HTML files and the images
     * folder.
     */
    private File preparePreviewTempDir() throws IOException {
        UserContext context = ContextHolder.getContext();
        String tempUserDirName = context.getTempUserDir();
        return getAppResourcesService().getTempResourcesProvider().createTempDir(tempUserDirName,
                "liveWordHtmlPreview"); //$NON-NLS-1$
    }

    /**
     * Sends the preview element with the error message so the UI leaves its waiting state; the
     * alert is shown only for a non-empty message, so a null result with no exception sends the
     * state without one.
     */
    private void processErrors(String docId, String errorMessage) {
        LiveHtmlPreviewElement previewElement =
                getWuiElementHolder().getElement(LiveHtmlPreviewElement.class);
        previewElement.setDocId(docId);
        previewElement.setPreviewType(LivePreviewType.POWER_POINT.toString());
        previewElement.setErrorMessage(errorMessage);
        createState(previewElement, JsDispatcherType.BACKGROUND);
        if (StringUtils.isNotEmpty(errorMessage)) {
            showErrorOccurredNotification(errorMessage);
        }
    }

    /**
     * The percentage setting becomes a ratio, so 75 gives 0.75; scaling runs only for a ratio
     * strictly between 0 and 1 and a positive minimum size. Each image larger than the minimum in
     * whole kilobytes is resized in place: with a minimum of 200, 204800 bytes (200 KB) is skipped
     * and 205824 bytes (201 KB) is resized. A failed resize is logged and the loop goes on; abort
     * is checked after each image.
     */
    private void processImages(File imagesDir, ProcessMonitor monitor) {
        double scalingRatio =
                getMasterSettingsService().getConfiguration(LiveHtmlConstants.IMAGE_SCALE_PERCENTAGE).intValue() / 100.0;
        Long minScalingSize =
                getMasterSettingsService().getConfiguration(LiveHtmlConstants.MIN_IMAGE_SIZE_FOR_SCALING);
        if (scalingRatio < 1 && scalingRatio > 0 && minScalingSize > 0) {
            File[] images = imagesDir.listFiles();
            monitor.setRemainingUnits(images.length);
            for (File image : images) {
                if ((image.length() / 1024) > minScalingSize) {
                    try {
                        getImageManipulator().resize(image, scalingRatio, image);
                    } catch (IOException e) {
                        LOG.error(e, e);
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
     * Fallback order: the remote source when available; for a standalone XLIFF, the document's own
     * source path; the working source path when nothing was found yet, or when a working path is
     * set and the chosen path is not on disk; last, the document's source path if that file
     * exists. The result can still be null.
     */
    private String provideSourceFilePath(Bilingment document, XliffDocumentDescriptor xliffDocumentDescription,
            String token) {
        String sourcePath = null;
        if (remoteSourceFileExists(xliffDocumentDescription)) {
            sourcePath = getRemoteSourceFile(xliffDocumentDescription, token);
        }
        if (sourcePath == null && xliffDocumentDescription.isStandaloneXliff()) {
            sourcePath = document.getSourceFilePath();
        }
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
     * Links both ways: cancelling the process clears the holder's live-preview flag, and disposing
     * the holder fires the process cancel event, which in turn clears the flag.
     */
    private void registerDocumentDisposeListener(ProgressActionData progressActionData,
            XliffDocumentHolderExtended documentHolder) {
        progressActionData
                .getProcessItem()
                .getProcessStatusNotifier()
                .getCancelHandler()
                .registerListener(() -> {
                    documentHolder.setLivePreviewActive(false);
                });
        documentHolder
                .getDisposeHandler()
                .registerListener(
                        () -> {
                            progressActionData.getProcessItem().getProcessStatusNotifier().getCancelHandler()
                                    .sendEvent();
                        });
    }

    /**
     * Registered only on the success path, so the live-preview flag is set true only when a
     * preview was actually created and the process reports finished.
     */
    private void registerFinishPreview(ProgressActionData progressActionData,
            XliffDocumentHolderExtended documentHolder) {
        progressActionData
                .getProcessItem()
                .getProcessStatusNotifier()
                .getFinishedHandler()
                .registerListener(
                        () -> {
                            documentHolder.setLivePreviewActive(true);
                        });
    }

    /**
     * Asks whether the source resource is available, without an accessibility check; an error
     * result is thrown as ActionServiceException rather than read as false.
     */
    private boolean remoteSourceFileExists(XliffDocumentDescriptor xliffDocumentDescription) {
        boolean checkAccessibility = false;
        RestrictiveServiceResult<Boolean> result =
                getRestrictiveResourcesService().isResourceAvailable(xliffDocumentDescription.getSourceId(),
                        checkAccessibility, getCommandId());
        if (result.isErrorOccured()) {
            throw new ActionServiceException(result.getError());
        }
        return result.getResult();
    }

    /**
     * Registers the slide HTML with the file-reference keeper and returns the id the UI uses to
     * fetch that file.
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

    /**
     * Holds the Notifier's lock from the first setter through createState, so actions sharing it
     * cannot interleave their title and message.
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
     * Stores the command id that the restrictive resource lookups pass later through getCommandId.
     */
    @Override
    protected void activate(Map<String, Object> map) {
        saveCommandId(map);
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
     * Runs before the long process: an empty doc id or one not in the XLIFF registry is rejected
     * here, and longProcess does not check the holder again.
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

    /**
     * Queued execution with the "livePreview" attribute and background dispatch, so preview
     * creation runs apart from the editing actions.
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
        return Collections.singletonList("livePreview");
    }

    /**
     * Progress is split into sub-monitors of 10 units for the copy, 50 for HTML creation and 10
     * for image scaling. Cancellation is checked at the start, after creation and per image, and
     * is always signalled by ProcessCancelledException.
     */
    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        OpenLivePowerPointHtmlPreviewParameter parameter =
                (OpenLivePowerPointHtmlPreviewParameter) progressActionData.getActionParam();
        ProcessMonitor monitor = progressActionData.getMonitor();
        monitor.message(PREPARING_RESOURCES_VIEWABLE);
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }
        String docId = parameter.getDocId();

        XliffDocumentHolderExtended documentHolder = getXliffRegistry().getDocument(docId);

        // Registered before any long work so that disposing the document while the preview is
        // being built cancels this process.
        registerDocumentDisposeListener(progressActionData, documentHolder);

        String errorMessage = null;

        Bilingment document = documentHolder.getDocument();
        int documentOrdinal = parameter.getDocumentOrdinal();
        Bilingment singleDocument = getSingleDocument(document, documentOrdinal);

        LiveHtmlPowerPointCreationResult creationResult = null;
        File imagesDir = null;

        monitor.message(CHECKING_FILE_TYPE_VIEWABLE);

        // Unsupported file types skip all file work and go straight to the error state.
        if (checkPreviewSupportiveness(documentHolder, document, singleDocument)) {
            Bilingment singleDocumentCopy = null;
            try {
                // create temp dir for created htmls and images
                File folder = preparePreviewTempDir();
                // copy bilingment
                singleDocumentCopy = copyBilingment(singleDocument, monitor.getSubMonitor(10));
                // create configuration
                int segmentOffset = document.getSubdocumentSegmentOffset(documentOrdinal);
                // segmentOffset is the subdocument's segment offset within its parent; it lets the
                // preview service map the copy's segments back to the whole document.
                File sourceFile = getSourceFile(parameter.getToken(), documentHolder, singleDocument);
                imagesDir = prepareImagesFolder(folder);
                LiveHtmlPreviewCreationConfiguration config =
                        new LiveHtmlPreviewCreationConfiguration(singleDocumentCopy, sourceFile, folder, imagesDir,
                                monitor.getSubMonitor(50), segmentOffset);
                // create preview
                creationResult = getLiveHtmlPreviewService().createPowerPointPreviewHtml(config);

            } catch (HtmlPreviewAbortException e) {
                // An abort raised inside the preview service becomes a normal cancellation; the
                // finally block still removes the temp copy.
                LOG.error(e, e);
                throw new ProcessCancelledException();
            } catch (IOException e) {
                LOG.error(e, e);
                // Any other failure leaves creationResult null, so the code below reports the
                // generic error instead of publishing a preview.
                errorMessage = ERROR_CREATING_PREVIEW_VIEWABLE;
            } catch (Exception e) {
                LOG.error(e, e);
                errorMessage = ERROR_CREATING_PREVIEW_VIEWABLE;
            } finally {
                // delete temp bilingment
                disposeAndDelete(singleDocumentCopy);
            }
        } else {
            // Unsupported type: creationResult stays null and this message reaches processErrors.
            errorMessage = CANT_PREVIEW_THIS_TYPE_OF_FILE_VIEWABLE;
        }

        // Checked again after creation so a process cancelled meanwhile publishes neither a
        // preview nor an error.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }

        if (creationResult == null) {
            processErrors(docId, errorMessage);
        } else {
            monitor.message(FINALIZING_PREVIEW_VIEWABLE);
            // imagesDir is set here, because creationResult can only be non-null after
            // prepareImagesFolder has run.
            processImages(imagesDir, monitor.getSubMonitor(10));
            registerFinishPreview(progressActionData, documentHolder);
            // prepare preview
            preparePreview(docId, creationResult);
        }
        // Reached only when no cancellation was thrown; both the error path and the success path
        // end here.
        monitor.finished();

    }

    /**
     * A service is cleared only when it equals the one currently held, so removing an older
     * instance does not drop a newer one.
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
