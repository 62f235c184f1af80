/*
 * Carries the request values for adding a note: the note text, the creator, the dialog to close
 * and the note-type string parsed by the controller's parser. The segment's index ordinal comes
 * from the superclass.
 */
package org.brarimex.editor.xliff.mvc.notes;

import org.brarimex.editor.xliff.commons.mvc.AbstactXliffSegmentControllerParameters;

public class AddNewNoteControllerParameters extends AbstactXliffSegmentControllerParameters {

    private String _content;
    private String _creator;
    private String _dialogId;
    private String _noteType;

    public String getContent() {
        return _content;
    }

    public String getCreator() {
        return _creator;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getNoteType() {
        return _noteType;
    }

    /**
     * checkParam calls this to replace the raw text with the version stripped of non-valid XML
     * characters.
     */
    public void setContent(String content) {
        _content = content;
    }

    public void setCreator(String creator) {
        _creator = creator;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setNoteType(String noteType) {
        _noteType = noteType;
    }

}
