/*
 * Asks XliffSegmentWrapper to refresh each visited segment's "noteDates" temp attribute and
 * reports per paragraph whether any refresh changed a segment. The change flag is cleared in
 * paragraphStarted and read in paragraphFinished.
 */
package org.brarimex.editor.xliff.operator.processors;

import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.editor.xliff.commons.operator.XliffProcessorResult;
import org.brarimex.editor.xliff.standalone.XliffSegmentWrapper;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class NotesProcessor extends AbstractBilingmentElementsProcessor {

    /**
     * No constructor sets this, so it starts at Java's default of false until the first
     * paragraphStarted.
     */
    private boolean _paragraphUpdateNeeded;

    @Override
    public boolean hiddenSegmentsSupported() {
        return false;
    }

    @Override
    public XliffProcessorResult paragraphFinished(XliffParagraph paragraph) {
        return new XliffProcessorResult(isParagraphUpdateNeeded(), false);
    }

    @Override
    public void paragraphStarted(XliffParagraph paragraph, int ordinalOfSubdocument) {
        setParagraphUpdateNeeded(false);
    }

    private boolean isParagraphUpdateNeeded() {
        return _paragraphUpdateNeeded;
    }

    private void setParagraphUpdateNeeded(boolean paragraphUpdateNeeded) {
        _paragraphUpdateNeeded = paragraphUpdateNeeded;
    }

    @Override
    protected void segmentStarted(XliffSegment segment, int documentOrdinal) {
        // A new wrapper is created per segment; it holds no state between calls.
        XliffSegmentWrapper xliffSegmentWrapper = new XliffSegmentWrapper(segment);
        boolean segmentChanged = xliffSegmentWrapper.updateNoteDatesTempAttr("noteDates");
        // ORs with the earlier value, so one changed segment keeps the paragraph flagged even if
        // later segments report no change. For example, results true then false give true.
        setParagraphUpdateNeeded(isParagraphUpdateNeeded() || segmentChanged);
    }
}
