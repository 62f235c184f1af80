/*
 * Carries display state from the previously active per-document lookup and panel elements into the
 * ones for the newly active document, and flags the next elements for refresh. The toolbar, notes
 * and history elements only get the refresh flag. The term lookup copies its hits from the
 * previous one. The TM lookup either shows its own stored results again or copies the previous
 * element's shown results, fonts and search string.
 */
package org.brarimex.editor.xliff.mvc;

import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.elements.SingleNotesTable;
import org.brarimex.editor.wui.elements.SingleSegmentHistory;
import org.brarimex.editor.wui.elements.SingleTermLookup;
import org.brarimex.editor.wui.elements.SingleTmLookup;

public class SingleElementContentSwitch {

    public void prepareNextEditorToolbar(final SingleEditorToolbar nextEditorToolbar) {
        nextEditorToolbar.setRefreshNeeded();
    }

    public void prepareNextNotesTable(final SingleNotesTable nextNotesTable) {
        nextNotesTable.setRefreshNeeded();
    }

    public void prepareNextSegmentHistory(final SingleSegmentHistory nextSegmentHistory) {
        nextSegmentHistory.setRefreshNeeded();
    }

    /**
     * With no previous term lookup nothing is copied and the next element is not flagged for
     * refresh either; the hits and the terminology name map are always passed together.
     */
    public void prepareNextTermLookup(final SingleTermLookup previousTermLookup,
            final SingleTermLookup nextTermLookup) {
        if (previousTermLookup != null) {
            nextTermLookup.setSearchTermHits(previousTermLookup.getSearchTermHits(),
                    previousTermLookup.getSearchTerminologyNameMap());
            nextTermLookup.setRefreshNeeded();
        }
    }

    /**
     * Branches are tried in order. With automatic lookup on and stored segments present, the next
     * element shows its own stored results again with the last argument true. Otherwise, if a
     * previous element exists, its shown results are copied with false. For example, automatic
     * lookup on but no stored segments falls through to copying from the previous element. The
     * stored or shown concordance flag picks search results over segment results. The refresh flag
     * is set on every path, even when nothing is copied.
     */
    public void prepareNextTmLookup(final SingleTmLookup previousTmLookup,
            final SingleTmLookup nextTmLookup, final boolean isAutomaticLookup) {
        if (isAutomaticLookup && nextTmLookup.getStoredSegments() != null) {
            if (nextTmLookup.isStoredConcordanceSearch()) {
                nextTmLookup.showSearchSegments(nextTmLookup.getStoredSegments(), true);
            } else {
                nextTmLookup.showSegments(nextTmLookup.getStoredSegments(),
                        nextTmLookup.getShownXliffSegment(), true);
            }
        } else if (previousTmLookup != null) {
            if (previousTmLookup.isShownConcordanceSearch()) {
                nextTmLookup.showSearchSegments(previousTmLookup.getShownSegments(), false);
            } else {
                nextTmLookup.showSegments(previousTmLookup.getShownSegments(),
                        previousTmLookup.getShownXliffSegment(), false);
            }
            nextTmLookup.setShownFonts(previousTmLookup.getShownSourceFont(),
                    previousTmLookup.getShownTargetFont(), previousTmLookup.getShownMetadataFont());
            nextTmLookup.setSearchString(previousTmLookup.getSearchString());
        }
        nextTmLookup.setRefreshNeeded();
    }

}
