/*
 * Builds a live HTML preview of an Excel-backed xliff document inside a queued background action
 * and publishes either the preview or an error to the web UI. longProcess checks that the chosen
 * subdocument supports Excel preview, saves a temporary copy of it, resolves its source file
 * through the project's xliff descriptors, and passes both to the preview service with limits read
 * from master settings. On success the extracted images are downscaled, every generated sheet HTML
 * is registered for download under a ticket id, and the preview element state is created. On
 * failure a viewable message goes to the preview element and, when non-empty, to the notifier.
 * Injected services sit in fields reached only through synchronized accessors, which the add and
 * remove methods set and clear.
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
import org.brarimex.editor.preview.services.LiveHtmlExcelCreationResult;
import org.brarimex.editor.preview.services.LiveHtmlPreviewCreationConfiguration;
import org.brarimex.editor.preview.services.LiveHtmlPreviewService;
import org.brarimex.editor.preview.services.LivePreviewForbidService;
import org.brarimex.editor.preview.services.PreviewException;
import org.brarimex.editor.preview.services.SheetInfo;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.RestrictiveResourcesService;
import org.brarimex.editor.project.services.RestrictiveServiceResult;
import org.brarimex.editor.statistics.services.GlpContentRemoteFileStatisticItem;
import org.brarimex.editor.statistics.services.StatisticGlpContentFileType;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.webserver.services.FileHolder;
import org.brarimex.editor.wui.elements.LiveHtmlExcelPreviewData;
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
import org.brarimex.filters3.msoffice.htmlpreview.HtmlPreviewUnsupportedException;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action creates live Excel HTML preview and scales its images according to
 * the master settings.
 * <p>
 * The preview is created from a temporal copy of the xliff document.
 * </p>
 */
public class OpenLiveExcelHtmlPreviewAction extends AbstractXliffAction {

	/**
	 * Progress texts that longProcess posts on the monitor in this order: preparing resources,
	 * checking the file type, and finalizing once a result exists.
	 */
	private static final String CHECKING_FILE_TYPE_VIEWABLE = Messages
			.getString("OpenLiveExcelHtmlPreviewAction.2"); //$NON-NLS-1$

	private static final String FINALIZING_PREVIEW_VIEWABLE = Messages
			.getString("OpenLiveExcelHtmlPreviewAction.3"); //$NON-NLS-1$

	/**
	 * Logger object for the class
	 */
	private static final Logger LOG = LoggerFactory.getLogger(OpenLiveExcelHtmlPreviewAction.class);
	private static final String PREPARING_RESOURCES_VIEWABLE = Messages
			.getString("OpenLiveExcelHtmlPreviewAction.4"); //$NON-NLS-1$

	/**
	 * Plain, non-localized texts for the two checkParameter failures; the other messages come from
	 * the localized bundle and are meant to be shown to the user.
	 */
	protected static final String BAD_DOC_ID = "Bad docId"; //$NON-NLS-1$
	/**
	 * Used when the subdocument's live preview type is not EXCEL, in which case no copy or temp
	 * folder is created at all.
	 */
	protected static final String CANT_PREVIEW_THIS_TYPE_OF_FILE_VIEWABLE = Messages
			.getString("OpenLiveExcelHtmlPreviewAction.0"); //$NON-NLS-1$
	protected static final String DOC_ID_SHOULD_BE_SET = "docId should be set!"; //$NON-NLS-1$
	protected static final String ERROR_CREATING_LIVE_PREVIEW_TITLE_VIEWABLE = Messages
			.getString("OpenLiveExcelHtmlPreviewAction.5"); //$NON-NLS-1$
	protected static final String ERROR_CREATING_PREVIEW_VIEWABLE = Messages
			.getString("OpenLiveExcelHtmlPreviewAction.1"); //$NON-NLS-1$
	/**
	 * Shown after a TimeoutException, which also adds the source file name to the forbidden list.
	 */
	protected static final String ERROR_CREATING_PREVIEW_TOO_LONG_VIEWABLE = Messages
			.getString("OpenLiveExcelHtmlPreviewAction.6"); //$NON-NLS-1$
	/**
	 * Chosen when a generic exception's cause is HtmlPreviewUnsupportedException.
	 */
	protected static final String PREVIEW_DISABLED_FOR_MULTILINGUAL_TARGET_EXCEL_FILES = Messages
			.getString("OpenLiveExcelHtmlPreviewAction.7"); //$NON-NLS-1$

