/*
 * Removes a batch of notes from XLIFF segments, saves each changed segment and refreshes the
 * editor UI. checkParam rejects requests that use the top-level indexOrdinal or that carry a
 * missing, empty or blank-indexed note. extendedHandle then removes each note from the segment its
 * own index ordinal points to and persists that segment through the updater service. For segments
 * left with no notes, it pushes a re-transformed segment to the editor. After the loop it rebuilds
 * the notes index result, updates the notes table and toolbar, and opens an error dialog if any
 * note was not found.
 */
package org.brarimex.editor.xliff.mvc.notes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.index.services.NotesElementSearchResult;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.editor.transform.services.SegmentTransformerService;
import org.brarimex.editor.transform.services.TransformSegmentOptions;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ActionButtonEditorEnum;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.EditorToolbar;
import org.brarimex.editor.wui.elements.NotesTable;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.elements.SingleNotesTable;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.WuiSegmentData;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.wui.elements.XliffFileHeader;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.filter.NoteElementsFilter;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.editor.xliff.standalone.XliffSegmentWrapper;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class RemoveSelectedNotesController extends AbstractXliffController {

	/**
	 * Shared message for every note-validation failure: a null or empty array, a null element, or
	 * an empty note index.
	 */
	private static final String BAD_NOTES_PARAMETER = "bad notes parameter";
	/**
	 * Localized text for the dialog shown when at least one requested note could not be removed.
	 */
	protected static final String COULD_NOT_REMOVE_SEGMENT_NOTE = Messages
			.getString("RemoveSelectedNotesController.0");
	protected static final String INDEX_ORDINAL = "indexOrdinal";
	protected static final String NOTE_COUNT = "noteCount";
	protected static final String PAGE_NUM = "pageNum";
	protected static final String SNID = "snid";
	/**
	 * Both services are read and written only through synchronized accessors, so an add or remove
	 * from another thread is seen by the next request.
	 */
	private SegmentPreparatorService _segmentPreparatorService;
	private SegmentTransformerService _segmentTransformerService;

	@Override
	public Class<?> getParameterClass() {
		return RemoveSelectedNotesControllerParameters.class;
	}

	/**
	 * Called only when the rebuilt notes result counts zero notes, so exporting notes is turned
	 * off and the toolbar state is recorded.
	 */
	private void disableExportNotesAction() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		EditorToolbar editorToolbar = getWuiElementHolder()
				.getElement(EditorToolbar.class);
		SingleEditorToolbar singleEditorToolbar = editorToolbar.getActiveSubElement();
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.EXPORT_NOTE,
				new ActionButtonStates.ButtonDescriptor[] { ActionButtonStates.ENABLED_FALSE });
		createState(editorToolbar);
	}

	private synchronized SegmentPreparatorService getSegmentPreparatorService() {
		return _segmentPreparatorService;
	}

	private synchronized SegmentTransformerService getSegmentTransformerService() {
		return _segmentTransformerService;
	}

	/**
	 * The updater is reached through the preparator, so it needs the preparator service to have
	 * been added; after removal the getter returns null.
	 */
	private SegmentUpdaterService getSegmentUpdaterService() {
		return getSegmentPreparatorService().getSegmentUpdaterService();
	}

	/**
	 * True only when the given index ordinal equals the editor's active index ordinal.
	 */
	private boolean isNoteOnActiveSegment(XliffDocumentHolder xliffHolder, int currentSegmentIndexOrdinal) {
		boolean noteOnActiveSegment = false;
		int activeIndexOrdinal = xliffHolder.getActiveSegmentInfo().getActiveIndexOrdinal();
		if (activeIndexOrdinal == currentSegmentIndexOrdinal) {
			noteOnActiveSegment = true;
		}
		return noteOnActiveSegment;
	}

	private void openErrorMessageDialog() {
		displaySimpleMessage(WuiMessageDialogParam.DialogType.ERROR,
				WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
				COULD_NOT_REMOVE_SEGMENT_NOTE
		);
	}

	/**
	 * Stores the new total and flags the active notes table for redraw; the table's state is
	 * recorded later in wuiProcessing.
	 */
	private void prepareNotesTable(int notesCount) {
		@SuppressWarnings("unchecked")
		NotesTable notesTable = getWuiElementHolder().getElement(NotesTable.class);
		SingleNotesTable singleNotesTable = notesTable.getActiveSubElement();
		singleNotesTable.setNoteCount(notesCount);
		singleNotesTable.setRefreshNeeded();
	}

	/**
	 * The active segment is replaced directly in the editor; any other segment is queued as a
	 * one-element updated list keyed by its document ordinal.
	 */
	private void prepareTxlfEditor(DocumentSegmentHolder segmentHolder, int currentSegmentIndexOrdinal,
			int documentOrdinal, XliffDocumentHolder xliffHolder) {
		@SuppressWarnings("unchecked")
		XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
		SingleXliffEditor singleXliffEditor = xliffEditor.getActiveSubElement();
		boolean noteOnActiveSegment = isNoteOnActiveSegment(xliffHolder, currentSegmentIndexOrdinal);
		Map<String, Object> transformationData = provideTransformedSegment(segmentHolder, xliffHolder);
		if (noteOnActiveSegment) {
			singleXliffEditor.setActiveTransformedSegment(transformationData);
			singleXliffEditor.setSegmentStatusChanged();
		} else {
			WuiSegmentData segmentData = new WuiSegmentData(documentOrdinal);
			segmentData.setTransformedSegment(transformationData);
			segmentData.setSegmentStatusUpdated(true);
			List<WuiSegmentData> updatedSegments = new ArrayList<WuiSegmentData>();
			updatedSegments.add(segmentData);
			singleXliffEditor.addUpdatedSegments(updatedSegments);
		}

	}

	/**
	 * Builds transform options from the project's MT and shared-data configuration, then renders
	 * the segment with its index and document ordinals.
	 */
	private Map<String, Object> provideTransformedSegment(DocumentSegmentHolder documentSegmentHolder,
			XliffDocumentHolder xliffHolder) {
		MlProject mlProject = xliffHolder.getBlProject().getMlProject();
		boolean removeMtScore = shouldMtScoreBeRemoved(mlProject);
		MlSharedDataConfigurationItem mlSharedData = mlProject
				.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
		boolean hideMtScore = mlSharedData.isHideMtScore();
		boolean hideNotes = mlSharedData.isHideNotesTable();
		boolean includeXliffSegmentId = mlSharedData.isEnableQueryManagement();

		// Next available tag id and max length are always included, whatever the project settings.
		boolean includeNextAvailableTagId = true;
		boolean includeMaxLen = true;
		TransformSegmentOptions transformSegmentOptions = new TransformSegmentOptions(hideMtScore,
				removeMtScore, hideNotes, includeNextAvailableTagId, includeMaxLen, includeXliffSegmentId);
		return getSegmentTransformerService().transformSegment(
				documentSegmentHolder.getSegment(), 
				documentSegmentHolder.getIndexOrdinal(),
				documentSegmentHolder.getDocumentOrdinal(),
				transformSegmentOptions
		);
	}

	private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		_segmentPreparatorService = segmentPreparatorService;
	}

	private synchronized void setSegmentTransformerService(SegmentTransformerService segmentTransformerService) {
		_segmentTransformerService = segmentTransformerService;
	}

	private boolean shouldMtScoreBeRemoved(MlProject mlProject) {
		MtConfigurationItem configItem = mlProject
				.getProjectConfigurationItem(MtConfigurationItem.class);
		return configItem.isRemoveMtScore();
	}

	/**
	 * Re-runs the note filter over the current index results so the stored notes result reflects
	 * the removals just made.
	 */
	private void updateXliffHolder(XliffDocumentHolder xliffHolder) {
		NotesElementSearchResult notesIndexResult = xliffHolder.getPlainIndex()
				.getSegmentElements(new NoteElementsFilter(),
						xliffHolder.getIndexResults());
		xliffHolder.setNotesIndexResult(notesIndexResult);
	}

	/**
	 * Must run after updateXliffHolder, because it reads the count from the rebuilt notes result;
	 * for example, removing the document's last note gives 0 and disables export.
	 */
	private void wuiProcessing(XliffDocumentHolderExtended xliffHolder) {
		int notesCount = xliffHolder.getNotesIndexResult().count;
		prepareNotesTable(notesCount);
		if (notesCount == 0) {
			disableExportNotesAction();
		}
		// Records the state of the editor, file header and notes table so the client receives the
		// changes.
		createState(getWuiElementHolder().getElement(XliffEditor.class));
		createState(getWuiElementHolder().getElement(XliffFileHeader.class));
		createState(getWuiElementHolder().getElement(NotesTable.class));
	}

	protected void addSegmentPreparatorService(SegmentPreparatorService service) {
		setSegmentPreparatorService(service);
	}

	protected void addSegmentTransformerService(SegmentTransformerService service) {
		setSegmentTransformerService(service);
	}

	/**
	 * For example, a notes array with one element whose note index is empty fails with the
	 * bad-notes message.
	 */
	@Override
	protected void checkParam(AbstractXliffControllerParameters parameter, Bilingment document)
			throws ControllerServiceException {
		RemoveSelectedNotesControllerParameters param = (RemoveSelectedNotesControllerParameters) parameter;
		// Each note carries its own index ordinal, so a top-level one is refused.
		if (param.getIndexOrdinal() != null) {
			throw new ControllerServiceException("indexOrdinal parameter is deprecated for this controller");
		}
		if (param.getNotes() == null || param.getNotes().length == 0) {
			throw new ControllerServiceException(BAD_NOTES_PARAMETER);
		}
		for (Note note : param.getNotes()) {
			if (note == null) {
				throw new ControllerServiceException(BAD_NOTES_PARAMETER);
			}
			if (StringUtils.isEmpty(note.getNoteIndex())) {
				throw new ControllerServiceException(BAD_NOTES_PARAMETER);
			}
		}

	}

	/**
	 * Removal errors on single notes do not stop the loop, but an unknown index ordinal throws and
	 * ends the request.
	 */
	@Override
	protected ModelAndView extendedHandle(AbstractXliffControllerParameters parameter,
			XliffDocumentHolderExtended xliffHolder) throws ControllerServiceException {

		RemoveSelectedNotesControllerParameters param = (RemoveSelectedNotesControllerParameters) parameter;
		// Captured before any removal; its inverted array maps a document ordinal back to an index
		// ordinal for the active-segment check.
		IndexResult previous = xliffHolder.getIndexResults();
		boolean errorRemoving = false;
		for (Note singleNote : param.getNotes()) {
			String noteId = singleNote.getNoteIndex();
			Integer indexOrdinal = singleNote.getIndexOrdinal();
			int documentOrdinal = getDocOrdinal(xliffHolder, indexOrdinal);
			XliffSegment segment = xliffHolder.getDocument().getSegment(documentOrdinal);
			// Throwing here leaves notes removed in earlier iterations removed and persisted, and
			// skips the UI refresh below.
			if (segment == null) {
				throw new ControllerServiceException("Bad indexOrdinal");
			}
			// False when the segment holds no note with this id; the failure is remembered and the
			// next note is processed.
			boolean removed = segment.removeSegmentNote(noteId);
			if (removed) {
				XliffSegmentWrapper xliffSegmentWrapper = new XliffSegmentWrapper(segment);
				// The note-dates temporary attribute is refreshed before saving so it matches the
				// remaining notes.
				xliffSegmentWrapper.updateNoteDatesTempAttr("noteDates");
				String filename = xliffHolder.getFilename();
				DocumentSegmentHolder segmentHolder = new DocumentSegmentHolder(segment, documentOrdinal, indexOrdinal,
						filename);
				DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(segmentHolder, xliffHolder);
				// The segment was already changed in place, and removing a note must not alter its
				// target state.
				updateParameter.setPersistingContentPremodified(true);
				updateParameter.setSkipTargetStateUpdating(true);
				getSegmentUpdaterService().updateDocumentSegment(updateParameter);
				// Only a segment left without notes needs re-rendering; for example, removing one
				// of two notes leaves a count of 1 and no editor update.
				boolean updateNoteIndicator = segmentHolder.getSegment().getSegmentNoteCount() == 0;
				if (updateNoteIndicator) {
					int currentSegmentIndexOrdinal = previous.inverted[documentOrdinal];
					prepareTxlfEditor(segmentHolder, currentSegmentIndexOrdinal, documentOrdinal, xliffHolder);
					updateWuiFileStatus(xliffHolder);
				}
			} else {
				errorRemoving = true;
			}
		}
		// Done once after all removals rather than per note.
		updateXliffHolder(xliffHolder);
		wuiProcessing(xliffHolder);
		// The dialog is added after the UI state, so successful removals are still shown alongside
		// the error.
		if (errorRemoving) {
			openErrorMessageDialog();
		}
		// The response carries no model data; the UI changes travel through the recorded element
		// states.
		return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
	}

	/**
	 * Clears the field only when the removed service equals the one held, so unbinding another
	 * instance leaves the current one in place.
	 */
	protected void removeSegmentPreparatorService(SegmentPreparatorService service) {
		if (service.equals(getSegmentPreparatorService())) {
			setSegmentPreparatorService(null);
		}
	}

	protected void removeSegmentTransformerService(SegmentTransformerService segmentTransformerService) {
		if (segmentTransformerService.equals(getSegmentTransformerService())) {
			setSegmentTransformerService(null);
		}
	}

}
