/*
 * Request parameters for loading the edit-note dialog: the inherited segment index, the dialog
 * init data and the id of the note to edit, each required non-null by the controller's checkParam.
 */
package org.brarimex.editor.xliff.mvc.notes;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.xliff.commons.mvc.AbstactXliffSegmentControllerParameters;

public class LoadEditNoteDialogDataParameters extends AbstactXliffSegmentControllerParameters {

    private InitDialogData _initDialogData;
    /**
     * The note id as a string, passed to the segment's note lookup; it may not be empty either.
     */
    private String _noteIndex;

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public String getNoteIndex() {
        return _noteIndex;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        this._initDialogData = initDialogData;
    }

    public void setNoteIndex(String noteIndex) {
        this._noteIndex = noteIndex;
    }

}
