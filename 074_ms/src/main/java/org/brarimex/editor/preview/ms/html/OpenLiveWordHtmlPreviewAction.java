/*
 * Builds a Word-type live HTML preview for one subdocument of an open XLIFF document, running as a
 * queued background action. checkParameter makes sure the docId is known to the XLIFF registry.
 * longProcess then checks that the subdocument supports Word live preview, saves a temporary copy
 * of it, finds its source file and passes both to the live preview service, which writes the HTML
 * and images into a per-user temp folder. On success it scales down large images, registers the
 * HTML file under a ticket and sends a preview element with the segment range to the browser;
 * otherwise it sends an error state and a notification. Injected services sit in fields read and
 * written only through synchronized accessors, and listeners tie the holder's live-preview flag to
 * the process's cancel and finish events.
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
import org.brarimex.editor.preview.services.LiveHtmlPreviewCreationConfiguration;
import org.brarimex.editor.preview.services.LiveHtmlPreviewService;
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

/**
 * checkParameter and longProcess cast the action parameter to the class that getParameterClass
 * returns, so these three must stay in step.
 */
public class OpenLiveWordHtmlPreviewAction extends AbstractXliffAction {

    /**
     * Progress text shown on the monitor while the subdocument's preview type is checked.
     */
    private static final String CHECKING_FILE_TYPE_VIEWABLE = Messages.getString("OpenLiveWordHtmlPreviewAction.3"); //$NON-NLS-1$

    /**
     * Progress text shown on the monitor while images are scaled and the preview is handed to the
     * browser.
     */
    private static final String FINALIZING_PREVIEW_VIEWABLE = Messages.getString("OpenLiveWordHtmlPreviewAction.4"); //$NON-NLS-1$

    private static final Log LOG = LogFactory.getLog(OpenLiveWordHtmlPreviewAction.class);

    /**
     * Thrown by checkParameter when the XLIFF registry has no document for the given docId.
     */
    protected static final String BAD_DOC_ID = "Bad docId"; //$NON-NLS-1$

    /**
     * Error text used when the subdocument's DocumentInfo does not report Word live preview.
     */
    protected static final String CANT_PREVIEW_THIS_TYPE_OF_FILE_VIEWABLE = Messages.getString("OpenLiveWordHtmlPreviewAction.0");

    /**
     * Thrown by checkParameter when docId is null or empty.
     */
    protected static final String DOC_ID_SHOULD_BE_SET = "docId should be set!"; //$NON-NLS-1$

    /**
     * Title of the error notification built in showErrorOccurredNotification.
     */
    protected static final String ERROR_CREATING_LIVE_PREVIEW_TITLE_VIEWABLE = Messages.getString("OpenLiveWordHtmlPreviewAction.8");

    /**
     * Generic error text for any failure during preview creation other than an abort from the HTML
     * preview filter.
     */
    protected static final String ERROR_CREATING_PREVIEW_VIEWABLE = Messages.getString("OpenLiveWordHtmlPreviewAction.1");

    /**
     * The service fields are set by the add methods and cleared by the remove methods, and they
     * are read only through synchronized getters, so a thread running longProcess sees the latest
     * binding.
     */
    private AppResourcesService _appResourcesService;

    private BilingmentOperator _bilingmentOperator;

    private BilingmentSaverService _bilingmentSaverService;

    /**
     * A shared instance obtained once and held in a final field, so its getter needs no
     * synchronization.
     */
    private final ImageManipulator _imageManipulator = ImageManipulator.getInstance();

    private LiveHtmlPreviewService _liveHtmlPreviewService;

    private MasterSettingsService _masterSettingsService;

    private RestrictiveResourcesService _restrictiveResourcesService;

    private SafeFileReferencesKeeperService _safeFileRefKeeper;

    /**
     * Tells the action framework which class to use for the parameter that the casts in
     * checkParameter and longProcess expect.
     */
    @Override
    public Class<?> getParameterClass() {
        return OpenLiveWordHtmlPreviewParameter.class;
    }

    /**
     * Validates the properties against the command name openLiveWordHtmlPreview and then saves the
     * command id, which remoteSourceFileExists and getRemoteSourceFile pass to the restrictive
     * resources service.
     */
    @Override
    protected void activate(Map<String, Object> properties) {
        validateCommandId("openLiveWordHtmlPreview", properties);

        saveCommandId(properties);
    }

