/*
 * Produces a Word preview of the XLIFF document named by the request's docId. longProcess picks
 * the path: a first request shows the configure-table dialog when the warnings setting asks for
 * it, and a request coming back from that dialog may store "don't show again" before generating.
 * Generation checks whether the document's segments are filtered; if they are and the user has not
 * chosen yet, a pending item and a Continue/Cancel dialog record the choice on the parameter.
 * Otherwise MsPreviewService writes a temporary Word file that MsPreviewGeneratorService receives
 * with the action's context and progress monitor.
 */
package org.brarimex.editor.xliff.actions.file.preview;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.preview.services.MsPreviewGeneratorException;
import org.brarimex.editor.preview.services.MsPreviewGeneratorService;
import org.brarimex.editor.preview.services.MsPreviewService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;

public class PreviewInWordAction extends AbstractXliffAction {

	/**
	 * Format string for a docId the registry does not resolve, used by checkParameter and
	 * generateMsPreviewInternal.
	 */
	protected static final String BAD_DOC_ID = "Bad docId: %s"; //$NON-NLS-1$

	protected static final String BILINGUAL_TABLE_TITLE_VIEWABLE = Messages
			.getString("PreviewInWordAction.1"); //$NON-NLS-1$

	protected static final String CONFIGURE_BILINGUAL_TABLE_MESSAGE_VIEWABLE = Messages
			.getString("PreviewInWordAction.2"); //$NON-NLS-1$

	protected static final String CHECKBOX_CHECKED = "checkBoxChecked"; //$NON-NLS-1$

	protected static final String DOC_ID_MUST_BE_SPECIFIED = "docId must be specified"; //$NON-NLS-1$

	protected static final String DONT_SHOW_DIALOG_CHECKBOX_MESSAGE_VIEWABLE = Messages
			.getString("PreviewInWordAction.3"); //$NON-NLS-1$

	protected static final String GENERAL_PREFERENCES_LINK_VIEWABLE = Messages
			.getString("PreviewInWordAction.8"); //$NON-NLS-1$

	protected static final String GENERATING_PREVIEW_ERROR_MESSAGE_VIEWABLE = Messages
			.getString("PreviewInWordAction.6"); //$NON-NLS-1$

	protected static final String GET_MS_WORD_TABLE_BUTTON_VIEWABLE = Messages
			.getString("PreviewInWordAction.4"); //$NON-NLS-1$

	protected static final String MESSAGE = Messages
			.getString("PreviewInWordAction.7"); //$NON-NLS-1$

	protected static final String PROCESSING_MONITOR_VIEWABLE = Messages
			.getString("PreviewInWordAction.0"); //$NON-NLS-1$

	protected static final String TITLE = Messages
			.getString("PreviewInWordAction.5"); //$NON-NLS-1$

	/**
	 * Both services are set through the add and remove methods and read through synchronized
	 * accessors, so a change made on another thread is visible to the action.
	 */
	private MsPreviewService _msPreviewService;
	private MsPreviewGeneratorService _msPreviewGeneratorService;

	public Class<?> getParameterClass() {
		return PreviewInWordActionParameter.class;
	}

	/**
	 * Compares the number of segments in the document's index results with its total visible
	 * segments, and fewer indexed means filtered. Example: 40 of 100 gives true, 100 of 100 gives
	 * false.
	 */
	private boolean areSegmentesFiltered(
			final PreviewInWordActionParameter param) {

		final String docId = param.getDocId();

		final XliffDocumentHolder xliffDocumentHolder = getXliffRegistry()
				.getDocument(docId);

		final boolean segmentsAreFiltered;

		if (xliffDocumentHolder.getIndexResults().segmentCount < xliffDocumentHolder
				.getDocument().getTotalVisibleSegmentCount()) {
			segmentsAreFiltered = true;
		} else {
			segmentsAreFiltered = false;
		}

		return segmentsAreFiltered;
	}

	private void closeConfigureMsWordTableDialog() {
		final WuiDialog dialog = getWuiElementHolder().getElement(
				WuiDialog.class);
		final InitDialogData initDialogData = getInitDialogDataCollector()
				.getInitDialogData(FrequentDialog.CONFIGURE_MS_WORD_TABLE);
		if (dialog.isDialogOpened(initDialogData.getDialogId())) {
			atomicCloseDialog(dialog, initDialogData.getDialogId());
		}
	}

