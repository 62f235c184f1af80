/*
 * Stamps each visited segment with a "segmentDisplayOrdinal" temp attribute, computed by
 * SegmentDisplay from the subdocument ordinal, and reports per paragraph whether any segment was
 * stamped. The flag is cleared in paragraphStarted, set in segmentStarted and read in
 * paragraphFinished, so those calls must come in that order for each paragraph.
 */
package org.brarimex.editor.xliff.operator.processors;

import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.editor.xliff.commons.operator.XliffProcessorResult;
import org.brarimex.editor.xliff.utils.SegmentDisplay;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;

/**
 * A stateful processor which stamps every segment with an attribute
 * representing that segment's visual ordinal.
 *
 */
public class DisplayOrdinalProcessor extends AbstractBilingmentElementsProcessor {

    /**
     * True once the current paragraph has at least one stamped segment.
     */
    private boolean _paragraphUpdateNeeded;

    public DisplayOrdinalProcessor() {
        setParagraphUpdateNeeded(false);
    }

    @Override
    public boolean hiddenSegmentsSupported() {
        return false;
    }

    @Override
    public XliffProcessorResult paragraphFinished(XliffParagraph paragraph) {
        // Only the first argument varies: it is true when a segment in this paragraph was stamped
        // and false for a paragraph with no visited segments.
        return new XliffProcessorResult(isParagraphUpdateNeeded(), false);
    }

    @Override
    public void paragraphStarted(XliffParagraph paragraph, int ordinalOfSubdocument) {
        setParagraphUpdateNeeded(false);
    }

    /**
     * Overrides the three-argument hook because the stamp is derived from the subdocument ordinal,
     * not the document ordinal.
     */
    @Override
    public void segmentStarted(XliffSegment segment, int documentOrdinal, int subdocumentOrdinal) {
        segment.setTempAttribute("segmentDisplayOrdinal",
                SegmentDisplay.toSegmentDisplayOrdinal(subdocumentOrdinal));
        setParagraphUpdateNeeded(true);
    }

    private boolean isParagraphUpdateNeeded() {
        return _paragraphUpdateNeeded;
    }

    private void setParagraphUpdateNeeded(boolean paragraphUpdateNeeded) {
        _paragraphUpdateNeeded = paragraphUpdateNeeded;
    }
}
