/*
 * Carries the request values for editing a note: the new text, creator and type name, the dialog
 * to close and the id of the note to change. The segment's index ordinal comes from the
 * superclass. The type must be an XliffSegmentNoteType constant name.
 */
package org.brarimex.editor.xliff.mvc.notes;

import org.brarimex.editor.xliff.commons.mvc.AbstactXliffSegmentControllerParameters;

public class EditExistingNoteControllerParameters extends AbstactXliffSegmentControllerParameters {

    private String _annotates;
    private String _content;
    private String _creator;
    private String _dialogId;
    /**
     * Passed to XliffSegment.getSegmentNote as a string id, not parsed as a number.
     */
    private String _noteIndex;
    private String _noteType;

    public String getAnnotates() {
        return _annotates;
    }

    public String getContent() {
        return _content;
    }

    public String getCreator() {
        return _creator;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getNoteIndex() {
        return _noteIndex;
    }

    public String getNoteType() {
        return _noteType;
    }

    public void setAnnotates(String annotates) {
        _annotates = annotates;
    }

    public void setContent(String content) {
        _content = content;
    }

    public void setCreator(String creator) {
        _creator = creator;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setNoteIndex(String noteIndex) {
        _noteIndex = noteIndex;
    }

    public void setNoteType(String noteType) {
        _noteType = noteType;
    }

}
