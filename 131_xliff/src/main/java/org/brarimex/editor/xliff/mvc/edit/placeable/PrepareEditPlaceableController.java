/*
 * Opens the placeable edit dialog showing the current text of one placeable in a segment's target.
 * extendedHandle finds the segment by its index ordinal and refuses locked segments and segments
 * without a target. It reads the placeable at the requested 1-based position and passes its text
 * and position to the dialog, then records the dialog state. A missing segment, target or
 * placeable ends the request with a ControllerServiceException.
 */
package org.brarimex.editor.xliff.mvc.edit.placeable;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrepareEditPlaceableController extends AbstractXliffController {

	private static final Logger LOG = LoggerFactory.getLogger(PrepareEditPlaceableController.class);

	/**
	 * Keys of the dialog data map; they match the placeable and placeablePosition property names
	 * of the parameter classes.
	 */
	private static final String PLACEABLE = "placeable"; //$NON-NLS-1$

	private static final String PLACEABLE_POSITION = "placeablePosition"; //$NON-NLS-1$

	@Override
	public Class<?> getParameterClass() {
		return PrepareEditPlaceableParameters.class;
	}

	/**
	 * Counts only placeables and increments before comparing, so positions start at 1. For [text,
	 * tag, tag], position 2 returns the second tag's text. A null text is returned as an empty
	 * string. A position of zero, a negative position, or one beyond the last placeable reaches
	 * the throw at the end.
	 */
	private String getPlaceableContent(AbstractXliffContent content, Integer placeablePosition) {
		AbstractXliffContent.TextHolderIterator contentIterator = content.getTextHolderIterator();
		int currentPosition = 0;
		for (TextHolder holder : contentIterator) {
			if (holder instanceof TypedPlaceable) {
				currentPosition++;
				if (placeablePosition == currentPosition) {
					String stringContent = holder.getText();
					if (stringContent == null) {
						stringContent = ""; //$NON-NLS-1$
					}
					return stringContent;
				}
			}
		}
		throw new ControllerServiceException("No placeable found at position: " + placeablePosition, false); //$NON-NLS-1$
	}

	private boolean isEditPlaceableForbiden(XliffSegment seg) {
		return seg.isLocked();
	}

	/**
	 * Opens the dialog with its initial data, fills it from the response map, then records its
	 * state, in that order.
	 */
	private void openDialog(InitDialogData initDialogData, Map<String, Object> response) {
		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

		openDialog(dialog, initDialogData);
		updateDialog(dialog, response, initDialogData);
		createState(dialog);
	}

	private XliffSegment provideSegment(XliffDocumentHolderExtended xliffContainer,
			PrepareEditPlaceableParameters param) {
		Integer indexOrdinal = param.getIndexOrdinal();
		int documentOrdinal = getDocOrdinal(xliffContainer, indexOrdinal);
		// The segment is taken directly from the document, and a missing one is logged and
		// reported instead of passed on.
		XliffSegment segment = xliffContainer.getDocument().getSegment(documentOrdinal);
		if (segment == null) {
			String message = String.format("No segment found for %s", indexOrdinal); //$NON-NLS-1$
			if (LOG.isErrorEnabled()) {
				LOG.error(message);
			}
			throw new ControllerServiceException(message, false);
		}
		return segment;
	}

	@Override
	protected void checkParam(AbstractXliffControllerParameters parameter, Bilingment document)
			throws ControllerServiceException {
		PrepareEditPlaceableParameters param = (PrepareEditPlaceableParameters) parameter;

		Integer indexOrdinal = param.getIndexOrdinal();
		if (indexOrdinal == null) {
			// A null index ordinal is rejected here; provideSegment needs it to compute the
			// document ordinal.
			throw new ControllerServiceException("indexOrdinal is null", false); //$NON-NLS-1$
		}
	}

	@Override
	protected ModelAndView extendedHandle(AbstractXliffControllerParameters parameter,
			XliffDocumentHolderExtended xliffContainer)
					throws ControllerServiceException {
		PrepareEditPlaceableParameters param = (PrepareEditPlaceableParameters) parameter;

		XliffSegment segment = provideSegment(xliffContainer, param);

		if (isEditPlaceableForbiden(segment)) {
			throw new ControllerServiceException(Messages.getString("PrepareEditPlaceableController.0"), true); //$NON-NLS-1$
		}

		// Only the target is searched, so a segment without one cannot supply placeable text.
		XliffTarget target = segment.getTarget();
		if (target == null) {
			throw new ControllerServiceException("Empty target"); //$NON-NLS-1$
		}

		// getPlaceablePosition returns a primitive, so the position passed on is never null.
		int placeablePosition = param.getPlaceablePosition();
		String placeableContent = getPlaceableContent(target, placeablePosition);

		Map<String, Object> dialogMap = new HashMap<String, Object>();
		dialogMap.put(PLACEABLE, placeableContent);
		dialogMap.put(PLACEABLE_POSITION, placeablePosition);

		openDialog(param.getInitDialogData(), dialogMap);

		// The returned model is empty; the placeable text reaches the dialog only through
		// updateDialog in openDialog.
		return new ModelAndView(new HashMap<>(), "simpleWuiView"); //$NON-NLS-1$
	}
}
