/*
 * Moves the editor to the segment that was edited last in the current XLIFF document.
 * extendedHandle reads the last edited segment from the document holder. When one exists,
 * wuiPrepareSegment maps it to an index ordinal, wraps it in a DocumentSegmentHolder and hands a
 * SegmentPreparatorConfig to the segment preparator service. The find/replace data and the editor
 * element states are then refreshed. When no segment has been edited, nothing is prepared and only
 * the empty view is returned.
 */
package org.brarimex.editor.xliff.mvc;

import java.util.HashMap;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.preferences.services.items.UIWorkspaceConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.FindReplaceElement;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorException;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;

public class GoToLastModifiedSegmentController extends AbstractGoToSegmentControler {

	/**
	 * Localized message raised when the last edited document ordinal has no index ordinal.
	 */
	protected static final String UNKNOWN_SEGMENT_ID_VIEWABLE = Messages.getString("GoToLastModifiedSegmentController.0"); //$NON-NLS-1$

	@Override
	public Class<?> getParameterClass() {
		return GoToLastModifiedSegmentParameters.class;
	}

	/**
	 * The full processing of segment as it should be
	 * 
	 * @param xliffHolder
	 * @param docOrdinal
	 * @param sameSegment
	 * @throws SegmentPreparatorException
	 */
	private void wuiPrepareSegment(final XliffDocumentHolderExtended xliffHolder, final int docOrdinal, final boolean sameSegment)
			throws SegmentPreparatorException {

		UIWorkspaceConfigurationItem uiWorkspaceOptionsItem = xliffHolder.getBlProject().getMlProject()
				.getProjectConfigurationItem(UIWorkspaceConfigurationItem.class);

		SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
		segmentPreparatorConfig.setProcessMonitor(null);
		segmentPreparatorConfig.setXliffHolder(xliffHolder);
		segmentPreparatorConfig.setLeverage(false);

		// Leverage results are shown only when moving to a different segment and auto leverage is
		// on in the project's TM lookup options; extendedHandle passes false for sameSegment, so
		// there the auto leverage option alone decides.
		segmentPreparatorConfig.setShowLeverageResults(!sameSegment && uiWorkspaceOptionsItem.getTmLookupOptions()
				.isAutoLeverage());

		final int indexOrdinal = getIndexOrdinal(xliffHolder, docOrdinal);
		// A negative index ordinal means the document ordinal is not in the index, so preparation
		// stops before any holder is built.
		if (indexOrdinal < 0) {
			throw new ControllerServiceException(UNKNOWN_SEGMENT_ID_VIEWABLE, true);
		}
		String filename = xliffHolder.getFilename();
		segmentPreparatorConfig.setDocumentSegmentHolder(new DocumentSegmentHolder(
				findSegment(xliffHolder, docOrdinal), docOrdinal, indexOrdinal, filename));

		segmentPreparatorConfig.setDefaultCursorPositionRequested(true);

		getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);
	}

	/**
	 * Accepts every request, because the parameter class declares no fields of its own to
	 * validate.
	 */
	@Override
	protected void checkParam(final AbstractXliffControllerParameters parameter, final Bilingment document)
			throws ControllerServiceException {
	}

	@Override
	protected ModelAndView extendedHandle(final AbstractXliffControllerParameters parameter,
			final XliffDocumentHolderExtended xliffHolder) throws ControllerServiceException {

		FindReplaceElement findReplaceElement = getWuiElementHolder().getElement(
				FindReplaceElement.class);

		final int segmentId = xliffHolder.getLastEditedSegment();
		// A negative id means no segment has been edited yet, so the editor stays where it is and
		// only the empty view is returned.
		if (segmentId >= 0) {

			wuiPrepareSegment(xliffHolder, segmentId, false);

			if (findReplaceElement.isDialogOpened()) {
				// The active index ordinal is read after preparation and passed, with target
				// scope, to the find/replace data, and only while that dialog is open.
				int activeSeg = xliffHolder.getActiveSegmentInfo().getActiveIndexOrdinal();
				xliffHolder.setFindReplaceData(activeSeg, SegmentScopeType.TARGET, 0);
			}

			createStates(getWuiElementHolder().getElements(xliffHolder.getWuiElementGroup().getEditorElements()));
		}

		return new ModelAndView(new HashMap<String, Object>(0), "simpleWuiView"); //$NON-NLS-1$
	}

}
