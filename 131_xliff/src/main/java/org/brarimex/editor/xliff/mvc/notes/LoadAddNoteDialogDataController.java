/*
 * Builds the data for one segment's add-note dialog and pushes it to a browser-side dialog.
 * checkParam requires a segment index and dialog init data. extendedHandle resolves the segment
 * and gathers the current user name, the current time, the note type choices, the user's preferred
 * type, and the segment's display ordinal and source text into one map. The private openDialog
 * opens a WuiDialog, fills it from that map and records its state, so the returned ModelAndView
 * carries an empty model.
 */
package org.brarimex.editor.xliff.mvc.notes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.model.BilingmentSegment;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.preferences.services.items.UserSelectionsConfigurationItem;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.utils.SegmentDisplay;
import org.brarimex.foundation3.xliff.model.XliffSegmentNoteType;

public class LoadAddNoteDialogDataController extends AbstractXliffController {

    /**
     * Keys of the map sent to the dialog. The edit-note controller uses the same key names, so the
     * client can read both maps alike.
     */
    private static final String ALL_NOTE_TYPES = "allNoteTypes";
    private static final String CREATOR = "creator";
    private static final String DATE = "date";
    private static final String DISPLAY = "display";
    private static final String DISPLAY_ORDINAL = "displayOrdinal";
    private static final String NOTE_TEXT = "noteText";
    private static final String NOTE_TYPE = "noteType";
    private static final String SOURCE = "source";
    private static final String VALUE = "value";
    private static final String UNABLE_TO_PARSE = "Unable to parse note type";

    /**
     * Maps a note type constant to the uppercase string the dialog expects. A null type, or one
     * outside the four handled constants, raises IllegalArgumentException.
     */
    protected static class NoteTypeParser {

        protected static final String NULL_STRING_VALUE = "stringValue for NotesType option is null.";
        protected static final String NULL_TYPE_VALUE = "stringValue for NotesType option is null.";

        protected static final String IMPORTANT_NOTE = "IMPORTANT";
        protected static final String QUESTION_NOTE = "QUESTION";
        protected static final String REVIEW_NOTE = "REVIEW";
        protected static final String TRANSLATION_NOTE = "TRANSLATION";

        protected static final String UNPARSABLE_ENUM_TYPE = "ExportNotesType %s option isn't available.";

        public String parse(XliffSegmentNoteType type) {
            if (type == null) {
                throw new IllegalArgumentException(NULL_STRING_VALUE);
            }

            String typeValue;

            switch (type) {
            case IMPORTANT:
                typeValue = IMPORTANT_NOTE;
                break;
            case QUESTION:
                typeValue = QUESTION_NOTE;
                break;
            case REVIEW:
                typeValue = REVIEW_NOTE;
                break;
            case TRANSLATION:
                typeValue = TRANSLATION_NOTE;
                break;
            default:
                throw new IllegalArgumentException(String.format(UNPARSABLE_ENUM_TYPE, type));
            }

            return typeValue;
        }
    }

    @Override
    public Class<?> getParameterClass() {
        return LoadAddNoteDialogDataParameters.class;
    }

    private void addPreferredNoteType(Map<String, Object> dialogMap) {
        UpdatableConfigurationItemHolder currentApplicationItemHolder =
                getProjectManager().getCurrentApplicationConfigurationItemHolder();

        UserSelectionsConfigurationItem userSelectionsItem = currentApplicationItemHolder
                .getProjectConfigurationItem(UserSelectionsConfigurationItem.class);
        XliffSegmentNoteType preferredNoteType = userSelectionsItem.getPreferredNoteType();

        try {
            // A null or unmapped preferred type makes the parser throw, and it is rethrown as
            // ControllerServiceException, so the request fails with a controller error instead of
            // a raw runtime exception.
            dialogMap.put(NOTE_TYPE, new NoteTypeParser().parse(preferredNoteType));
        } catch (IllegalArgumentException e) {
            throw new ControllerServiceException(UNABLE_TO_PARSE, e);
        }
    }

