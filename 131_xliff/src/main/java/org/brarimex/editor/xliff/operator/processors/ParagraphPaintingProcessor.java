/*
 * Alternates a "paragraphPainting" temp attribute between "1" and "0" on the segments of
 * successive paragraphs, so neighbouring paragraphs differ. Only paragraphs whose segment iterator
 * has an element advance the counter, so paragraphs without segments do not break the alternation.
 * The counter persists across subdocuments.
 */
package org.brarimex.editor.xliff.operator.processors;

import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.editor.xliff.commons.operator.XliffProcessorResult;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;

/**
 * A stateful processor which paints rows in a layout with subsequent
 * colors of two values.
 *
 */
public class ParagraphPaintingProcessor extends AbstractBilingmentElementsProcessor {

    /**
     * Counts only paragraphs that have segments; its parity is the painted value.
     */
    private int _paragraphCounter;

    private boolean _paragraphUpdateNeeded;

    public ParagraphPaintingProcessor() {
        _paragraphCounter = 0;
        setParagraphUpdateNeeded(false);
    }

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
        // Skipping empty paragraphs keeps colours alternating among the paragraphs that show
        // segments. For example, paragraphs A, empty, B get "1", nothing, "0".
        if (paragraph.getSegmentsIterator().hasNext()) {
            _paragraphCounter++;
        }
        setParagraphUpdateNeeded(false);
    }

    private String calculateParagraphPaintingAttribute() {
        // Parity of the counter: a counter of 1 gives "1" and a counter of 2 gives "0".
        return String.valueOf((_paragraphCounter % 2));
    }

    private boolean isParagraphUpdateNeeded() {
        return _paragraphUpdateNeeded;
    }

    private void setParagraphUpdateNeeded(boolean paragraphUpdateNeeded) {
        _paragraphUpdateNeeded = paragraphUpdateNeeded;
    }

    @Override
    protected void segmentStarted(XliffSegment segment, int documentOrdinal) {
        segment.setTempAttribute("paragraphPainting", calculateParagraphPaintingAttribute());
        // Any stamped segment marks the paragraph as changed for paragraphFinished.
        setParagraphUpdateNeeded(true);
    }
}