    /**
     * Each add method is a binding callback that stores the incoming service through its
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
     * longProcess looks up the holder again by this docId and uses it without a null check, so it
     * relies on this check having passed.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        OpenLiveWordHtmlPreviewParameter param = (OpenLiveWordHtmlPreviewParameter) parameter;

        String docId = param.getDocId();
        if (StringUtils.isEmpty(docId)) {
            throw new ActionServiceException(DOC_ID_SHOULD_BE_SET);
        }

        XliffDocumentHolderExtended holder = getXliffRegistry().getDocument(docId);
        if (holder == null) {
            throw new ActionServiceException(BAD_DOC_ID);
        }
    }

    /**
     * The preview runs as a queued action, and its state is sent through the background
     * dispatcher.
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
        // Marks the execution with the single attribute livePreview.
        return Collections.singletonList("livePreview");
    }

    /**
     * If the monitor was aborted before any work starts, the run is cancelled at once; the same
     * check is made again after generation.
     */
    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {

        OpenLiveWordHtmlPreviewParameter parameter = (OpenLiveWordHtmlPreviewParameter) progressActionData.getActionParam();

        ProcessMonitor monitor = progressActionData.getMonitor();
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }

        String docId = parameter.getDocId();
        XliffDocumentHolderExtended documentHolder = getXliffRegistry().getDocument(docId);

        // The listeners are registered before generation starts, so disposing the document during
        // generation fires the process's cancel event, and that cancel sets the holder's
        // live-preview flag to false.
        registerDocumentDisposeListener(progressActionData, documentHolder);

        String errorMessage = null;

        Bilingment document = documentHolder.getDocument();

        // documentOrdinal selects the subdocument, and segmentOffset is the index in the whole
        // document where that subdocument's segments begin.
        int documentOrdinal = parameter.getDocumentOrdinal();

        Bilingment singleDocument = getSingleDocument(document, documentOrdinal);
        int segmentOffset = document.getSubdocumentSegmentOffset(documentOrdinal);

        // targetFile stays null unless the preview service returns a file, and a null value sends
        // the run down the error branch further on.
        File targetFile = null;

        File imagesDir = null;
        File folder = null;

        monitor.message(CHECKING_FILE_TYPE_VIEWABLE);
        // Support is decided by the DocumentInfo for this subdocument's ordinal; anything other
        // than LivePreviewType.WORD sets the cannot-preview message.
        if (isPreviewSupported(documentHolder, document, singleDocument)) {
            // Declared outside the try so the finally block can dispose the copy even when a later
            // step fails; it stays null if copying itself throws.
            Bilingment singleDocumentCopy = null;

            try {
                // The preview folder is created under the user's temp directory and receives the
                // generated HTML and the images folder.
                folder = preparePreviewTempDir();

                // create copy of bilingment
                singleDocumentCopy = copyBilingment(singleDocument, monitor.getSubMonitor(10));

                // detect source file corresponding to incoming bilingment
                File sourceFile = getSourceFile(parameter.getToken(), documentHolder, singleDocument);

                // The images folder lives inside the preview folder and is recreated empty on
                // every run.
                imagesDir = prepareImagesFolder(folder);

                // The sub-monitors of 10 units for copying, 50 for generation and 10 later for
                // image scaling divide the parent monitor's progress between these phases. The
                // copy is handed to the service and the original is kept for source lookup,
                // because getSourceFile matches against the bilingment held in the registry.
                LiveHtmlPreviewCreationConfiguration config = new LiveHtmlPreviewCreationConfiguration(singleDocumentCopy, sourceFile, folder, imagesDir, monitor.getSubMonitor(50), segmentOffset);
                targetFile = getLiveHtmlPreviewService().createWordPreviewHtml(config);

            } catch (HtmlPreviewAbortException e) {
                LOG.error(e, e);
                throw new ProcessCancelledException();
            } catch (IOException e) {
                LOG.error(e, e);
                errorMessage = ERROR_CREATING_PREVIEW_VIEWABLE;
            } catch (Exception e) {
                LOG.error(e, e);
                errorMessage = ERROR_CREATING_PREVIEW_VIEWABLE;
            } finally {
                // Runs on success, error and abort alike, so the temporary XLIFF copy is released
                // and its file deleted.
                disposeAndDelete(singleDocumentCopy);
            }
        } else {
            errorMessage = CANT_PREVIEW_THIS_TYPE_OF_FILE_VIEWABLE;
        }

