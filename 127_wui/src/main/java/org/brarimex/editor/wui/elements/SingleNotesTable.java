/*
 * Declares a notes table sub-element that tracks a note count, its table index ordinal, fonts, the
 * last updated note and a refresh-needed flag.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.preferences.services.font.FontDescriptor;
import org.brarimex.editor.wui.services.WuiSubElement;
import org.brarimex.foundation3.xliff.model.XliffSegmentNote;

public interface SingleNotesTable extends WuiSubElement {

    /**
     * A negative constant usable as a note count for hidden notes, so it never equals a real count
     * of notes.
     */
    int HIDDEN_NOTES_COUNT = -1;

    void clearElement();

    int getNoteCount();

    int getNotestTableIndexOrdinal();

    XliffSegmentNote getUpdatedNote();

    boolean isRefreshNeeded();

    void setFonts(FontDescriptor sourceFont, FontDescriptor targetFont,
        FontDescriptor metadataFont);

    void setNoteCount(int noteCount);

    void setNotesTableIndexOrdinal(int notesTableIndexOrdinal);

    void setRefreshNeeded();

    /**
     * Takes the changed note together with its index, while getUpdatedNote returns only the note.
     */
    void setUpdatedNote(XliffSegmentNote xliffSegmentNote, int noteIndex);

}