	/**
	 * Injected services; every read and write of these fields goes through a synchronized getter
	 * or setter, so the long-running thread sees values set by the add and remove methods.
	 */
	private AppResourcesService _appResourcesService;
	private BilingmentOperator _bilingmentOperator;
	private BilingmentSaverService _bilingmentSaverService;

	private LivePreviewForbidService _livePreviewForbidService;

	/**
	 * Final field holding the shared instance, so its getter needs no synchronization.
	 */
	private final ImageManipulator _imageManipulator = ImageManipulator.getInstance();
	private LiveHtmlPreviewService _liveHtmlPreviewService;
	private MasterSettingsService _masterSettingsService;
	private RestrictiveResourcesService _restrictiveResourcesService;
	private SafeFileReferencesKeeperService _safeFileRefKeeper;

	/**
	 * Tells the base action which parameter type to expect; checkParameter and longProcess cast
	 * the parameter to this class.
	 */
	@Override
	public Class<?> getParameterClass() {
		return OpenLiveExcelHtmlPreviewParameter.class;
	}

	/**
	 * Records one SOURCE statistic item with the user, the current time, the file name and its
	 * size in bytes at call time. A null path records nothing, and a missing file is recorded with
	 * size 0 because File.length returns 0.
	 */
	private void addFileToStatistics(String remoteFilePath) {
		final long time = System.currentTimeMillis();
		final UserContext context = ContextHolder.getContext();
		final String username = context.getUsername();
		final String userContextId = context.getUserContextId();
		final StatisticGlpContentFileType fileType = StatisticGlpContentFileType.SOURCE;
		if (remoteFilePath != null) {
			final File sourceFile = new File(remoteFilePath);
			final String name = sourceFile.getName();
			final long fileSize = sourceFile.length();
			final GlpContentRemoteFileStatisticItem item = new GlpContentRemoteFileStatisticItem(userContextId,
					username, time, name, fileSize, fileType);
			getStatisticsProcessor().addStatisticData(item);
		}
	}

	/**
	 * Finds the subdocument's ordinal inside the parent and checks the entry at that position in
	 * the holder's documents info; only an EXCEL live preview type counts as supported.
	 */
	private boolean checkPreviewSupportiveness(XliffDocumentHolderExtended documentHolder, Bilingment document,
			Bilingment singleDocument) {
		int ordinalOfSubdocument = document.getOrdinalOfSubdocument(singleDocument);
		return documentHolder.getDocumentsInfo().get(ordinalOfSubdocument)
				.getSupportedLivePreview() == LivePreviewType.EXCEL;
	}

	/**
	 * Saves the document into a temp folder under the user's temp dir, keeping the xliff file
	 * name, and wraps the saved file as a new Bilingment. longProcess gives this copy to the
	 * preview service and disposes and deletes it in its finally block.
	 */
	private Bilingment copyBilingment(Bilingment document, ProcessMonitor monitor) throws IOException {
		final String tempUserDirName = ContextHolder.getContext().getTempUserDir();
		final File xliffCopyDir = getAppResourcesService().getTempResourcesProvider()
				.createTempDir(tempUserDirName, "livePreviewXliffCopy"); //$NON-NLS-1$

		final String xliffName = FilenameUtils.getName(document.getAbsoluteFilePath());
		final File xliffCopy = new File(xliffCopyDir, xliffName);

		// The copy must exist on disk before XliffDocument opens it on the next line.
		getBilingmentSaverService().saveAs(document, xliffCopy, monitor);

		return getBilingmentOperator().wrapDocument(new XliffDocument(xliffCopy));
	}

	/**
	 * Builds one {type, content} map; showErrorOccurredNotification puts it into the notifier's
	 * message list.
	 */
	private Map<String, String> createMessageFragment(String contentType, String content) {
		Map<String, String> messageFragment = new HashMap<>();
		messageFragment.put("type", contentType); //$NON-NLS-1$
		messageFragment.put("content", content); //$NON-NLS-1$
		return messageFragment;
	}

