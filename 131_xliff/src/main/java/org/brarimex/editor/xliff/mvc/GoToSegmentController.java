/*
 * Moves the editor to a segment given by document ordinal and reports failures in the dialog named
 * by the request. checkParam requires both the target and the active document ordinals.
 * extendedHandle first prepares the target segment. Unless the active ordinal is -1, it then
 * passes the previously active segment and the active editor to wuiUpdateSegments. Finally it
 * resets the find/replace data if that dialog is open, recreates the editor element states and
 * closes the dialog.
 */
package org.brarimex.editor.xliff.mvc;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.preferences.services.items.UIWorkspaceConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.FindReplaceElement;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorException;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class GoToSegmentController extends AbstractGoToSegmentControler {

	/**
	 * Keys of the map sent to the dialog so that it shows an error text.
	 */
	private static final String ERROR_TEXT = "errorText"; //$NON-NLS-1$
	private static final String SHOW_ERROR = "showError"; //$NON-NLS-1$

	/**
	 * Untranslated messages that checkParam throws for a missing active ordinal, a missing target
	 * ordinal or a negative target ordinal.
	 */
	protected static final String ACTIVE_DOC_ORDINAL_NULL = "activeDocumentOrdinal must be specified."; //$NON-NLS-1$

	protected static final String DOC_ORDINAL_NULL = "documentOrdinal must be specified."; //$NON-NLS-1$

	protected static final String INVALID_DOC_ORDINAL = "Invalid documentOrdinal"; //$NON-NLS-1$

	/**
	 * Localized message that is both shown in the dialog and thrown when the target ordinal has no
	 * index ordinal.
	 */
	protected static final String UNKNOWN_SEGMENT_VIEWABLE = Messages.getString("GoToSegmentController.0"); //$NON-NLS-1$

	@Override
	public Class<?> getParameterClass() {
		return GoToSegmentControllerParameters.class;
	}

	/**
	 * @param param
	 *            {@link GoToSegmentControllerParameters}
	 */
	private void closeDialog(final GoToSegmentControllerParameters param) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		String dialogId = param.getDialogId();
		// Closing the dialog and creating its state happen only if a dialog with that id is open;
		// otherwise the call does nothing.
		if (dialog.isDialogOpened(dialogId)) {
			dialog.closeDialog(dialogId);
			createState(dialog);
		}
	}

	/**
	 * Show error message when dialog was opened
	 * 
	 * @param dialogId
	 * @param errorMessage
	 */
	private void updateDialogWithErrorMessage(final String dialogId, final String errorMessage) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put(SHOW_ERROR, Boolean.TRUE);
		resultMap.put(ERROR_TEXT, errorMessage);
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		// The dialog receives showError=true and the message under errorText, and createState then
		// records the dialog's new state.
		dialog.updateDialog(dialogId, resultMap);
		createState(dialog);
	}

	/**
	 * The full processing of segment as it should be
	 * 
	 * @param xliffHolder
	 * @param docOrdinal
	 * @param dialogId
	 * @throws SegmentPreparatorException
	 */
	private void wuiPrepareSegment(final XliffDocumentHolderExtended xliffHolder, final int docOrdinal,
			final String dialogId) throws SegmentPreparatorException {

		UIWorkspaceConfigurationItem uiWorkspaceOptionsItem = xliffHolder.getBlProject().getMlProject()
				.getProjectConfigurationItem(UIWorkspaceConfigurationItem.class);

		SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
		segmentPreparatorConfig.setProcessMonitor(null);
		segmentPreparatorConfig.setXliffHolder(xliffHolder);
		segmentPreparatorConfig.setLeverage(false);
		// Unlike the last-modified variant, leverage results here depend only on the auto leverage
		// option, even when the target is the current segment.
		segmentPreparatorConfig.setShowLeverageResults(uiWorkspaceOptionsItem.getTmLookupOptions().isAutoLeverage());

		final int indexOrdinal = getIndexOrdinal(xliffHolder, docOrdinal);
		// The dialog is updated before the throw so it shows the message; the exception then
		// aborts extendedHandle before prepareSegment runs and before the dialog would be closed.
		if (indexOrdinal < 0) {
			updateDialogWithErrorMessage(dialogId, UNKNOWN_SEGMENT_VIEWABLE);
			throw new ControllerServiceException(UNKNOWN_SEGMENT_VIEWABLE);
		}
		String filename = xliffHolder.getFilename();
		XliffSegment segment = findSegment(xliffHolder, docOrdinal);
		segmentPreparatorConfig.setDocumentSegmentHolder(new DocumentSegmentHolder(segment, docOrdinal, indexOrdinal,
				filename));

		getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);
	}

	/**
	 * Update last active segment model from GUI before go to another segment
	 * 
	 * @param xliffHolder
	 * @param activeDocOrdinal
	 */
	private void wuiUpdateLastActiveSegment(final XliffDocumentHolderExtended xliffHolder, final int activeDocOrdinal) {

		SingleXliffEditor singleXliffEditor = getWuiElementHolder().getElement(
				XliffEditor.class).getActiveSubElement();

		// The holder for the previously active segment is built the same way as for the target:
		// document ordinal to index ordinal, then segment lookup, then file name.
		int activeIndexOrdinal = getIndexOrdinal(xliffHolder, activeDocOrdinal);
		DocumentSegmentHolder activeDocSegmentHolder = new DocumentSegmentHolder(findSegment(xliffHolder,
				activeDocOrdinal), activeDocOrdinal, activeIndexOrdinal, xliffHolder.getFilename());

		getSegmentPreparatorService().wuiUpdateSegments(xliffHolder, singleXliffEditor,
				Arrays.asList(activeDocSegmentHolder));
	}

	@Override
	protected void checkParam(final AbstractXliffControllerParameters parameter, final Bilingment document)
			throws ControllerServiceException {
		GoToSegmentControllerParameters param = (GoToSegmentControllerParameters) parameter;
		// Null is checked before the sign because unboxing a null Integer in the comparison would
		// throw a NullPointerException.
		if (param.getDocumentOrdinal() == null) {
			throw new ControllerServiceException(DOC_ORDINAL_NULL);
		} else if (param.getDocumentOrdinal() < 0) {
			throw new ControllerServiceException(INVALID_DOC_ORDINAL);
		}

		// Only null is rejected for the active ordinal; a negative value passes, and -1 later
		// means there is no previous segment to update.
		if (param.getActiveDocumentOrdinal() == null) {
			throw new ControllerServiceException(ACTIVE_DOC_ORDINAL_NULL);
		}

	}

	@Override
	protected ModelAndView extendedHandle(final AbstractXliffControllerParameters parameter,
			final XliffDocumentHolderExtended xliffHolder) throws ControllerServiceException {
		GoToSegmentControllerParameters param = (GoToSegmentControllerParameters) parameter;

		final int documentOrdinal = param.getDocumentOrdinal();
		final int activeDocOrdinal = param.getActiveDocumentOrdinal();

		// The target is prepared first; if this throws, the active-segment update, the
		// find/replace reset and the dialog close are all skipped.
		wuiPrepareSegment(xliffHolder, documentOrdinal, param.getDialogId());

		// -1 is not valid ordinal, so it means that parameter was not set
		if (activeDocOrdinal != -1) {
			wuiUpdateLastActiveSegment(xliffHolder, activeDocOrdinal);
		}

		FindReplaceElement findReplaceElement = getWuiElementHolder().getElement(
				FindReplaceElement.class);
		if (findReplaceElement.isDialogOpened()) {
			// The find/replace data is reset only while that dialog is open, with target scope and
			// the request's active document ordinal.
			xliffHolder.setFindReplaceData(activeDocOrdinal, SegmentScopeType.TARGET, 0);
		}

		createStates(getWuiElementHolder().getElements(xliffHolder.getWuiElementGroup().getEditorElements()));

		// The dialog closes only after the states have been created, so a failure earlier leaves
		// it open with its error.
		closeDialog(param);

		return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
	}

}
