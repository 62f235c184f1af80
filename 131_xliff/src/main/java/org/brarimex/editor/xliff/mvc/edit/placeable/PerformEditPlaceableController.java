/*
 * Applies edited placeable text to a segment's target and refreshes the editor. extendedHandle
 * resolves the segment from the index ordinal and refuses locked segments. It rebuilds the target
 * content with the chosen placeable replaced by an edited copy and sends that to the segment
 * updater as a modified target. It then closes the edit dialog if it is still open, reruns segment
 * preparation on the updated segment and records the editor state. The segment preparator service
 * is bound and unbound from outside and also supplies the updater, so it must be bound before a
 * request is handled.
 */
package org.brarimex.editor.xliff.mvc.edit.placeable;

import java.util.HashMap;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.TranslatableContentScope;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorException;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterException;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.foundation3.placeables.PlaceableTagName;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentBuilder;

public class PerformEditPlaceableController extends AbstractXliffController {

	protected static final String INDEX_ORDINAL_IS_NULL = "indexOrdinal is null"; //$NON-NLS-1$

	/**
	 * Set and cleared only through the synchronized accessors below. It is null until
	 * addSegmentPreparatorService runs, and null again after a matching remove.
	 */
	private SegmentPreparatorService _segmentPreparatorService;

	@Override
	public Class<?> getParameterClass() {
		return PerformEditPlaceableParameters.class;
	}

	/**
	 * Builds a new placeable from the closing type, content, type and display text, then copies
	 * the index, reference id, fake flag, equiv text, required flag and tag name. The edit in
	 * creteTranslatableContent therefore changes the copy, not the placeable held by the segment.
	 */
	private TypedPlaceable copyTag(TypedPlaceable placeable) {
		TypedPlaceable newPlaceable = new TypedPlaceable(placeable.getClosingType(), placeable.getContent(),
				placeable.getType(), placeable.getDisplayText());
		newPlaceable.setIndex(placeable.getIndex());
		newPlaceable.setReferenceId(placeable.getReferenceId());
		newPlaceable.setFake(placeable.isFake());
		newPlaceable.setEquivText(placeable.getEquivText());
		newPlaceable.setRequired(placeable.isRequired());
		newPlaceable.setTagName(placeable.getTagName());

		return newPlaceable;
	}

	/**
	 * Rebuilds the whole target as segment content in its original order. Only placeables are
	 * counted, with 1-based positions; text holders do not count. For holders [text, tag, text,
	 * tag] and position 2, the fourth holder is the one copied and edited. If no placeable has the
	 * given position, the content is rebuilt unchanged.
	 */
	private TranslatableContentBuilder.TranslatableContent creteTranslatableContent(AbstractXliffContent content,
			int placeablePostion, String placeableContent) {
		XliffTranslatableContentBuilder builder = new XliffTranslatableContentBuilder(
				TranslatableContentBuilder.TranslatableContentType.SEGMENT);
		AbstractXliffContent.TextHolderIterator it = content.getTextHolderIterator();
		int currentPlaceablePosition = 1;
		while (it.hasNext()) {
			TextHolder th = it.next();
			if (th instanceof TypedPlaceable) {
				TypedPlaceable placeable = (TypedPlaceable) th;
				if (currentPlaceablePosition == placeablePostion) {
					TypedPlaceable newPlaceable = this.copyTag(placeable);
					newPlaceable.editPlaceableContent(placeableContent);

					placeable = newPlaceable;
				}
				// Incremented after the match test, so the first placeable is position 1.
				currentPlaceablePosition++;
				try {
					// Placeables whose tag name is the IT tag are added as isolated placeables,
					// and all others as ordinary placeables.
					if (PlaceableTagName.IT.tagName().equals(placeable.getTagName())) {
						builder.addIsolatedPlaceable(placeable);
					} else {
						builder.addPlaceable(placeable);
					}
				} catch (Exception e) {
					// Builder failures surface as SegmentUpdaterException. The call in
					// extendedHandle lies outside its try block, so this exception is not turned
					// into a ControllerServiceException.
					throw new SegmentUpdaterException(e);
				}
			} else {
				String text = th.getText();
				// Text holders with null text add nothing to the rebuilt content.
				if (text != null) {
					builder.addText(text);
				}
			}
		}
		return builder.getTranslatableContent();
	}

	/**
	 * Reads and writes of the service are synchronized, so a value set by add or cleared by remove
	 * is visible to the request thread.
	 */
	private synchronized SegmentPreparatorService getSegmentPreparatorService() {
		return _segmentPreparatorService;
	}

	/**
	 * The updater comes from the preparator service, so it cannot be reached while no preparator
	 * is bound.
	 */
	private SegmentUpdaterService getSegmentUpdaterService() {
		SegmentPreparatorService segmentPreparatorService = getSegmentPreparatorService();
		return segmentPreparatorService.getSegmentUpdaterService();
	}

