/*
 * Builds the data for the edit dialog of an existing segment note and pushes it to a browser-side
 * dialog. checkParam requires the note index, the segment index and the dialog init data.
 * extendedHandle resolves the segment, looks the note up by its id, and copies the note's author,
 * type, timestamp and text into a map, together with the type choices, the segment's display
 * ordinal and its source. The private openDialog opens a WuiDialog, fills it from that map and
 * records its state, and the returned ModelAndView has an empty model.
 */
package org.brarimex.editor.xliff.mvc.notes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.model.BilingmentSegment;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.utils.SegmentDisplay;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentNote;
import org.brarimex.foundation3.xliff.model.XliffSegmentNoteType;

public class LoadEditNoteDialogDataController extends AbstractXliffController {

    private static final String ALL_NOTE_TYPES = "allNoteTypes";

    private static final String CREATOR = "creator";

    private static final String DATE = "date";

    private static final String DISPLAY = "display";

    private static final String DISPLAY_ORDINAL = "displayOrdinal";

    private static final String NOTE_TEXT = "noteText";

    private static final String NOTE_TYPE = "noteType";

    private static final String SOURCE = "source";

    private static final String VALUE = "value";

    @Override
    public Class<?> getParameterClass() {
        return LoadEditNoteDialogDataParameters.class;
    }

    private String getFirstUpperCase(String type) {
        return type.substring(0, 1).toUpperCase() + type.substring(1).toLowerCase();
    }

    private void openDialog(InitDialogData initDialogData, Map<String, Object> response) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        openDialog(dialog, initDialogData);
        updateDialog(dialog, response, initDialogData);

        createState(dialog);
    }

    /**
     * checkParam only rejects a null note index, so an empty string gets past it and is rejected
     * here. Otherwise the id goes straight to the segment's note lookup, and extendedHandle treats
     * a null result as a bad index.
     */
    private XliffSegmentNote provideNote(XliffSegment segment, LoadEditNoteDialogDataParameters param) {
        String noteId = param.getNoteIndex();

        if (StringUtils.isEmpty(noteId)) {
            throw new ControllerServiceException("parameter noteId is empty");
        }

        return segment.getSegmentNote(noteId);
    }

    @Override
    protected void checkParam(AbstractXliffControllerParameters parameter, Bilingment document)
            throws ControllerServiceException {
        LoadEditNoteDialogDataParameters param = (LoadEditNoteDialogDataParameters) parameter;

        if (param.getNoteIndex() == null) {
            throw new ControllerServiceException("noteIndex is null");
        }
        if (param.getIndexOrdinal() == null) {
            throw new ControllerServiceException("indexOrdinal is null");
        }
        if (param.getInitDialogData() == null) {
            throw new ControllerServiceException("initDialogData is null");
        }
    }

    @Override
    protected ModelAndView extendedHandle(AbstractXliffControllerParameters parameter,
            XliffDocumentHolderExtended xliffContainer) throws ControllerServiceException {
        LoadEditNoteDialogDataParameters param = (LoadEditNoteDialogDataParameters) parameter;

        String creator;
        XliffSegmentNoteType noteType = null;
        long date;
        String noteText = null;

        Integer indexOrdinal = param.getIndexOrdinal();
        // The request index is translated into a document ordinal, and a missing segment fails
        // with the requested index in the message.
        int documentOrdinal = getDocOrdinal(xliffContainer, indexOrdinal);

        BilingmentSegment bilingmentSegment = xliffContainer.getDocument().getBilingmentSegment(documentOrdinal);
        if (bilingmentSegment == null) {
            throw new ControllerServiceException(String.format("Bad indexOrdinal %s", indexOrdinal));
        }

        XliffSegmentNote note = provideNote(bilingmentSegment.getSegment(), param);
        if (note == null) {
            throw new ControllerServiceException("Bad noteIndex:");
        }

        creator = note.getFrom();
        noteType = note.getSegmentNoteType();
        // The note's stored timestamp is converted to a long, so the dialog receives a numeric
        // date like the one the add dialog sends.
        date = DateUtils.convertDateToTimestamp(note.getTimestamp());
        noteText = note.getNote();

        List<String> listType = new ArrayList<String>();
        // Adds one entry per enum constant, in declaration order, each stored as its toString.
        for (XliffSegmentNoteType type : XliffSegmentNoteType.values()) {

            listType.add(type.toString());
        }

        Map<String, Object> dialogMap = new HashMap<String, Object>();

        String displayOrdinal = SegmentDisplay.toSegmentDisplayOrdinal(bilingmentSegment.getSubdocumentOrdinal());
        String source = bilingmentSegment.getSegment().getSource().getTextWithWhite();

        // A display ordinal equal to the source text is replaced by a fixed placeholder
        if (Objects.equals(displayOrdinal, source)) {
            displayOrdinal = "new String";
        }

        List<Object> finalList = new ArrayList<Object>();
        for (String type : listType) {
            Map<String, String> map = new HashMap<String, String>();
            // Each choice gets an uppercase value and a capitalized label, so "QUESTION" gives
            // "QUESTION" and "Question".
            map.put(VALUE, type.toUpperCase());
            map.put(DISPLAY, getFirstUpperCase(type));
            finalList.add(map);
        }

        dialogMap.put(CREATOR, creator);
        // The note's own type is sent as its toString rather than through NoteTypeParser, and the
        // note must carry a type for this call.
        dialogMap.put(NOTE_TYPE, noteType.toString());
        dialogMap.put(DATE, date);
        dialogMap.put(ALL_NOTE_TYPES, finalList);
        // The existing text is prefilled so the dialog opens showing the note to be edited.
        dialogMap.put(NOTE_TEXT, noteText);
        dialogMap.put(DISPLAY_ORDINAL, displayOrdinal);
        dialogMap.put(SOURCE, source);

        openDialog(param.getInitDialogData(), dialogMap);

        // The dialog data has already been delivered by openDialog, so the model here stays empty.
        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }
}
