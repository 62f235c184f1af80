/*
 * A mutable pair of a segment index ordinal, an int that defaults to 0, and a string note id, read
 * and written through plain accessors.
 */
package org.brarimex.editor.xliff.mvc.notes;

public class Note {

    private int _indexOrdinal;

    private String _noteIndex;

    public int getIndexOrdinal() {
        return _indexOrdinal;
    }

    public String getNoteIndex() {
        return _noteIndex;
    }

    public void setIndexOrdinal(int indexOrdinal) {
        this._indexOrdinal = indexOrdinal;
    }

    public void setNoteIndex(String noteIndex) {
        this._noteIndex = noteIndex;
    }
}