	private boolean isEditPlaceableForbiden(XliffSegment seg) {
		return seg.isLocked();
	}

	/**
	 * Maps the index ordinal to a document ordinal and packages the segment found there with both
	 * ordinals and the file name.
	 */
	private DocumentSegmentHolder provideSegment(XliffDocumentHolderExtended xliffContainer, int indexOrdinal) {
		int documentOrdinal = getDocOrdinal(xliffContainer, indexOrdinal);
		XliffSegment segment = findSegment(xliffContainer, documentOrdinal);
		String filename = xliffContainer.getFilename();

		return new DocumentSegmentHolder(segment, documentOrdinal, indexOrdinal,
				filename);
	}

	private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		_segmentPreparatorService = segmentPreparatorService;
	}

	/**
	 * Runs segment preparation again after the update, with no progress monitor and with flags
	 * saying status and target have already changed. The segment is looked up afresh by ordinal
	 * instead of reusing the holder built before the update.
	 */
	private void wuiPrepareSegment(XliffDocumentHolderExtended xliffHolder, int indexOrdinal)
			throws SegmentPreparatorException {
		SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
		segmentPreparatorConfig.setProcessMonitor(null);
		segmentPreparatorConfig.setXliffHolder(xliffHolder);
		segmentPreparatorConfig.setSegmentStatusAlreadyChanged(true);
		segmentPreparatorConfig.setSegmentTargetAlreadyChanged(true);
		int nextDocOrdinal = getDocOrdinal(xliffHolder, indexOrdinal);
		String filename = xliffHolder.getFilename();
		segmentPreparatorConfig.setDocumentSegmentHolder(new DocumentSegmentHolder(
				findSegment(xliffHolder, nextDocOrdinal), nextDocOrdinal, indexOrdinal, filename));

		getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);
	}

	/**
	 * Binds the service through the synchronized setter; a later call replaces the earlier
	 * service.
	 */
	protected void addSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		setSegmentPreparatorService(segmentPreparatorService);
	}

	@Override
	protected void checkParam(AbstractXliffControllerParameters parameter, Bilingment document)
			throws ControllerServiceException {
		PerformEditPlaceableParameters param = (PerformEditPlaceableParameters) parameter;

		Integer indexOrdinal = param.getIndexOrdinal();
		if (indexOrdinal == null) {
			throw new ControllerServiceException(INDEX_ORDINAL_IS_NULL);
		}
	}

	@Override
	protected ModelAndView extendedHandle(AbstractXliffControllerParameters parameter,
			XliffDocumentHolderExtended xliffHolder)
			throws ControllerServiceException {
		PerformEditPlaceableParameters param = (PerformEditPlaceableParameters) parameter;

		// Unboxes indexOrdinal; checkParam is where a null value is rejected.
		int indexOrdinal = param.getIndexOrdinal();

		DocumentSegmentHolder segmentHolder = provideSegment(xliffHolder, indexOrdinal);
		XliffSegment segment = segmentHolder.getSegment();

		// Locked segments are refused before any content is built or updated.
		if (isEditPlaceableForbiden(segment)) {
			throw new ControllerServiceException(Messages.getString("PerformEditPlaceableController.1"), //$NON-NLS-1$
					true);
		}

		TranslatableContentBuilder.TranslatableContent translatableContent = this.creteTranslatableContent(
				segment.getTarget(), param.getPlaceablePosition(), param.getPlaceable());
		// The update applies to the target side only and marks the segment as modified.
		DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(segmentHolder, xliffHolder);
		updateParameter.setContent(translatableContent);
		updateParameter.setContentScope(TranslatableContentScope.TARGET);
		updateParameter.setEditStatus(XliffSegmentEditStatus.MODIFIED);

		try {
			getSegmentUpdaterService().updateDocumentSegment(updateParameter);
		} catch (SegmentUpdaterException exception) {
			throw new ControllerServiceException(exception, false);
		}

		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		String dialogId = param.getDialogId();
		// The dialog is closed and its state recorded only if it is still open under the id sent
		// with the request.
		if (dialog.isDialogOpened(dialogId)) {
			dialog.closeDialog(dialogId);
			createState(dialog);
		}

		// Preparation and the editor state are produced after the update, so the view reflects the
		// new target.
		wuiPrepareSegment(xliffHolder, indexOrdinal);
		XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
		createState(xliffEditor);

		return new ModelAndView(new HashMap<>(), "simpleWuiView"); //$NON-NLS-1$
	}

	/**
	 * Clears the field only when the given service equals the bound one. Removing a service that
	 * was already replaced leaves the newer one in place.
	 */
	protected void removeSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		if (segmentPreparatorService.equals(getSegmentPreparatorService())) {
			setSegmentPreparatorService(null);
		}
	}
}