	/**
	 * If the segments are filtered and the user has not chosen yet, the question dialog is shown
	 * and no preview is made in this call. Otherwise the preview exports filtered segments only
	 * when the segments are filtered and the stored choice is TRUE.
	 */
	private void generateMsPreview(final ProgressActionData data,
			final PreviewInWordActionParameter param) {
		final boolean segmentsAreFiltered = areSegmentesFiltered(param);
		final boolean showFilteredSegmentsDialog = segmentsAreFiltered
				&& param.getExportFilteredSegments() == null;

		if (showFilteredSegmentsDialog) {
			openFilteredSegmentsMessage(data, segmentsAreFiltered);
		} else {
			// When the segments are not filtered, short-circuiting keeps the possibly null choice
			// from being unboxed. When they are filtered, this branch is reached only with a
			// non-null choice.
			generateMsPreviewInternal(data, segmentsAreFiltered
					&& param.getExportFilteredSegments());
		}
	}

	private void generateMsPreviewInternal(
			final ProgressActionData data,
			final boolean exportFilteredSegments) {

		final ProcessMonitor processMonitor = createDefaultProcessMonitor(data);
		notifyStart(data);

		processMonitor.started(PROCESSING_MONITOR_VIEWABLE);

		final PreviewInWordActionParameter parameter = (PreviewInWordActionParameter) data
				.getActionParam();
		final String docId = parameter.getDocId();

		final XliffDocumentHolder xliffDocumentHolder = getXliffRegistry()
				.getDocument(docId);

		// A docId the registry no longer resolves stops the action with the bad-docId message
		// before the Word document is created.
		if (xliffDocumentHolder == null) {
			throw new ActionServiceException(String.format(BAD_DOC_ID, docId));
		}

		try {
			// The Word document is built first, and its file is then handed to the generator
			// together with this action's context and the same monitor.
			final File tempPreviewFile = getMsPreviewService()
					.createWordDocument(xliffDocumentHolder,
							exportFilteredSegments);

			getMsPreviewGeneratorService().generateMsPreview(tempPreviewFile,
					new WuiContext(this, data), processMonitor);
		} catch (final MsPreviewGeneratorException e) {

			// Generator failures are wrapped with the localized error message, and in that case
			// the monitor is not marked finished.
			throw new ActionServiceException(
					GENERATING_PREVIEW_ERROR_MESSAGE_VIEWABLE, e, true);
		}
		processMonitor.finished();
	}

	private synchronized MsPreviewGeneratorService getMsPreviewGeneratorService() {
		return _msPreviewGeneratorService;
	}

	private synchronized MsPreviewService getMsPreviewService() {
		return _msPreviewService;
	}

	/**
	 * Reads the warnings settings from the current application configuration holder, not from the
	 * document's project.
	 */
	private WarningsConfigurationItem getWarningsConfiguration() {

		final UpdatableConfigurationItemHolder updatableConfigurationItemHolder = getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();
		return updatableConfigurationItemHolder
				.getProjectConfigurationItem(WarningsConfigurationItem.class);

	}

	private void openFilteredSegmentsMessage(
			final ProgressActionData progressActionData,
			final boolean segmentsAreFiltered) {

		// The pending item is registered before the dialog is shown because its id is what the
		// dialog parameter carries.
		final PendingItemHolder pendigItemHolder = new PendingItemHolder(
				"previewInWord", //$NON-NLS-1$
				progressActionData.getActionParam(),
				(parameter, dialogResponse) -> {
					final PreviewInWordActionParameter param = (PreviewInWordActionParameter) parameter;

					// Key 0 stores TRUE and any other key stores FALSE, and Continue is the first
					// button listed below. Once the choice is set, a later generateMsPreview with
					// this parameter no longer asks.
					if (dialogResponse.getPressedKey() == 0) {
						param.setExportFilteredSegments(Boolean.TRUE);
					} else {
						param.setExportFilteredSegments(Boolean.FALSE);
					}

					final ParameterPreprocessorResponse parameterPreprocessorResponse = new ParameterPreprocessorResponse();
					parameterPreprocessorResponse.setCloseMessageDialog(true);

					return parameterPreprocessorResponse;
				});

		final String pendingId = getPendingPoolService().addPendingItem(
				pendigItemHolder);

		if (segmentsAreFiltered) {

			final WuiMessageDialogParam messageDialogParam = new WuiMessageDialogParam(
					pendingId,
					ExecutorCallType.ACTION,
					WuiMessageDialogParam.DialogType.INFO,
					TITLE,
					MESSAGE,
					new String[] {
							WuiMessageDialogParam.CONTINUE_BUTTON_VIEWABLE,
							WuiMessageDialogParam.CANCEL_BUTTON_VIEWABLE });

			displayMessage(progressActionData, messageDialogParam);
		}
	}

