/*
 * Holds the display state of a notes table and turns it into a state map for the client. Setters
 * record the note count, the table index ordinal, an updated note, the fonts and a refresh flag.
 * createState reads these values into the map. postProcessReading then resets the one-shot values:
 * the refresh flag, the updated note and the font modified mark. The expected order is setters
 * first, then createState, then postProcessReading.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.preferences.services.font.FontDescriptor;
import org.brarimex.editor.wui.commons.elements.FontHolder;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.commons.services.impl.SimpleCacheableElement;
import org.brarimex.editor.wui.elements.SingleNotesTable;
import org.brarimex.editor.wui.elements.UWuiSingleElementGroup;
import org.brarimex.foundation3.xliff.model.XliffSegmentNote;

public class SingleNotesTableImpl extends SimpleCacheableElement implements SingleNotesTable {

    protected static final String INDEX_ORDINAL = "indexOrdinal";

    protected static final String NOTE_COUNT = "noteCount";

    protected static final String SNID = "snid";

    protected static final String STATE_REFRESH = "refreshNotesTable";

    protected static final String VIEW_FONT_DEFINITION = "fontDefinition";

    protected static final String VIEW_SEGMENTS = "segments";

    /**
     * The group counts as valid while a refresh is pending, so the font definition goes out with
     * every refresh as well as after a font change.
     */
    private final UWuiSingleElementGroup<FontHolder> _fontHolder = createUWuiFontHolder();

    private String _id;

    private int _indexOrdinal;

    private int _noteCount;

    private boolean _refreshNeeded;

    private XliffSegmentNote _updatedNote;

    private int _updatedNotesTableIndexOrdinal;

    public SingleNotesTableImpl(String id) {
        // The three column names match the argument order of setFonts: source, target, then
        // metadata.
        getFontHolder().setValue(new FontHolder(new String[] { "source", "target", "otherColumns" }));
        setId(id);
    }

    @Override
    public void clearElement() {
        // With a count of 0 and the refresh flag set, the next state carries noteCount 0 and
        // refreshNotesTable true, unless an updated note is pending.
        setNoteCount(0);
        setRefreshNeeded();
    }

    @Override
    public String getElementName() {
        return null;
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public int getNoteCount() {
        return _noteCount;
    }

    @Override
    public int getNotestTableIndexOrdinal() {
        return getIndexOrdinal();
    }

    @Override
    public XliffSegmentNote getUpdatedNote() {
        return _updatedNote;
    }

    @Override
    public boolean isRefreshNeeded() {
        return isRefreshNeededInternal();
    }

    @Override
    public void setFonts(FontDescriptor sourceFont, FontDescriptor targetFont, FontDescriptor metadataFont) {
        // The holder is marked modified only when updateFonts reports a change, so unchanged fonts
        // are not resent unless a refresh is pending.
        if (getFontHolderValue().updateFonts(new FontDescriptor[] { sourceFont, targetFont, metadataFont })) {
            getFontHolder().setModified(true);
        }
    }

    @Override
    public void setNoteCount(int noteCount) {
        if (noteCount != getNoteCount()) {
            _noteCount = noteCount;
        }
    }

    @Override
    public void setNotesTableIndexOrdinal(int indexOrdinal) {
        if (indexOrdinal != getIndexOrdinal()) {
            setIndexOrdinal(indexOrdinal);
        }
    }

    @Override
    public void setRefreshNeeded() {
        setRefreshNeededInternal(true);
    }

    @Override
    public void setUpdatedNote(XliffSegmentNote segmentNote, int notesTableIndexOrdinal) {
        // The note stays until postProcessReading runs, and createState only sends it while the
        // refresh flag is set.
        _updatedNote = segmentNote;
        setUpdatedNotesTableIndexOrdinal(notesTableIndexOrdinal);
    }

    private UWuiSingleElementGroup<FontHolder> createUWuiFontHolder() {
        return new UWuiSingleElementGroup<FontHolder>() {

            @Override
            public boolean isValidState() {
                // A pending refresh on the enclosing table makes this group valid even when the
                // base check fails.
                return super.isValidState() || SingleNotesTableImpl.this.isRefreshNeeded();
            }
        };
    }

    private UWuiSingleElementGroup<FontHolder> getFontHolder() {
        return _fontHolder;
    }

    private FontHolder getFontHolderValue() {
        return getFontHolder().getValue();
    }

    private int getIndexOrdinal() {
        return _indexOrdinal;
    }

    private int getUpdatedNotesTableIndexOrdinal() {
        return _updatedNotesTableIndexOrdinal;
    }

    private boolean isRefreshNeededInternal() {
        return _refreshNeeded;
    }

    private void setId(String id) {
        _id = id;
    }

    private void setIndexOrdinal(int indexOrdinal) {
        _indexOrdinal = indexOrdinal;
    }

    private void setRefreshNeededInternal(boolean refreshNeeded) {
        _refreshNeeded = refreshNeeded;
    }

    private void setUpdatedNoteInternal(XliffSegmentNote segmentNote, int notesTableIndexOrdinal) {
        _updatedNote = segmentNote;
        _updatedNotesTableIndexOrdinal = notesTableIndexOrdinal;
    }

    private void setUpdatedNotesTableIndexOrdinal(int updatedNotesTableIndexOrdinal) {
        _updatedNotesTableIndexOrdinal = updatedNotesTableIndexOrdinal;
    }

    /**
     * Only a count of -1 or lower hides the count section, so a count of 0 is still sent.
     */
    private boolean shouldDisplayNotes(int noteCount) {
        return noteCount > -1;
    }

    @Override
    protected WuiStateImpl createState() {
        Map<String, Object> stateMap = new HashMap<String, Object>();

        int noteCount = getNoteCount();
        // This branch excludes the count keys. With refresh set and a note updated at ordinal 3,
        // the map holds only updatedNote with indexOrdinal 3 and the note fields, plus fonts if
        // valid, but no noteCount.
        if (isRefreshNeededInternal() && getUpdatedNote() != null) {
            Map<String, Object> updatedNoteMap = new HashMap<String, Object>();
            updatedNoteMap.put(INDEX_ORDINAL, getUpdatedNotesTableIndexOrdinal());
            updatedNoteMap.put("noteId", getUpdatedNote().getId());
            updatedNoteMap.put("noteCreatorId", getUpdatedNote().getFrom());
            updatedNoteMap.put("noteDate", DateUtils.convertDateToTimestamp(getUpdatedNote().getTimestamp()));
            updatedNoteMap.put("noteType", getUpdatedNote().getSegmentNoteType().toString());
            updatedNoteMap.put("noteDetails", getUpdatedNote().getNote());
            stateMap.put("updatedNote", updatedNoteMap);
        }
        else if (shouldDisplayNotes(noteCount)) {
            int indexOrdinal = getIndexOrdinal();
            // A negative ordinal is left out of the map rather than sent.
            if (indexOrdinal > -1) {
                stateMap.put(INDEX_ORDINAL, indexOrdinal);
            }

            stateMap.put(STATE_REFRESH, isRefreshNeededInternal());
            stateMap.put(NOTE_COUNT, getNoteCount());
        }
        // Fonts are added whichever branch ran above.
        if (getFontHolder().isValidState()) {
            stateMap.put(VIEW_FONT_DEFINITION, getFontHolderValue().getState());
        }

        return new WuiStateImpl(getElementName(), stateMap);
    }

    @Override
    protected boolean postProcessReading() {
        // Runs after the state has been read and always reports success, so each refresh and
        // updated note is sent at most once.
        if (isRefreshNeededInternal()) {
            setRefreshNeededInternal(false);
        }
        if (getUpdatedNote() != null) {
            // The ordinal goes back to -1 together with the cleared note.
            setUpdatedNoteInternal(null, -1);
        }
        if (getFontHolder().isValidState()) {
            // Clearing the modified mark keeps the same fonts from being sent again.
            getFontHolder().setModified(false);
        }
        return true;
    }
}
