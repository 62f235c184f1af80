/*
 * Clears the find/replace highlight from one segment. `operate` drops the segment's
 * "findReplaceRange" temporary attribute and marks the search as ended when an ending position is
 * supplied. It then rebuilds the segment's entry in the document's plain index from the segment's
 * current state. One shared instance, created lazily, is handed out by `getInstance`.
 */
package org.brarimex.editor.xliff.findreplace.impl;

import org.brarimex.editor.index.services.PlainIndex;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.filter.IndexContentCreator;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceException;
import org.brarimex.editor.xliff.services.findreplace.IteratableProcessorResult;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperator;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperatorParameter;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperatorResult;
import org.brarimex.editor.xliff.standalone.SegmentCursorPosition;

/**
 * Segment operator which clear the search result from the current segment.
 * Clear the search result from the current segment.
 */
public class ClearHighlightOperator implements SegmentOperator {
    private static ClearHighlightOperator instance = null;

    /**
     * Returns the shared instance, creating it on the first call. The operator has no fields, so
     * every call through it behaves the same.
     */
    public static ClearHighlightOperator getInstance() {
        if (instance == null) {
            instance = new ClearHighlightOperator();

        }
        return instance;
    }

    private ClearHighlightOperator() {
    }

    @Override
    public SegmentOperatorResult operate(DocumentSegmentHolder segmentHolder, SegmentCursorPosition startingPosition, IteratableProcessorConfig config, SegmentOperatorParameter parameter, SegmentCursorPosition endingPosition, IteratableProcessorResult result) throws FindReplaceException {
        segmentHolder.getSegment().setTempAttribute("findReplaceRange", null);

        // Any non-null ending position, wherever it points, ends the run. `result` is flagged and
        // the first flag of the returned result is true; with no ending position both stay unset
        // or false.
        boolean completed = endingPosition != null;

        if (completed) {
            result.setEndOfSearch(true);
        }

        // Re-indexes the segment after its attribute is changed, so the plain index entry is
        // rebuilt from the segment as it now stands.
        updateSegmentContent(config, segmentHolder);

        return new SegmentOperatorResult(completed, true, true);
    }

    private void updateSegmentContent(IteratableProcessorConfig config, DocumentSegmentHolder segmentHolder) {
        // The config's holder must be an `XliffDocumentHolderExtended`; any other holder type
        // makes this cast throw `ClassCastException`. The index entry is keyed by the segment's
        // document ordinal.
        XliffDocumentHolderExtended xliffHolder = ((XliffDocumentHolderExtended)config.getHolder());
        PlainIndex index = xliffHolder.getPlainIndex();
        SegmentContent segmentContent = IndexContentCreator.getInstance().createContent(segmentHolder.getSegment(), xliffHolder.getAutopropagator(), config.getHolder().getSegmentHistoryOption());
        index.update(segmentHolder.getDocumentOrdinal(), segmentContent);
    }
}