	/**
	 * Disposes the copy before deleting its file. A null argument is accepted because the copy is
	 * still null when an exception hits before copyBilingment finishes. A failed deletion is only
	 * logged, so it never replaces the preview result or error.
	 */
	private void disposeAndDelete(Bilingment bilingment) {
		if (bilingment != null) {
			bilingment.dispose();

			try {
				final File file = new File(bilingment.getAbsoluteFilePath());
				FileUtils.forceDelete(file);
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
	 * Resolves the descriptor's source id to a path through the restrictive service, with the
	 * accessibility check off and the request token and command id passed along. An error result
	 * becomes an ActionServiceException, and a successful lookup also adds a statistics item.
	 */
	private String getRemoteSourceFile(XliffDocumentDescriptor xliffDocumentDescription, String token) {
		boolean checkAccessibility = false;
		RestrictiveServiceResult<String> result = getRestrictiveResourcesService().getResourcePathById(
				xliffDocumentDescription.getSourceId(), checkAccessibility, token, getCommandId());

		if (result.isErrorOccured()) {
			throw new ActionServiceException(result.getError());
		}

		final String remoteSourcePath = result.getResult();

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
	 * A composite document yields its subdocument at the given ordinal; otherwise the document
	 * itself is returned and the ordinal is ignored.
	 */
	private Bilingment getSingleDocument(Bilingment document, int documentOrdinal) {
		return document.containsSubdocuments() ? document.getSubdocument(documentOrdinal) : document;
	}

	/**
	 * Walks the holder's xliff ids and looks up each descriptor's Bilingment in the registry. The
	 * first one equal to the given document has its source path resolved, and the loop stops
	 * there. The result is null when no descriptor matches.
	 */
	private File getSourceFile(String token, XliffDocumentHolder documentHolder, Bilingment document) {
		File sourceFile = null;
		final BlProject blProject = documentHolder.getBlProject();

		final XliffFilesProjectConfigurationItem xliffItem = blProject
				.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

		List<String> xliffIds = documentHolder.getXliffIds();

		for (String xliffId : xliffIds) {

			XliffDocumentDescriptor xliffDocumentDescription = xliffItem.getXliffDescriptorById(xliffId);

			Bilingment bilingment = getXliffRegistry()
					.getBilingment(xliffDocumentDescription.getAbsoluteXliffPath(blProject));

			if (document.equals(bilingment)) {
				String sourcePath = provideSourceFilePath(document, xliffDocumentDescription, token);
				sourceFile = new File(sourcePath);
				break;
			}
		}
		return sourceFile;
	}

	/**
	 * Deletes any leftover images folder before recreating it, so processImages only scales the
	 * images written in this run.
	 */
	private File prepareImagesFolder(File targetFolder) throws IOException {
		final File imagesFolder = new File(targetFolder, "imagesForMSHtmlPreview"); //$NON-NLS-1$
		if (imagesFolder.exists()) {
			FileUtils.forceDelete(imagesFolder);
		}

		imagesFolder.mkdir();
		return imagesFolder;
	}

	/**
	 * Fills the shared preview element with the doc id, the EXCEL type and the per-sheet data,
	 * then publishes its state through the background dispatcher.
	 */
	private void preparePreview(String docId, LiveHtmlExcelCreationResult creationResult) {
		final LiveHtmlPreviewElement previewElement = getWuiElementHolder().getElement(LiveHtmlPreviewElement.class);
		previewElement.setDocId(docId);
		previewElement.setPreviewType(LivePreviewType.EXCEL.toString());
		previewElement.setPreviewData(preparePreviewData(creationResult));
		createState(previewElement, JsDispatcherType.BACKGROUND);
	}

	/**
	 * Maps each sheet index to its download ticket and document ordinals. A null result or a null
	 * sheet list gives an empty map. For example, sheets with indexes 0 and 1 give two entries,
	 * each holding its own ticket. A repeated index keeps the last sheet, because HashMap.put
	 * replaces the earlier value.
	 */
	private Map<Integer, LiveHtmlPreviewData> preparePreviewData(LiveHtmlExcelCreationResult result) {
		Map<Integer, LiveHtmlPreviewData> previewData = new HashMap<>();

		if (result != null && result.getCreatedHtmls() != null) {

			for (SheetInfo sheetInfo : result.getCreatedHtmls()) {
				String sheetPath = sheetInfo.getSheetPath();
				// The UI fetches the sheet HTML by this ticket id instead of by its file path.
				String ticketId = saveTargetFileReferenceAndGetTicketId(new File(sheetPath));
				previewData.put(sheetInfo.getSheetIndex(),
						new LiveHtmlExcelPreviewData(ticketId, sheetInfo.getSheetDocOrdinal(), sheetInfo.getSheetName(),
								sheetInfo.getFirstDocOrdinalInSheet(), sheetInfo.getLastDocOrdinalInSheet()));
			}
		}
		return previewData;
	}

	/**
	 * Asks the temp resources provider for a "liveMSHtmlPreview" folder under the current user's
	 * temp dir; the images folder and the preview output go there.
	 */
	private File preparePreviewTempDir() throws IOException {
		final UserContext context = ContextHolder.getContext();
		final String tempUserDirName = context.getTempUserDir();
		return getAppResourcesService().getTempResourcesProvider().createTempDir(tempUserDirName,
				"liveMSHtmlPreview"); //$NON-NLS-1$
	}

	/**
	 * Publishes the preview element carrying the error text. The alert notifier is shown only for
	 * a non-empty message. When the preview service returned null without any exception,
	 * errorMessage is still null, so the element is published but no alert appears.
	 */
	private void processErrors(String docId, String errorMessage) {
		final LiveHtmlPreviewElement previewElement = getWuiElementHolder().getElement(LiveHtmlPreviewElement.class);
		previewElement.setDocId(docId);
		previewElement.setPreviewType(LivePreviewType.EXCEL.toString());
		previewElement.setErrorMessage(errorMessage);
		createState(previewElement, JsDispatcherType.BACKGROUND);
		if (StringUtils.isNotEmpty(errorMessage)) {
			showErrorOccurredNotification(errorMessage);
		}
	}

	/**
	 * The ratio comes from a percentage: 50 gives 0.5, while 100 gives 1.0 and skips scaling
	 * entirely, as do 0 and a minimum size of 0 or less. Sizes are compared in KiB with integer
	 * division. With a minimum of 200, a 204,800-byte file gives 200 and is not scaled, while a
	 * 205,824-byte file gives 201 and is scaled.
	 */
	private void processImages(File imagesDir, ProcessMonitor monitor) {
		final double scalingRatio = getMasterSettingsService()
				.getConfiguration(LiveHtmlConstants.IMAGE_SCALE_PERCENTAGE).intValue() / 100.0;
		final Long minScalingSize = getMasterSettingsService()
				.getConfiguration(LiveHtmlConstants.MIN_IMAGE_SIZE_FOR_SCALING);
		if (scalingRatio < 1 && scalingRatio > 0 && minScalingSize > 0) {
			final File[] images = imagesDir.listFiles();
			// One unit per file, so each doneUnits(1) below advances the progress by one image.
			monitor.setRemainingUnits(images.length);
			for (final File image : images) {
				if (image.length() / 1024 > minScalingSize) {
					try {
						// The output file is the input file, so the image is overwritten in place.
						// An IOException on one image is logged and the loop moves on to the next.
						getImageManipulator().resize(image, scalingRatio, image);
					} catch (IOException e) {
						LOG.error(e.getMessage(), e);
					}
				}

				// Checked after each image so that cancelling stops the scaling between files.
				if (monitor.isAborted()) {
					throw new ProcessCancelledException();
				}

				monitor.doneUnits(1);
			}
		}
	}

	/**
	 * Tries the candidates in this order: the remote source if it is available; for a standalone
	 * xliff, the document's source path; the working source path when nothing has been found yet,
	 * or when one is set and the chosen file does not exist; finally, the document's source path
	 * if that file exists. For example, with no remote source, a non-standalone xliff and no
	 * working path, the result is the document's source path if the file exists, and null
	 * otherwise.
	 */
	private String provideSourceFilePath(Bilingment document, XliffDocumentDescriptor xliffDocumentDescription,
			String token) {
		String sourcePath = null;
		if (remoteSourceFileExists(xliffDocumentDescription)) {
			sourcePath = getRemoteSourceFile(xliffDocumentDescription, token);
		}
		if ((sourcePath == null) && xliffDocumentDescription.isStandaloneXliff()) {
			sourcePath = document.getSourceFilePath();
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
	 * Cancelling the process turns live preview off on the holder. Disposing the document fires
	 * the process's cancel event, so closing the document during creation cancels the preview and
	 * also clears the flag.
	 */
	private void registerDocumentDisposeListener(final ProgressActionData progressActionData,
			XliffDocumentHolderExtended documentHolder) {

		progressActionData.getProcessItem().getProcessStatusNotifier().getCancelHandler()
				.registerListener(() -> documentHolder.setLivePreviewActive(false));

		documentHolder.getDisposeHandler().registerListener(() -> progressActionData.getProcessItem()
				.getProcessStatusNotifier().getCancelHandler().sendEvent());
	}

	/**
	 * Registered only on the success path, so a failed or cancelled preview never marks the holder
	 * active.
	 */
	private void registerFinishPreview(final ProgressActionData progressActionData,
			XliffDocumentHolderExtended documentHolder) {

		progressActionData.getProcessItem().getProcessStatusNotifier().getFinishedHandler()
				.registerListener(() -> documentHolder.setLivePreviewActive(true));
	}

	/**
	 * Asks whether the source id is available, with the accessibility check off; an error result
	 * becomes an ActionServiceException.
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
	 * Registers the file with the keeper service and returns the ticket under which it can be
	 * requested.
	 */
	private String saveTargetFileReferenceAndGetTicketId(File targetFile) {
		final FileHolder fileHolder = new FileHolder(targetFile, false);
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

	private synchronized void setLiveHtmlPreviewService(LiveHtmlPreviewService liveHtmlPreviewService) {
		_liveHtmlPreviewService = liveHtmlPreviewService;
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
	 * Locks the shared notifier so that its type, title and message from this call are all set
	 * before createState, without another thread writing in between.
	 */
	private void showErrorOccurredNotification(String errorMessage) {
		List<Object> message = new ArrayList<>();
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
	 * Checks that the command id in the map belongs to "openLiveExcelHtmlPreview", then stores it;
	 * getCommandId later passes it to the restrictive resources calls.
	 */
	protected void activate(Map<String, Object> map) {
		validateCommandId("openLiveExcelHtmlPreview", map); //$NON-NLS-1$
		saveCommandId(map);
	}

	/**
	 * Each add method hands the service to its synchronized setter.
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

	protected void addLiveHtmlPreviewService(LiveHtmlPreviewService liveHtmlPreviewService) {
		setLiveHtmlPreviewService(liveHtmlPreviewService);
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
	 * Rejects an empty doc id and a doc id unknown to the registry. longProcess fetches the holder
	 * again by this id and uses it without a null check.
	 */
	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		final OpenLiveExcelHtmlPreviewParameter param = (OpenLiveExcelHtmlPreviewParameter) parameter;
		if (StringUtils.isEmpty(param.getDocId())) {
			throw new ActionServiceException(DOC_ID_SHOULD_BE_SET);
		}
		final XliffDocumentHolderExtended documentHolder = getXliffRegistry().getDocument(param.getDocId());
		if (documentHolder == null) {
			throw new ActionServiceException(BAD_DOC_ID);
		}
	}

	/**
	 * Runs the action through the queued executor, which the base action uses to schedule
	 * longProcess.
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
	@SuppressWarnings("squid:S2142")
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {

		final OpenLiveExcelHtmlPreviewParameter parameter = (OpenLiveExcelHtmlPreviewParameter) progressActionData
				.getActionParam();

		// The progress budget is split across sub-monitors of 10 for copying, 50 for creating the
		// preview and 10 for scaling images.
		final ProcessMonitor monitor = progressActionData.getMonitor();
		monitor.message(PREPARING_RESOURCES_VIEWABLE);
		// Checked before any temp folder or copy is created, so an early cancel leaves nothing to
		// clean up.
		if (monitor.isAborted()) {
			throw new ProcessCancelledException();
		}

		String docId = parameter.getDocId();
		final XliffDocumentHolderExtended documentHolder = getXliffRegistry().getDocument(docId);

		// Registered before the slow work starts, so that closing the document at any later point
		// cancels this process.
		registerDocumentDisposeListener(progressActionData, documentHolder);

		String errorMessage = null;

		Bilingment document = documentHolder.getDocument();
		int documentOrdinal = parameter.getDocumentOrdinal();

		Bilingment singleDocument = getSingleDocument(document, documentOrdinal);
		LiveHtmlExcelCreationResult creationResult = null;
		File imagesDir = null;

		monitor.message(CHECKING_FILE_TYPE_VIEWABLE);
		if (checkPreviewSupportiveness(documentHolder, document, singleDocument)) {
			Bilingment singleDocumentCopy = null;
			try {

				File folder = preparePreviewTempDir();
				singleDocumentCopy = copyBilingment(singleDocument, monitor.getSubMonitor(10));

				// The offset of the chosen subdocument's segments inside the whole document,
				// passed to the preview service together with the copy.
				int segmentOffset = document.getSubdocumentSegmentOffset(documentOrdinal);
				File sourceFile = getSourceFile(parameter.getToken(), documentHolder, singleDocument);

				imagesDir = prepareImagesFolder(folder);

				// The file size limit switch, the maximum size in MB and the time limit in seconds
				// all come from master settings and go unchanged into the configuration.
				boolean sourceFilesizeLimited = getMasterSettingsService()
						.getConfiguration(LiveHtmlConstants.LIVE_PREVIEW_OFFICE_FILESIZE_LIMITED);
				int maxSourceFilesizeMB = getMasterSettingsService()
						.getConfiguration(LiveHtmlConstants.MAX_OFFICE_PREVIEW_FILESIZE_MB);
				int timeLimitSeconds = getMasterSettingsService().getConfiguration(LiveHtmlConstants.TIME_LIMIT);

				LiveHtmlPreviewCreationConfiguration config = new LiveHtmlPreviewCreationConfiguration(
						singleDocumentCopy, sourceFile, folder, imagesDir, monitor.getSubMonitor(50), segmentOffset,
						sourceFilesizeLimited, maxSourceFilesizeMB, timeLimitSeconds);

				creationResult = getLiveHtmlPreviewService().createExcelPreviewHtml(config);

			} catch (HtmlPreviewAbortException e) {
				LOG.error(e.getMessage(), e);
				throw new ProcessCancelledException();
			} catch (PreviewException e) {
				LOG.error(e.getMessage(), e);
				// The exception's own message is shown only when it is marked viewable; otherwise
				// the generic text is used.
				errorMessage = e.isViewable() ? e.getMessage() : ERROR_CREATING_PREVIEW_VIEWABLE;
			} catch (TimeoutException e) {
				// The original source file name is added to the forbidden list before the too-long
				// message is set.
				getLivePreviewForbidService().addSourceToForbidden(singleDocument.getOriginalSourceFileName());
				LOG.error(e.getMessage(), e);
				errorMessage = ERROR_CREATING_PREVIEW_TOO_LONG_VIEWABLE;
			} catch (Exception e) {
				// Only a direct cause is checked; any other exception gets the generic message.
				if (e.getCause() instanceof HtmlPreviewUnsupportedException) {
					LOG.error(e.getMessage(), e);
					errorMessage = PREVIEW_DISABLED_FOR_MULTILINGUAL_TARGET_EXCEL_FILES;
				} else {
					LOG.error(e.getMessage(), e);
					errorMessage = ERROR_CREATING_PREVIEW_VIEWABLE;
				}
			} finally {
				// Runs on every path, including cancellation, so the temporary copy never outlives
				// this call.
				disposeAndDelete(singleDocumentCopy);
			}

		} else {
			// the document doesn't support Excel live preview
			errorMessage = CANT_PREVIEW_THIS_TYPE_OF_FILE_VIEWABLE;
		}

		// Checked again after creation, so a process cancelled meanwhile publishes neither a
		// preview nor an error.
		if (monitor.isAborted()) {
			throw new ProcessCancelledException();
		}

		// A null result covers both caught errors and a null return from the service; errorMessage
		// is still null in the second case.
		if (creationResult == null) {
			processErrors(docId, errorMessage);
		} else {
			monitor.message(FINALIZING_PREVIEW_VIEWABLE);
			// Images are scaled before the preview element is published.
			processImages(imagesDir, monitor.getSubMonitor(10));
			// The finished listener is added only once a preview exists, so only a successful run
			// marks live preview active.
			registerFinishPreview(progressActionData, documentHolder);
			preparePreview(docId, creationResult);
		}

		monitor.finished();
	}

	/**
	 * Each remove method clears a field only if the given service equals the one held, so removing
	 * an older instance leaves the current one in place.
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

	protected void removeLiveHtmlPreviewService(LiveHtmlPreviewService liveHtmlPreviewService) {
		if (getLiveHtmlPreviewService().equals(liveHtmlPreviewService)) {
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