	/**
	 * Turns off the configure-table warning and writes the item back, so later requests in
	 * longProcess go straight to generation.
	 */
	private void prepareDontShowDialogAgain() {

		final WarningsConfigurationItem warningsItem = getWarningsConfiguration();
		warningsItem.setShowConfigureMsWordTable(false);
		getProjectManager().getCurrentApplicationConfigurationItemHolder()
				.updateProjectConfigurationItem(warningsItem);
	}

	private synchronized void setMsPreviewGeneratorService(
			final MsPreviewGeneratorService msPreviewGeneratorService) {
		_msPreviewGeneratorService = msPreviewGeneratorService;
	}

	private synchronized void setMsPreviewService(
			final MsPreviewService msPreviewService) {
		_msPreviewService = msPreviewService;
	}

	private void showConfigureMsWordTableDialog() {
		final InitDialogData initDialogData = getInitDialogDataCollector()
				.getInitDialogData(FrequentDialog.CONFIGURE_MS_WORD_TABLE);

		final WuiDialog dialog = getWuiElementHolder().getElement(
				WuiDialog.class);
		atomicOpenDialog(dialog, initDialogData);

		// After opening, the dialog is updated with its checkbox unchecked, so each showing starts
		// cleared.
		final Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put(CHECKBOX_CHECKED, Boolean.FALSE);
		atomicUpdateDialog(dialog, resultMap, initDialogData);
	}

	protected void addMsPreviewGeneratorService(
			final MsPreviewGeneratorService service) {
		setMsPreviewGeneratorService(service);
	}

	protected void addMsPreviewService(final MsPreviewService service) {
		setMsPreviewService(service);
	}

	/**
	 * Rejects a docId that StringUtils reports as empty and a docId the registry cannot resolve,
	 * each with an ActionServiceException.
	 */
	protected void checkParameter(final Object parameter)
			throws ActionServiceException {

		final PreviewInWordActionParameter param = (PreviewInWordActionParameter) parameter;

		final String docId = param.getDocId();

		if (StringUtils.isEmpty(docId)) {
			throw new ActionServiceException(DOC_ID_MUST_BE_SPECIFIED);
		}

		final XliffDocumentHolder container = getXliffRegistry().getDocument(
				docId);

		if (container == null) {
			throw new ActionServiceException(String.format(BAD_DOC_ID, docId));
		}

	}

	/**
	 * A request from the configure-table dialog may save "don't show again", then generates and
	 * closes the dialog. Any other request shows that dialog when the warnings setting asks for it
	 * and otherwise generates directly. Example: a first run with the warning on opens the dialog
	 * and makes no preview.
	 */
	protected void longProcess(final ProgressActionData data)
			throws ActionServiceException {

		final PreviewInWordActionParameter param = (PreviewInWordActionParameter) data
				.getActionParam();

		if (param.isMsWordTableDialogActive()) {

			if (param.isDontShowDialogChecked()) {
				prepareDontShowDialogAgain();
			}

			generateMsPreview(data, param);

			// The configure dialog is closed after generateMsPreview returns, including the case
			// where the filtered-segments question was shown instead of a preview.
			closeConfigureMsWordTableDialog();

		} else {

			final WarningsConfigurationItem warningItem = getWarningsConfiguration();

			if (warningItem.isShowConfigureMsWordTable()) {
				showConfigureMsWordTableDialog();
			} else {
				generateMsPreview(data, param);
			}
		}
	}

	/**
	 * Clears the service only when the one being removed equals the current one, so removing an
	 * unrelated instance keeps the active service.
	 */
	protected void removeMsPreviewGeneratorService(
			final MsPreviewGeneratorService service) {
		if (service.equals(getMsPreviewGeneratorService())) {
			setMsPreviewGeneratorService(null);
		}
	}

	protected void removeMsPreviewService(final MsPreviewService service) {
		if (service.equals(getMsPreviewService())) {
			setMsPreviewService(null);
		}
	}

}
