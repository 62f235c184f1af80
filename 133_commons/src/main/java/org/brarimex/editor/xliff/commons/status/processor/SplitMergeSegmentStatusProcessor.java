package org.brarimex.editor.xliff.commons.status.processor;

import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.editor.xliff.commons.operator.XliffProcessorResult;
import org.brarimex.editor.xliff.standalone.XliffSegmentWrapper;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;

/**
 * Represents the 'processor' of paragraphs. The task of this processor is to
 * update the 'splitMergeStatus' temp attribute of segments and to report
 * whether the paragraph has to be updated.
 */
public class SplitMergeSegmentStatusProcessor extends AbstractBilingmentElementsProcessor {

    /**
     * 'true' if the current 'paragraph' should be updated.
     */
    private boolean _paragraphUpdateNeeded;

    /**
     * {@inheritDoc} <br>
     * No hidden segments.
     */
    @Override
    public boolean hiddenSegmentsSupported() {
        // Segments marked hidden are not passed to this processor.
        return false;
    }

    /**
     * {@inheritDoc} <br>
     * Paragraph update is decided in {@link #segmentStarted}.
     *
     * @see SplitMergeSegmentStatusProcessor#_paragraphUpdateNeeded
     */
    @Override
    public XliffProcessorResult paragraphFinished(XliffParagraph paragraph) {
        // The first flag requests a paragraph update when a segment's split/merge attribute
        // changed. The second flag is always false.
        return new XliffProcessorResult(isParagraphUpdateNeeded(), false);
    }

    /**
     * {@inheritDoc} <br>
     * Paragraph update is turned off by unsetting it.
     *
     * @see SplitMergeSegmentStatusProcessor#_paragraphUpdateNeeded
     */
    @Override
    public void paragraphStarted(XliffParagraph paragraph, int ordinalOfSubdocument) {
        // Resets the flag at every paragraph boundary so a value from the previous paragraph
        // cannot cause an update of this one.
        setParagraphUpdateNeeded(false);
    }

    private boolean isParagraphUpdateNeeded() {
        return _paragraphUpdateNeeded;
    }

    private void setParagraphUpdateNeeded(boolean updateParagraph) {
        _paragraphUpdateNeeded = updateParagraph;
    }

    /**
     * Called for each segment between paragraphStarted and paragraphFinished. The stored flag is
     * what paragraphFinished reports.
     */
    @Override
    protected void segmentStarted(XliffSegment segment, final int documentOrdinal) {
        // the wrapper reports whether the paragraph needs to be updated
        final boolean updateParagraph = new XliffSegmentWrapper(segment).updateSplitMergeTempAttribute();
        // Combines this segment's result with those of earlier segments.
        setParagraphUpdateNeeded(isParagraphUpdateNeeded() || updateParagraph);
    }
}