    /**
     * Uppercases only the first character and lowercases the rest, so "TRANSLATION" gives
     * "Translation". The argument needs at least one character, or substring throws.
     */
    private String getFirstUpperCase(String type) {
        return type.substring(0, 1).toUpperCase() + type.substring(1).toLowerCase();
    }

    /**
     * The dialog is opened with the init data first, then updated with the response map, and its
     * state is created last.
     */
    private void openDialog(InitDialogData initDialogData, Map<String, Object> response) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        openDialog(dialog, initDialogData);
        updateDialog(dialog, response, initDialogData);

        createState(dialog);
    }

    @Override
    protected void checkParam(AbstractXliffControllerParameters parameter, Bilingment document)
            throws ControllerServiceException {
        LoadAddNoteDialogDataParameters param = (LoadAddNoteDialogDataParameters) parameter;

        if (param.getIndexOrdinal() == null) {
            throw new ControllerServiceException("indexOrdinal is null");
        }
        if (param.getInitDialogData() == null) {
            throw new ControllerServiceException("initDialogData is null", false);
        }

    }

    @Override
    protected ModelAndView extendedHandle(AbstractXliffControllerParameters parameter,
            XliffDocumentHolderExtended xliffContainer) throws ControllerServiceException {

        LoadAddNoteDialogDataParameters param = (LoadAddNoteDialogDataParameters) parameter;

        Integer indexOrdinal = param.getIndexOrdinal();
        // The request index is translated into a document ordinal, and a segment missing at that
        // ordinal ends the request with "Bad indexOrdinal".
        int documentOrdinal = getDocOrdinal(xliffContainer, indexOrdinal);

        BilingmentSegment bilingmentSegment = xliffContainer.getDocument().getBilingmentSegment(documentOrdinal);
        if (bilingmentSegment == null) {
            throw new ControllerServiceException("Bad indexOrdinal");
        }

        UserContext userContext = ContextHolder.getContext();
        String creator = userContext.getUsername();
        // The creation time is taken now, in milliseconds since the epoch, because the note does
        // not exist yet.
        long date = System.currentTimeMillis();

        List<String> listType = new ArrayList<String>();
        // Adds one entry per enum constant, in declaration order, each stored as its toString.
        for (XliffSegmentNoteType type : XliffSegmentNoteType.values()) {

            listType.add(type.toString());
        }

        Map<String, Object> dialogMap = new HashMap<String, Object>();
        String displayOrdinal = SegmentDisplay.toSegmentDisplayOrdinal(bilingmentSegment.getSubdocumentOrdinal());
        String source = bilingmentSegment.getSegment().getSource().getTextWithWhite();

        List<Object> finalList = new ArrayList<Object>();
        for (String type : listType) {
            Map<String, String> map = new HashMap<String, String>();
            // Each choice pairs the uppercase value sent back with a display label, so "REVIEW"
            // gives value "REVIEW" and display "Review".
            map.put(VALUE, type.toUpperCase());
            map.put(DISPLAY, getFirstUpperCase(type));
            finalList.add(map);
        }

        // This runs before the other puts, so an unparsable preferred type stops the handler
        // before the dialog is opened.
        addPreferredNoteType(dialogMap);

        dialogMap.put(CREATOR, creator);
        dialogMap.put(DATE, date);
        dialogMap.put(ALL_NOTE_TYPES, finalList);
        // A new note starts with no text, stored as an explicit null under the noteText key.
        dialogMap.put(NOTE_TEXT, null);
        dialogMap.put(DISPLAY_ORDINAL, displayOrdinal);
        dialogMap.put(SOURCE, source);

        openDialog(param.getInitDialogData(), dialogMap);

        // The dialog data has already been delivered by openDialog, so the model here stays empty.
        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }
}
