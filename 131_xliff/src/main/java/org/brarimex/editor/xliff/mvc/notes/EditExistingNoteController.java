/*
 * Handles a request that edits an existing note on a segment. checkParam validates the parameters.
 * extendedHandle finds the segment from the index ordinal and the note from the note id, then
 * overwrites the note's creator, text and type. It writes the segment back through the segment
 * updater service, updates the note row in the notes table and the file header, and closes the
 * dialog. The note type must be the exact name of an XliffSegmentNoteType constant, as checked
 * with valueOf. The preparator service field is set and cleared through synchronized accessors.
 */
package org.brarimex.editor.xliff.mvc.notes;

import java.util.HashMap;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.NotesTable;
import org.brarimex.editor.wui.elements.SingleNotesTable;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.XliffFileHeader;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentNote;
import org.brarimex.foundation3.xliff.model.XliffSegmentNoteType;

public class EditExistingNoteController extends AbstractXliffController {

    protected static final String INDEX_ORDINAL = "indexOrdinal";
    protected static final String NOTE_COUNT = "noteCount";
    protected static final String PAGE_NUM = "pageNum";
    protected static final String SNID = "snid";

    private SegmentPreparatorService _segmentPreparatorService;

    @Override
    public Class<?> getParameterClass() {
        return EditExistingNoteControllerParameters.class;
    }

    /**
     * Closes only the dialog named in the request, and creates a dialog state only when that
     * dialog was open.
     */
    private void closeDialog(EditExistingNoteControllerParameters param) {
        // close dialog:
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        // close only current opened dialog:
        String dialogId = param.getDialogId();
        if (dialog.isDialogOpened(dialogId)) {
            dialog.closeDialog(dialogId);
            createState(dialog);
        }
    }

    private synchronized SegmentPreparatorService getSegmentPreparatorService() {
        return _segmentPreparatorService;
    }

    /**
     * Fails with a NullPointerException once the preparator service has been cleared by
     * removeSegmentPreparatorService.
     */
    private SegmentUpdaterService getSegmentUpdaterService() {
        return getSegmentPreparatorService().getSegmentUpdaterService();
    }

    private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        _segmentPreparatorService = segmentPreparatorService;
    }

    /**
     * Changes the note object in place, so the segment that holds it changes as well. valueOf
     * requires the exact enum constant name and throws IllegalArgumentException for anything else,
     * which checkParam turns into a ControllerServiceException.
     */
    private void updateNote(XliffSegmentNote note, EditExistingNoteControllerParameters param) {
        note.setFrom(param.getCreator());
        note.setNote(param.getContent());
        // set note type :
        XliffSegmentNoteType noteType = XliffSegmentNoteType.valueOf(param.getNoteType());
        note.setSegmentNoteType(noteType);
    }

    /**
     * The segment's index ordinal is passed as the table position for the edited note. Unlike the
     * add path, the file status is refreshed on every edit, whatever the updater reports.
     */
    private void wuiProcessing(XliffDocumentHolder xliffHolder, XliffSegmentNote segmentNote, int notesTableIndexOrdinal) {
        // update wui
        SingleNotesTable singleNotesTable = getWuiElementHolder()
                .getElement(NotesTable.class).getActiveSubElement();
        singleNotesTable.setUpdatedNote(segmentNote, notesTableIndexOrdinal);
        singleNotesTable.setRefreshNeeded();
        updateWuiFileStatus(xliffHolder);
        createState(getWuiElementHolder().getElement(XliffFileHeader.class));
        createState(getWuiElementHolder().getElement(NotesTable.class));
    }

    protected void addSegmentPreparatorService(SegmentPreparatorService service) {
        setSegmentPreparatorService(service);
    }

    /**
     * Empty content is allowed, but null content is rejected. Content is not stripped of non-valid
     * XML characters here. The last check converts the type with valueOf, so a value such as
     * "Review" fails with "Review in unknown type for the comment."
     */
    @Override
    protected void checkParam(AbstractXliffControllerParameters parameters, Bilingment document)
            throws ControllerServiceException {
        EditExistingNoteControllerParameters param = (EditExistingNoteControllerParameters) parameters;
        if (param.getIndexOrdinal() == null) {
            throw new ControllerServiceException("Empty indexOrdinal");
        }
        if (StringUtils.isEmpty(param.getCreator())) {
            throw new ControllerServiceException(Messages.getString("EditExistingNoteController.0"), true);
        }
        if (StringUtils.isEmpty(param.getNoteType())) {
            throw new ControllerServiceException(Messages.getString("EditExistingNoteController.1"), true);
        }
        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ControllerServiceException("dialogId is empty");
        }
        // parameter 'content' may be empty
        if (param.getContent() == null) {
            throw new ControllerServiceException("content parameter is null");
        }
        if (StringUtils.isEmpty(param.getNoteType())) {
            throw new ControllerServiceException(Messages.getString("EditExistingNoteController.2"), true);
        }
        try {
            XliffSegmentNoteType.valueOf(param.getNoteType());
        } catch (IllegalArgumentException e) {
            throw new ControllerServiceException(
                    String.format("%s in unknown type for the comment.", param.getNoteType()), e);
        }
    }

    /**
     * Unlike adding a note, there is no active-segment check and the UpdateResult is not used. The
     * note is changed in memory before the segment is persisted, and the UI is updated after that.
     */
    @Override
    protected ModelAndView extendedHandle(AbstractXliffControllerParameters parameters,
            XliffDocumentHolderExtended xliffHolder) throws ControllerServiceException {
        EditExistingNoteControllerParameters param = (EditExistingNoteControllerParameters) parameters;
        // 1. obtain note
        Integer indexOrdinal = param.getIndexOrdinal();
        int documentOrdinal = getDocOrdinal(xliffHolder, indexOrdinal);
        XliffSegment segment = xliffHolder.getDocument().getSegment(documentOrdinal);
        if (segment == null) {
            // bad indexOrdinal
            throw new ControllerServiceException(String.format("Bad indexOrdinal %s", indexOrdinal));
        }
        String noteId = param.getNoteIndex();
        // The note is looked up by the id string from the request, and a null result means the
        // segment has no note with that id.
        XliffSegmentNote segmentNote = segment.getSegmentNote(noteId);
        if (segmentNote == null) {
            throw new ControllerServiceException("Bad noteIndex");
        }
        // update note
        updateNote(segmentNote, param);
        // 3. update segment in xliffFile
        String filename = xliffHolder.getFilename();
        DocumentSegmentHolder segmentHolder = new DocumentSegmentHolder(segment, documentOrdinal, indexOrdinal, filename);
        DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(segmentHolder, xliffHolder);
        // The note has already been changed in memory and the target state should stay untouched,
        // so both flags are set before the updater runs.
        updateParameter.setPersistingContentPremodified(true);
        updateParameter.setSkipTargetStateUpdating(true);
        // 4. update temp file
        getSegmentUpdaterService().updateDocumentSegment(updateParameter);
        // 6. update wui;
        wuiProcessing(xliffHolder, segmentNote, indexOrdinal);
        // 7. close dialog:
        closeDialog(param);
        // return ModelAndView with empty model:
        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }

    /**
     * Clears the field only if the given service equals the one currently held.
     */
    protected void removeSegmentPreparatorService(SegmentPreparatorService service) {
        if (service.equals(getSegmentPreparatorService())) {
            setSegmentPreparatorService(null);
        }
    }

}
