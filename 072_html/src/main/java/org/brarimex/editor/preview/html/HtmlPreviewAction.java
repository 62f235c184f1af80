/*
 * Builds an HTML preview of an opened translation document by writing out the translated file and
 * opening it in the previewer. longProcess looks up the document holder by docId, takes its first
 * xliff descriptor, and creates a per-user temp target file. It then locates the source file,
 * using either the local working copy or a remote resource path. The bilingment saver writes the
 * translated output into the target, and only if that step reported no error is the target opened
 * through the HtmlPreviewService. Errors from these steps are gathered in one ObjectHolder and
 * shown as a single error dialog at the end, while the injected services are bound and unbound
 * through the declarative-service methods and read under the instance lock.
 */
package org.brarimex.editor.preview.html;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.ProgressBarType;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.preview.services.HtmlPreviewService;
import org.brarimex.editor.preview.services.PreviewException;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.RestrictiveResourcesService;
import org.brarimex.editor.project.services.RestrictiveServiceResult;
import org.brarimex.editor.statistics.services.GlpContentRemoteFileStatisticItem;
import org.brarimex.editor.statistics.services.StatisticGlpContentFileType;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.translate.TranslatedFileNameCreator;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverConfiguration;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverErrorType;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverException;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HtmlPreviewAction extends AbstractWuiAction {

	// ///////////////
	// Constants //
	// ///////////////

	private static final String CHECK_TYPE_MONITOR_VIEWABLE = Messages.getString("HtmlPreviewAction.3");//$NON-NLS-1$

	private static final String CREATING_PREVIEW_MONITOR_VIEWABLE = Messages.getString("HtmlPreviewAction.5");//$NON-NLS-1$

	private static final Logger LOG = LoggerFactory.getLogger(HtmlPreviewAction.class);

	private static final String READ_TRANSLATED_FILE_MONITOR_VIEWABLE = Messages.getString("HtmlPreviewAction.4");//$NON-NLS-1$

	private static final String STARTING_MONITOR_VIEWABLE = Messages.getString("HtmlPreviewAction.2");//$NON-NLS-1$

	// ////////////////////////
	// Protected constants //
	// ////////////////////////

	protected static final String DIR_TARGET = "html_preview_target";//$NON-NLS-1$

	protected static final String ERROR_CREATING_PREVIEW_VIEWABLE = Messages.getString("HtmlPreviewAction.0");//$NON-NLS-1$

	protected static final String ERROR_TRANSLATING_FILE_VIEWABLE = Messages.getString("HtmlPreviewAction.1");//$NON-NLS-1$

	protected static final String MORE_DETAILS_VIEWABLE = Messages.getString("HtmlPreviewAction.7");//$NON-NLS-1$

	protected static final String NON_SUPPORTED_TYPE = "Can't preview this type of file as HTML!";

	/**
	 * PREFIX_TRANSLATED and DIR_TARGET are passed to the temp resources provider when the target
	 * file is created.
	 */
	protected static final String PREFIX_TRANSLATED = "translated_";//$NON-NLS-1$

	// ////////////////////
	// Private fields //
	// ////////////////////

	private AppResourcesService _appResourcesService;

	private BilingmentSaverService _bilingmentSaverService;

	private HtmlPreviewService _htmlPreviewService;

	private OpenedXliffRegistryService _openedXliffRegistryService;

	private RestrictiveResourcesService _restrictiveResourcesService;

	/**
	 * Derives the target file name from the xliff descriptor, and this one instance serves every
	 * call.
	 */
	private final TranslatedFileNameCreator _translatedFileNameCreator = new TranslatedFileNameCreator();

	/**
	 * Records one SOURCE statistics item for the resolved remote source file, holding the user
	 * name, the user context id, the time of the call, the file name and its size; a null path
	 * records nothing.
	 */
	private void addFileToStatistics(String remoteFilePath) {
		long time = System.currentTimeMillis();

		UserContext userContext = ContextHolder.getContext();
		String userName = userContext.getUsername();
		String context = userContext.getUserContextId();
		StatisticGlpContentFileType fileType = StatisticGlpContentFileType.SOURCE;

		if (remoteFilePath != null) {
			File sourceFile = new File(remoteFilePath);
			String fileName = sourceFile.getName();
			// File.length returns 0 when the file does not exist, so a missing file is recorded
			// with size zero.
			long fileSize = sourceFile.length();

			GlpContentRemoteFileStatisticItem item = new GlpContentRemoteFileStatisticItem(context, userName, time, fileName,
					fileSize, fileType);

			getStatisticsProcessor().addStatisticData(item);
		}
	}

	private synchronized AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}

	private synchronized BilingmentSaverService getBilingmentSaverService() {
		return _bilingmentSaverService;
	}

	private synchronized HtmlPreviewService getHtmlPreviewService() {
		return _htmlPreviewService;
	}

	private synchronized OpenedXliffRegistryService getOpenedXliffRegistryService() {
		return _openedXliffRegistryService;
	}

	private synchronized RestrictiveResourcesService getRestrictiveResourcesService() {
		return _restrictiveResourcesService;
	}

	private TranslatedFileNameCreator getTranslatedFileNameCreator() {
		return _translatedFileNameCreator;
	}

	/**
	 * A PreviewException is not rethrown: it is logged and turned into the preview error text in
	 * the shared holder, which longProcess shows at the end.
	 */
	private void openTranslatedHtmlFile(String filePath, ProgressActionData actionData, ObjectHolder<String> errorMessge) {
		try {
			getHtmlPreviewService().provideHtmlPreviewer().previewHtmlFile(filePath, new WuiContext(this, actionData));
		} catch (PreviewException e) {
			errorMessge.setObject(Messages.getString("HtmlPreviewAction.6"));//$NON-NLS-1$
			LOG.error(e.getMessage(), e);
		}
	}

	/**
	 * Resolves the source id to a path with accessibility checking, passing the token and this
	 * action's command id; on a service error the error is logged and null is returned instead of
	 * throwing.
	 */
	private String provideRemoteSourcePath(String sourceId, String token) {
		String remoteSourcePath = null;
		boolean checkAccessibility = true;
		RestrictiveServiceResult<String> getResourceResult = getRestrictiveResourcesService().getResourcePathById(sourceId,
				checkAccessibility, token, getCommandId());

		if (getResourceResult.isErrorOccured()) {
			LOG.error(getResourceResult.getError());
		} else {
			remoteSourcePath = getResourceResult.getResult();
		}

		// Statistics are recorded only when a statistics processor is present and a path was
		// actually resolved.
		if (getStatisticsProcessor() != null) {
			if (StringUtils.isNotEmpty(remoteSourcePath)) {

				addFileToStatistics(remoteSourcePath);
			}
		}

		return remoteSourcePath;
	}

	/**
	 * Prefers the descriptor's working source path and fetches the remote path only when that is
	 * empty and the remote resource is reported available; the result is null unless some path was
	 * found and that file exists on disk, so the saver can be given a null source file.
	 */
	private File provideSourceFile(XliffDocumentDescriptor xliffDocumentDescription, String token) {
		File file = null;

		String sourceFilePath = xliffDocumentDescription.getWorkingSourcePath();
		// Because of the && order, the remote availability check, which can throw, runs only when
		// no local path is set.
		if (StringUtils.isEmpty(sourceFilePath) && remoteSourceFileExists(xliffDocumentDescription)) {
			sourceFilePath = provideRemoteSourcePath(xliffDocumentDescription.getSourceId(), token);
		}
		if (StringUtils.isNotEmpty(sourceFilePath)) {
			file = new File(sourceFilePath);
			file = file.exists() ? file : null;
		}
		return file;
	}

	/**
	 * Creates the target under a directory named after the current user, in the DIR_TARGET
	 * subfolder, with PREFIX_TRANSLATED and the translated file name; an IOException here becomes
	 * the preview error in longProcess.
	 */
	private File provideTargetFile(String remoteFileName) throws IOException {
		String userDirName = provideTempUserDirName();
		return getAppResourcesService().getTempResourcesProvider().createTempFile(userDirName, DIR_TARGET, PREFIX_TRANSLATED,
				remoteFileName);
	}

	private String provideTempUserDirName() {
		return ContextHolder.getContext().getUsername();
	}

	/**
	 * Unlike provideRemoteSourcePath, a service error here is thrown as ActionServiceException
	 * instead of being logged.
	 */
	private boolean remoteSourceFileExists(XliffDocumentDescriptor xliffDocumentDescription) {
		boolean checkAccessibility = true;
		RestrictiveServiceResult<Boolean> existsResult = getRestrictiveResourcesService().isResourceAvailable(
				xliffDocumentDescription.getSourceId(), checkAccessibility, getCommandId());

		if (existsResult.isErrorOccured()) {
			throw new ActionServiceException(existsResult.getError());
		}

		return existsResult.getResult();
	}

	private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
		_appResourcesService = appResourcesService;
	}

	private synchronized void setBilingmentSaverService(BilingmentSaverService bilingmentSaverService) {
		_bilingmentSaverService = bilingmentSaverService;
	}

	private synchronized void setHtmlPreviewService(HtmlPreviewService htmlPreviewService) {
		_htmlPreviewService = htmlPreviewService;
	}

	private synchronized void setOpenedXliffRegistryService(OpenedXliffRegistryService openedXliffRegistiryService) {
		_openedXliffRegistryService = openedXliffRegistiryService;
	}

	private synchronized void setRestrictiveResourcesService(RestrictiveResourcesService restrictiveResourcesService) {
		_restrictiveResourcesService = restrictiveResourcesService;
	}

	// ///////////////
	// Overrides //
	// ///////////////

	@Override
	public Class<?> getParameterClass() {
		// longProcess and checkParameter cast the action parameter to this class.
		return HtmlPreviewParameter.class;
	}

	// ///////////////////////
	// Declarative service //
	// ///////////////////////

	protected void activate(Map<String, Object> map) {
		// The command id is validated before it is saved, and the saved id is sent with each
		// restrictive-resources call.
		validateCommandId("htmlPreview", map);
		saveCommandId(map);
	}

	protected void addAppResourcesService(AppResourcesService service) {
		setAppResourcesService(service);
	}

	protected void addBilingmentSaverService(BilingmentSaverService service) {
		setBilingmentSaverService(service);
	}

	protected void addHtmlPreviewService(HtmlPreviewService service) {
		setHtmlPreviewService(service);
	}

	protected void addOpenedXliffRegistryService(OpenedXliffRegistryService service) {
		setOpenedXliffRegistryService(service);
	}

	protected void addRestrictiveResourcesService(RestrictiveResourcesService service) {
		setRestrictiveResourcesService(service);
	}

	@Override
	protected void checkParameter(Object baseParam) {
		// Rejects a parameter with no docId before any document lookup is attempted.
		HtmlPreviewParameter param = (HtmlPreviewParameter) baseParam;
		if (StringUtils.isEmpty(param.getDocId())) {
			throw new ActionServiceException("Null docId");
		}
	}

	@Override
	protected void longProcess(ProgressActionData progressActionData) {

		HtmlPreviewParameter parameter = (HtmlPreviewParameter) progressActionData.getActionParam();

		String docId = parameter.getDocId();
		XliffDocumentHolder xliffHolder = getOpenedXliffRegistryService().getDocumentHolder(docId);
		// An unknown docId, or a document the holder marks as not previewable, ends the action
		// with ActionServiceException before any progress is started.
		if (xliffHolder == null) {
			throw new ActionServiceException("Invalid docId: " + docId);
		}
		if (!xliffHolder.isHtmlPreviewSupportable()) {
			throw new ActionServiceException(NON_SUPPORTED_TYPE);			
		}

		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

		notifyStart(progressActionData, ProgressBarType.INFINITE);

		monitor.message(STARTING_MONITOR_VIEWABLE);

		BlProject blProject = xliffHolder.getBlProject();
		XliffFilesProjectConfigurationItem xliffItem = blProject
				.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

		// Only the first xliff id of the holder is used for the preview.
		String xliffId = xliffHolder.getXliffIds().get(0);
		XliffDocumentDescriptor xliffDocumentDescription = xliffItem.getXliffDescriptorById(xliffId);

		monitor.message(CHECK_TYPE_MONITOR_VIEWABLE);

		// Collects the failure from the save step, the preview step or the IOException handler;
		// once it is set the preview is skipped, and its value is shown in one dialog at the end.
		ObjectHolder<String> errorMessage = new ObjectHolder<>();

		Bilingment document = xliffHolder.getDocument();

		try {
			String remoteFileName = getTranslatedFileNameCreator().create(xliffDocumentDescription);

			File targetFile = provideTargetFile(remoteFileName);

			File sourceFile = provideSourceFile(xliffDocumentDescription, parameter.getToken());

			// The saver reports to a sub monitor, while abort is checked on the parent monitor.
			ProcessMonitor translationMonitor = monitor.getSubMonitor();
			
			translationMonitor.message(READ_TRANSLATED_FILE_MONITOR_VIEWABLE);

			FiltersProjectConfigurationItem filterItem = blProject.getMlProject()
					.getProjectConfigurationItem(FiltersProjectConfigurationItem.class);

			BilingmentSaverConfiguration bilingmentSaverServiceConfig = new BilingmentSaverConfiguration();
			bilingmentSaverServiceConfig.setSourceFile(sourceFile);
			bilingmentSaverServiceConfig.setTargetFile(targetFile);
			bilingmentSaverServiceConfig.setBilingment(document);
			bilingmentSaverServiceConfig.setFilterItem(filterItem);
			bilingmentSaverServiceConfig.setMonitor(translationMonitor);
			bilingmentSaverServiceConfig.setCreateUniqueTargetFile(false);

			try {

				getBilingmentSaverService().saveTranslatedFile(bilingmentSaverServiceConfig);

			} catch (BilingmentSaverException e) {
				// An ALIGN_ERROR adds the details label and the exception text after an HTML line
				// break; any other saver error shows only the generic translation message.
				if (e.getType() == BilingmentSaverErrorType.ALIGN_ERROR) {
					errorMessage.setObject(ERROR_TRANSLATING_FILE_VIEWABLE + "<br/>" + MORE_DETAILS_VIEWABLE + e.getMessage());
				} else {
					errorMessage.setObject(ERROR_TRANSLATING_FILE_VIEWABLE);
				}
			}

			// Cancellation during saving is checked only after the saver returns, and it throws
			// before the preview is opened or any dialog is shown.
			if (monitor.isAborted()) {
				throw new ProcessCancelledException();
			}
			if (errorMessage.isNull()) {

				monitor.message(CREATING_PREVIEW_MONITOR_VIEWABLE);

				// The preview opens the path of the same target file that was handed to the saver.
				openTranslatedHtmlFile(targetFile.getAbsolutePath(), progressActionData, errorMessage);

				if (monitor.isAborted()) {
					throw new ProcessCancelledException();
				}

			}
		} catch (IOException e) {
			LOG.error(e.getMessage(), e);
			errorMessage.setObject(ERROR_CREATING_PREVIEW_VIEWABLE);
		}

		// Reached both on success and when an error was collected; only a thrown exception skips
		// it.
		monitor.finished();

		if (errorMessage.isNotNull()) {
			LOG.error(errorMessage.getObject());
			displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
					WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errorMessage.getObject());
		}
	}

	/**
	 * Each remove method clears its reference only when the departing service is the one held, so
	 * unbinding another instance leaves the current one in place.
	 */
	protected void removeAppResourcesService(AppResourcesService service) {
		if (service.equals(getAppResourcesService())) {
			setAppResourcesService(null);
		}
	}

	protected void removeBilingmentSaverService(BilingmentSaverService service) {
		if (service.equals(getBilingmentSaverService())) {
			setBilingmentSaverService(null);
		}
	}

	protected void removeHtmlPreviewService(HtmlPreviewService service) {
		if (service.equals(getHtmlPreviewService())) {
			setHtmlPreviewService(null);
		}
	}

	protected void removeOpenedXliffRegistryService(OpenedXliffRegistryService openedXliffRegistiryService) {
		if (openedXliffRegistiryService.equals(this.getOpenedXliffRegistryService())) {
			this.setOpenedXliffRegistryService(null);
		}

	}

	protected void removeRestrictiveResourcesService(RestrictiveResourcesService restrictiveResourcesService) {
		if (restrictiveResourcesService.equals(this.getRestrictiveResourcesService())) {
			this.setRestrictiveResourcesService(null);
		}
	}

}
