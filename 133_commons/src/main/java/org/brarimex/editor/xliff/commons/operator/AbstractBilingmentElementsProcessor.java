/*
 * Base class for callbacks driven by BilingmentElementsIterator, which calls the document,
 * subdocument, paragraph and segment hooks in nesting order. Every hook except
 * hiddenSegmentsSupported has a default, so subclasses override only what they need.
 */
package org.brarimex.editor.xliff.commons.operator;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public abstract class AbstractBilingmentElementsProcessor {
    /**
     * Shared result meaning no paragraph update and no document change, returned by
     * paragraphFinished unless it is overridden.
     */
    private XliffProcessorResult _defaultResult = new XliffProcessorResult(false, false);

    protected AbstractBilingmentElementsProcessor() {
    }

    public void documentFinished(Bilingment document) {

    }

    public void documentStarted(Bilingment document) {
    }

    public abstract boolean hiddenSegmentsSupported();

    public XliffProcessorResult paragraphFinished(XliffParagraph paragraph) {
        return getDefaultResult();
    }

    public void paragraphStarted(XliffParagraph paragraph, int ordinalOfSubdocument) {
    }

    /**
     * The default forwards to the two-argument form and drops the subdocument ordinal, so
     * subclasses may override either form.
     */
    public void segmentStarted(XliffSegment segment, int documentOrdinal, int subdocumentOrdinal) {
        segmentStarted(segment, documentOrdinal);
    }

    public void subdocumentFinished(Bilingment document) {

    }

    public void subdocumentStarted(Bilingment subdocument) {
    }

    private XliffProcessorResult getDefaultResult() {
        return _defaultResult;
    }

    protected void segmentStarted(XliffSegment segment, int documentOrdinal) {
    }
}