        // Checked again after generation so that a run cancelled meanwhile sends neither a preview
        // nor an error state.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }
        // If the service returned null without throwing, errorMessage is still null: the error
        // state is sent, but processErrors shows no notification.
        if (targetFile == null) {
            processErrors(docId, errorMessage);
        } else {
            monitor.message(FINALIZING_PREVIEW_VIEWABLE);

            // Images are scaled before the preview is published, so the browser receives the
            // resized files.
            processImages(imagesDir, monitor.getSubMonitor(10));

            // mark live preview as active for this document once the process has finished
            registerFinishPreview(progressActionData, documentHolder);

            // The count covers only the selected subdocument, so the range sent to the browser
            // starts at segmentOffset and spans this subdocument's segments only.
            int segmentCount = singleDocument.getTotalSegmentCount();

            preparePreview(docId, targetFile, segmentCount, segmentOffset);
        }

        // Reached on both the success and the error path; cancellations leave earlier by throwing.
        monitor.finished();
    }

    /**
     * Each remove method clears the field only when the departing service equals the one held, so
     * unbinding some other instance leaves the current binding in place.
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

    /**
     * Records a SOURCE file statistic for the current user and context, with the file name, the
     * current time and the size in whole KiB by integer division; 5000 bytes, for example, gives
     * 4.
     */
    private void addFileToStatistics(String remoteFilePath) {
        long time = System.currentTimeMillis();

        UserContext context = ContextHolder.getContext();
        String username = context.getUsername();
        String userContextId = context.getUserContextId();
        StatisticGlpContentFileType fileType = StatisticGlpContentFileType.SOURCE;

        File sourceFile = new File(remoteFilePath);
        if (sourceFile != null) {
            String name = sourceFile.getName();
            long fileSize = sourceFile.length() / 1024;

            GlpContentRemoteFileStatisticItem item = new GlpContentRemoteFileStatisticItem(userContextId, username, "", time, name, fileSize, fileType);
            getStatisticsProcessor().addStatisticData(item);
        }

    }

    /**
   * Saves a copy of the specified {@code document} to a temporary location
   * and wraps it as a new {@link Bilingment}, so that the copy can be altered
   * without affecting {@code document}.
   *
   * @param document {@link Bilingment} to create a copy of
   * @param progress {@link ProcessMonitor} to utilize for updating the progress
   * @return A copy of {@code document}
   *
   * @throws IOException If there is an issue with <b>I/O</b>
   */
    private Bilingment copyBilingment(Bilingment document, ProcessMonitor progress) throws IOException {
        // The copy keeps the original file name inside its own new temp directory, so it cannot
        // clash with the preview folder. It is written by the saver service and then wrapped as a
        // new bilingment read from that file, so the preview service can change it without
        // touching the open document.
        UserContext userContext = ContextHolder.getContext();

        // need temp folder to copy xliff to
        String userDirName = userContext.getTempUserDir();
        File tempCopyDir = getAppResourcesService().getTempResourcesProvider().createTempDir(userDirName, "livePreviewXliffCopy");

        String fileName = FilenameUtils.getName(document.getAbsoluteFilePath());
        File xliffCopy = new File(tempCopyDir, fileName);

        // Save a copy of incoming document to tempFolder
        getBilingmentSaverService().saveAs(document, xliffCopy, progress);

        // Create XliffDocument from file
        return getBilingmentOperator().wrapDocument(new XliffDocument(xliffCopy));
    }

    /**
     * Builds one message part with type and content keys, in the form the Notifier message list
     * carries.
     */
    private Map<String, String> createMessageFragment(String type, String content) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("type", type);
        result.put("content", content);

        return result;
    }

    /**
   * Disposes the specified {@code bilingment} and then deletes it from the
   * local temporary directory.
   *
   * @param bilingment {@link Bilingment} to dispose and delete
   */
    private void disposeAndDelete(Bilingment bilingment) {
        // A null argument is tolerated because longProcess calls this in finally even when copying
        // failed before the copy was assigned. The bilingment is disposed before its file is
        // deleted, and a failed delete is only logged so it does not replace the outcome of
        // preview creation.
        if (bilingment != null) {
            bilingment.dispose();
            try {
                FileUtils.forceDelete(new File(bilingment.getAbsoluteFilePath()));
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

    /**
     * Not synchronized because the field is final and set at construction.
     */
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
     * accessibility check. An error result becomes an ActionServiceException, and a successful
     * path is recorded in the statistics before it is returned.
     */
    private String getRemoteSourceFile(XliffDocumentDescriptor xliffDocumentDescription, String token) {
        boolean checkAccessibility = false;

        RestrictiveServiceResult<String> serviceResult = getRestrictiveResourcesService().getResourcePathById(xliffDocumentDescription.getSourceId(), checkAccessibility, token, getCommandId());

        if (serviceResult.isErrorOccured()) {
            throw new ActionServiceException(serviceResult.getError());
        }

        String remoteSourcePath = serviceResult.getResult();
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
   * Gets the subdocument with ordinal number {@code subdocumentOrdinal} from
   * {@code document}. If {@code document} does not contain subdocuments, then
   * {@code document} itself is the only subdocument.
   *
   * @param document            {@link Bilingment} to get subdocument from
   * @param subdocumentOrdinal  {@code int} ordinal for which subdocument to get
   *
   * @return {@link Bilingment} representing the subdocument.
   */
    private Bilingment getSingleDocument(Bilingment document, int subdocumentOrdinal) {
        // A document without subdocuments is its own single subdocument, so the ordinal is ignored
        // in that case.
        return document.containsSubdocuments() ? document.getSubdocument(subdocumentOrdinal) : document;
    }

    /**
     * Walks the holder's XLIFF ids, resolves each descriptor's absolute XLIFF path to the
     * bilingment registered for it, and stops at the first one equal to the given subdocument. If
     * none matches, the result is null.
     */
    private File getSourceFile(String token, XliffDocumentHolder documentHolder, Bilingment document) {
        File sourceFile = null;
        BlProject project = documentHolder.getBlProject();
        XliffFilesProjectConfigurationItem configuration = project.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

        List<String> currentDocIds = documentHolder.getXliffIds();
        for (String xliffId : currentDocIds) {
            XliffDocumentDescriptor xliffDocumentDescription = configuration.getXliffDescriptorById(xliffId);

            Bilingment bilingment = getXliffRegistry().getBilingment(xliffDocumentDescription.getAbsoluteXliffPath(project));
            if (document.equals(bilingment)) {
                String sourceFilePath = provideSourceFilePath(document, xliffDocumentDescription, token);

                sourceFile = new File(sourceFilePath);
                break;
            }
        }

        return sourceFile;
    }

    /**
     * The subdocument's ordinal within the whole document selects its entry in the holder's
     * documents info list.
     */
    private boolean isPreviewSupported(XliffDocumentHolderExtended documentHolder, Bilingment document, Bilingment singleDocument) {
        int documentOrdinal = document.getOrdinalOfSubdocument(singleDocument);

        DocumentInfo info = documentHolder.getDocumentsInfo().get(documentOrdinal);

        return info.getSupportedLivePreview() == LivePreviewType.WORD;
    }

    /**
     * Any earlier images folder is force-deleted together with its contents before a fresh one is
     * made, so images from a previous run never reach the scaling step.
     */
    private File prepareImagesFolder(File folder) throws IOException {
        File imagesDir = new File(folder, "imagesForWordHtmlPreview");
        if (imagesDir.exists()) {
            FileUtils.forceDelete(imagesDir);
        }
        imagesDir.mkdir();
        return imagesDir;
    }

    /**
     * Fills the shared preview element with the docId, the WORD type and the ticket-based preview
     * data, and then creates its state on the background dispatcher.
     */
    private void preparePreview(String docId, File targetFile, int segmentCount, int segmentOffset) {
        // prepare preview data sent to browser
        Map<Integer, LiveHtmlPreviewData> previewData = preparePreviewData(targetFile, segmentCount, segmentOffset);

        LiveHtmlPreviewElement previewElement = getWuiElementHolder().getElement(LiveHtmlPreviewElement.class);
        previewElement.setDocId(docId);
        previewElement.setPreviewType(LivePreviewType.WORD.toString());
        previewElement.setPreviewData(previewData);
        createState(previewElement, JsDispatcherType.BACKGROUND);
    }

    /**
     * The map has one entry, keyed 1, holding the ticket id, the start offset and the offset plus
     * the segment count. For example, an offset of 120 and 30 segments give 120 and 150.
     */
    private Map<Integer, LiveHtmlPreviewData> preparePreviewData(File targetFile, int totalSegCount, int segmentOffset) {
        String ticketId = targetFile == null ? "" : saveTargetFileReferenceAndGetTicketId(targetFile);

        Map<Integer, LiveHtmlPreviewData> previewData = new HashMap<Integer, LiveHtmlPreviewData>();
        previewData.put(1, new LiveHtmlPreviewData(ticketId, segmentOffset, segmentOffset + totalSegCount));
        return previewData;
    }

    /**
   * Creates folder to hold temporary preview file, images and other resources
   * to display the file.
   *
   * @return {@link File} representing the temporary folder
   *
   * @throws IOException If there is an issue with <b>I/O</b>
   */
    private File preparePreviewTempDir() throws IOException {
        // Each run gets a new liveWordHtmlPreview directory under the current user's temp
        // directory.
        String tempUserDir = ContextHolder.getContext().getTempUserDir();
        return getAppResourcesService().getTempResourcesProvider().createTempDir(tempUserDir, "liveWordHtmlPreview");
    }

    /**
     * Sends the preview element with the error message and no preview data, so the browser leaves
     * its waiting state; a notification is shown only when the message is not empty.
     */
    private void processErrors(String docId, String errorMessage) {
        LiveHtmlPreviewElement previewElement = getWuiElementHolder().getElement(LiveHtmlPreviewElement.class);
        previewElement.setDocId(docId);
        previewElement.setPreviewType(LivePreviewType.WORD.toString());
        previewElement.setErrorMessage(errorMessage);
        createState(previewElement, JsDispatcherType.BACKGROUND);

        if (StringUtils.isNotEmpty(errorMessage)) {
            showErrorOccurredNotification(errorMessage);
        }
    }

    /**
     * The scale setting is read as a whole percentage and divided by 100, so 75 gives 0.75.
     * Scaling happens only when the result lies strictly between 0 and 1 and the minimum size is
     * above zero, so a setting of 100 turns it off. A file is resized in place only when its size
     * in whole KiB exceeds the minimum: with a minimum of 200, a 204900-byte file gives 200 and is
     * skipped. A failed resize is logged and the loop goes on.
     */
    private void processImages(File imagesDir, ProcessMonitor monitor) {
        double percentage = (double) getMasterSettingsService().getConfiguration(LiveHtmlConstants.IMAGE_SCALE_PERCENTAGE) / 100;
        Long minScalingSize = getMasterSettingsService().getConfiguration(LiveHtmlConstants.MIN_IMAGE_SIZE_FOR_SCALING);

        if (percentage < 1 && percentage > 0 && minScalingSize > 0) {
            File[] images = imagesDir.listFiles();
            // One unit per file, so each doneUnits(1) marks one image handled; the abort check
            // after each file can stop the loop between images.
            monitor.setRemainingUnits(images.length);
            for (File image : images) {
                if (image.length() / 1024 > minScalingSize) {
                    try {
                        getImageManipulator().resize(image, percentage, image);
                    } catch (IOException e) {
                        LOG.error(e, e);
                    }
                }

                if (monitor.isAborted()) {
                    throw new ProcessCancelledException();
                } else {
                    monitor.doneUnits(1);
                }
            }
        }
    }

    /**
     * Picks the source path in this order: the remote resource if the service reports it
     * available; otherwise the document's own source path for a standalone XLIFF. The working
     * source path is used if nothing is chosen yet, or if it is set and the chosen path does not
     * exist on disk, because && binds tighter than ||. Last comes the document's source path if
     * that file exists. For example, a remote path that is missing locally is replaced by a set
     * working path.
     */
    private String provideSourceFilePath(Bilingment document, XliffDocumentDescriptor xliffDocumentDescription, String token) {
        String sourceFilePath = null;

        if (remoteSourceFileExists(xliffDocumentDescription)) {
            sourceFilePath = getRemoteSourceFile(xliffDocumentDescription, token);
        }

        if (sourceFilePath == null && xliffDocumentDescription.isStandaloneXliff()) {
            sourceFilePath = document.getSourceFilePath();
        }

        if (sourceFilePath == null || xliffDocumentDescription.getWorkingSourcePath() != null && !new File(sourceFilePath).exists()) {
            sourceFilePath = xliffDocumentDescription.getWorkingSourcePath();
        }

        if (sourceFilePath == null && new File(document.getSourceFilePath()).exists()) {
            sourceFilePath = document.getSourceFilePath();
        }

        return sourceFilePath;
    }

    /**
     * The two listeners form a chain: disposing the document fires the process cancel event, and
     * the cancel event sets the holder's live-preview flag to false.
     */
    private void registerDocumentDisposeListener(final ProgressActionData progressActionData, final XliffDocumentHolderExtended documentHolder) {
        // set 'live preview' flag to inactive on cancel event
        progressActionData.getProcessItem().getProcessStatusNotifier().getCancelHandler().registerListener(
                () -> documentHolder.setLivePreviewActive(false));

        // cancel preview generation on dispose document
        documentHolder.getDisposeHandler().registerListener(
                () -> progressActionData.getProcessItem().getProcessStatusNotifier().getCancelHandler().sendEvent());
    }

    /**
     * Registered only on the success path, so the flag becomes true only when a preview was
     * produced and the process reports it finished.
     */
    private void registerFinishPreview(ProgressActionData progressActionData, final XliffDocumentHolderExtended documentHolder) {
        progressActionData.getProcessItem().getProcessStatusNotifier().getFinishedHandler().registerListener(
                () -> documentHolder.setLivePreviewActive(true));
    }

    /**
     * Asks the restrictive resources service, without an accessibility check, whether the
     * descriptor's source id is available; an error result becomes an ActionServiceException.
     */
    private boolean remoteSourceFileExists(XliffDocumentDescriptor xliffDocumentDescription) {
        boolean checkAccessibility = false;

        RestrictiveServiceResult<Boolean> serviceResult = getRestrictiveResourcesService().isResourceAvailable(xliffDocumentDescription.getSourceId(), checkAccessibility, getCommandId());

        if (serviceResult.isErrorOccured()) {
            throw new ActionServiceException(serviceResult.getError());
        }

        return serviceResult.getResult();
    }

    /**
     * The target file is wrapped in a FileHolder and registered with the keeper service; the
     * returned ticket id is what the preview data sent to the browser carries in place of the file
     * path.
     */
    private String saveTargetFileReferenceAndGetTicketId(File targetFile) {
        FileHolder targetTicket = new FileHolder(targetFile, false);

        return getSafeFileReferencesKeeperService().registerFileHolder(targetTicket);
    }

    /**
     * The setters are synchronized on the same monitor as the getters, so a binding change is
     * visible to a running action.
     */
    private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    private synchronized void setBilingmentOperator(BilingmentOperator bilingmentOperator) {
        _bilingmentOperator = bilingmentOperator;
    }

    private synchronized void setBilingmentSaverService(BilingmentSaverService bilingmentSaverService) {
        _bilingmentSaverService = bilingmentSaverService;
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
   * Shows an error notification with the specified message to the user
   *
   * @param errorMessage the error message to be shown to the user
   */
    private void showErrorOccurredNotification(String errorMessage) {
        // Locks the shared Notifier so that the type, title and message set here, and the state
        // created from them, are not mixed with those of another action using the same notifier.
        List<Object> message = new ArrayList<Object>();
        message.add(createMessageFragment("text", errorMessage));
        Notifier notifier = getWuiElementHolder().getElement(Notifier.class);

        synchronized (notifier) {
            notifier.setNotificationType(NotificationType.EDITOR_ALERT);
            notifier.setTitle(ERROR_CREATING_LIVE_PREVIEW_TITLE_VIEWABLE);
            notifier.setMessage(message);
            createState(notifier);
        }
    }
}
