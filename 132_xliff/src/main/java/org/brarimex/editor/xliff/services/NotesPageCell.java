/*
 * Holds a notes count and the previous and next page numbers that have notes, all as Integer
 * wrappers that setters can change or set to null.
 */
package org.brarimex.editor.xliff.services;

public class NotesPageCell {

    private Integer _nextPageWithNotes;
    private Integer _notesCount;
    private Integer _previousPageWithNotes;

    /**
     * The two page neighbours start at -1, but the notes count is left null, so getNotesCount can
     * return null.
     */
    public NotesPageCell() {
        _previousPageWithNotes = -1;
        _nextPageWithNotes = -1;
    }

    public Integer getNextPageWithNotes() {
        return _nextPageWithNotes;
    }

    public Integer getNotesCount() {
        return _notesCount;
    }

    public Integer getPreviousPageWithNotes() {
        return _previousPageWithNotes;
    }

    public void setNextPageWithNotes(Integer nextPageWithNotes) {
        _nextPageWithNotes = nextPageWithNotes;
    }

    public void setNotesCount(Integer notesCount) {
        _notesCount = notesCount;
    }

    public void setPreviousPageWithNotes(Integer previousPageWithNotes) {
        _previousPageWithNotes = previousPageWithNotes;
    }
}
