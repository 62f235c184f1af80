/*
 * Walks a Bilingment document and its subdocuments paragraph by paragraph and segment by segment.
 * It sends each step to a set of processors and collects whether any of them changed the document.
 * iterate drives three phases guarded by the process monitor. processDocuments locks the document,
 * switches it to include hidden segments for the whole walk, and then restores the previous mode
 * and unlocks. Processors that do not support hidden segments, in a document that does not use
 * them, skip paragraphs with no visible segment and see only visible segments, numbered by
 * separate counters.
 */
package org.brarimex.editor.xliff.commons.operator;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.BooleanHolder;
import org.brarimex.editor.commons.utils.IntHolder;
import org.brarimex.editor.xliff.standalone.XliffFileException;
import org.brarimex.foundation3.xliff.model.XliffMissingElementException;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;

/**
 * Helper class which runs segment processing for given bilingment document. This
 * class is responsible also for managing segments hidden/visibility.
 *
 */
public class BilingmentElementsIterator {
    /**
     * User-facing message used when reading segments fails with an unexpected runtime error.
     */
    private static final String XLIFF_FILE_CORRUPTED_VIEWABLE =
            Messages.getString("BilingmentElementsIterator.0"); //$NON-NLS-1$

    public boolean iterate(Bilingment document, ProcessMonitor monitor,
            AbstractBilingmentElementsProcessor... processors) {
        // Null processors are dropped up front, so the callback loops below call every remaining
        // processor without checks.
        processors = Arrays.stream(processors).filter(p -> Objects.nonNull(p))
                .toArray(AbstractBilingmentElementsProcessor[]::new);

        boolean documentChanged = false;
        ProcessMonitor monitorToUse = monitor;

        // A missing monitor is replaced with a dummy, so the abort checks and unit reporting need
        // no null handling.
        if (monitorToUse == null) {
            monitorToUse = new DummyProcessMonitor();
        }

        // Each phase rechecks the monitor; if it reports an abort after processing,
        // documentFinished is skipped but the change flag gathered so far is still returned.
        if (monitorToUse.isNotAborted()) {
            iterateProcessors(processors, p -> p.documentStarted(document));
        }

        if (monitorToUse.isNotAborted()) {
            documentChanged = processDocuments(document, processors, monitorToUse);
        }

        if (monitorToUse.isNotAborted()) {
            iterateProcessors(processors, p -> p.documentFinished(document));
        }

        return documentChanged;
    }

    private boolean canProcessParagraph(AbstractBilingmentElementsProcessor processor, Bilingment document,
            boolean documentUseHiddenSegments, XliffParagraph paragraph) {

        // A processor may see hidden content if the document already uses hidden segments or the
        // processor supports them; otherwise the paragraph counts only if it has a visible
        // segment.
        boolean canProcessHiddenParagraph = documentUseHiddenSegments || processor.hiddenSegmentsSupported();

        // force check if paragraph contains any visible segment in case
        // current processor does not support hidden content
        if (!canProcessHiddenParagraph) {
            try {
                // Temporarily puts the document back in its own mode, here false, so
                // getSegmentCount counts only visible segments; a paragraph whose segments are all
                // hidden counts 0 and is skipped.
                document.lockDocument();
                document.setUseHiddenSegments(documentUseHiddenSegments);

                canProcessHiddenParagraph = paragraph.getSegmentCount() > 0;
            } finally {
                // Sets the mode to true rather than its earlier value, so the later segment walk
                // still includes hidden segments, and releases the lock taken above.
                resetDocumentHiddenSegmentsUsage(document, true);
            }
        }
        return canProcessHiddenParagraph;
    }

    private boolean iterateParagraphs(Bilingment document, boolean documentUseHiddenSegments,
            BooleanHolder documentChanged, AbstractBilingmentElementsProcessor[] processors,
            IntHolder globalSegmentCounter, IntHolder localSegmentCounter, IntHolder globalVisibleSegmentCounter,
            IntHolder localVisibleSegmentCounter, ProcessMonitor monitor, int subdocumentOrdinal) {

        // The sub-monitor gets one unit per paragraph; doneUnits returning true stops the loop,
        // and that value goes back to processDocuments as cancellation.
        int paragraphCount = document.getParagraphCount();
        monitor.setRemainingUnits(paragraphCount);
        boolean breakLoop = false;
        for (int i = 0; i < paragraphCount; i++) {
            XliffParagraph paragraph = document.getParagraph(i);

            iterateProcessors(processors, p -> {
                if (canProcessParagraph(p, document, documentUseHiddenSegments, paragraph)) {
                    p.paragraphStarted(paragraph, subdocumentOrdinal);
                }
            });

            iterateSegments(documentUseHiddenSegments, paragraph, processors, globalSegmentCounter, localSegmentCounter,
                    globalVisibleSegmentCounter, localVisibleSegmentCounter);

            // Paragraph end runs after all its segments, and update is called once even when
            // several processors request it.
            boolean neededParagraphUpdate = processParagraphEnd(document, documentUseHiddenSegments, paragraph,
                    processors, documentChanged);
            if (neededParagraphUpdate) {
                paragraph.update();
            }

            breakLoop = monitor.doneUnits(1);
            if (breakLoop) {
                break;
            }
        }
        return breakLoop;
    }

    private void iterateProcessors(AbstractBilingmentElementsProcessor[] processors,
            Consumer<AbstractBilingmentElementsProcessor> function) {
        for (AbstractBilingmentElementsProcessor p : processors) {
            function.accept(p);
        }
    }

    private void iterateSegments(boolean documentUseHiddenSegments, XliffParagraph paragraph,
            AbstractBilingmentElementsProcessor[] processors, IntHolder globalSegmentCounter,
            IntHolder localSegmentCounter, IntHolder globalVisibleSegmentCounter,
            IntHolder localVisibleSegmentCounter) {
        try {
            XliffParagraph.XliffSegmentIterator segIt = paragraph.getSegmentsIterator();
            while (segIt.hasNext()) {
                XliffSegment segment = segIt.next();

                // Counters advance only after the processors are called, so ordinals are
                // zero-based. With A visible, B hidden and C visible, a hidden-aware processor
                // gets 0, 1, 2, while another gets A as 0, C as 1 and never sees B.
                iterateProcessors(processors, p -> {
                    if (documentUseHiddenSegments || p.hiddenSegmentsSupported()) {
                        p.segmentStarted(segment, globalSegmentCounter.getValue(), localSegmentCounter.getValue());
                    } else if (!segment.isHidden()) {
                        p.segmentStarted(segment, globalVisibleSegmentCounter.getValue(),
                                localVisibleSegmentCounter.getValue());
                    }
                });
                // The all-segment counters always advance and the visible ones only for non-hidden
                // segments, keeping both numberings consistent across paragraphs.
                globalSegmentCounter.increment();
                localSegmentCounter.increment();
                if (!segment.isHidden()) {
                    globalVisibleSegmentCounter.increment();
                    localVisibleSegmentCounter.increment();
                }
            }
        } catch (XliffMissingElementException e) {
            throw new XliffFileException(e.getLocalizedMessage(), e);
        } catch (final RuntimeException e) {
            throw new XliffFileException(XLIFF_FILE_CORRUPTED_VIEWABLE, e);
        }
    }

    /**
     * Global counters span all subdocuments while local ones restart for each, so segmentStarted
     * receives both a whole-document ordinal and a subdocument ordinal.
     */
    private boolean processDocuments(Bilingment document, AbstractBilingmentElementsProcessor[] processors,
            ProcessMonitor monitor) {
        boolean cancelled = false;
        BooleanHolder documentChanged = new BooleanHolder(false);

        // The original mode is captured before switching to true, because processors without
        // hidden support are filtered against it and the finally block restores it.
        boolean documentUseHiddenSegments = document.useHiddenSegments();
        try {
            document.lockDocument();
            document.setUseHiddenSegments(true);

            IntHolder globalSegmentCounter = new IntHolder(0);
            IntHolder globalVisibleSegmentCounter = new IntHolder(0);
            final List<Bilingment> documents = document.getDocuments();
            // One linear sub-monitor per subdocument, taken in the same order as the loop.
            Iterator<ProcessMonitor> monitorIterator = monitor.createLinearSubMonitorsIterator(documents.size());
            for (Bilingment d : documents) {
                iterateProcessors(processors, p -> p.subdocumentStarted(d));
                ProcessMonitor submonitor = monitorIterator.next();
                IntHolder localSegmentCounter = new IntHolder(0);
                IntHolder localVisibleSegmentCounter = new IntHolder(0);
                cancelled = iterateParagraphs(d, documentUseHiddenSegments, documentChanged, processors,
                        globalSegmentCounter, localSegmentCounter, globalVisibleSegmentCounter,
                        localVisibleSegmentCounter, submonitor, document.getOrdinalOfSubdocument(d));
                // subdocumentFinished still runs for the cancelled subdocument before the loop
                // stops.
                iterateProcessors(processors, p -> p.subdocumentFinished(d));
                if (cancelled) {
                    break;
                }
            }
        } finally {
            resetDocumentHiddenSegmentsUsage(document, documentUseHiddenSegments);
        }
        return documentChanged.getValue();
    }

    /**
     * Only processors eligible for this paragraph are asked, and their results are ORed, so one
     * request is enough; documentChanged never goes back to false.
     */
    private boolean processParagraphEnd(Bilingment document, boolean documentUseHiddenSegments,
            XliffParagraph paragraph, AbstractBilingmentElementsProcessor[] processors,
            BooleanHolder documentChanged) {
        boolean neededParagraphUpdate = false;
        for (AbstractBilingmentElementsProcessor processor : processors) {
            if (canProcessParagraph(processor, document, documentUseHiddenSegments, paragraph)) {
                XliffProcessorResult xliffProcessorResult = processor.paragraphFinished(paragraph);

                boolean currentProcessorRequestsUpdate = xliffProcessorResult.isNeededParagraphUpdate();
                boolean currentActionChangedDocument = xliffProcessorResult.isDocumentChanged();

                documentChanged.applyOr(currentActionChangedDocument);
                neededParagraphUpdate = neededParagraphUpdate || currentProcessorRequestsUpdate;
            }
        }
        return neededParagraphUpdate;
    }

    /**
     * Unlocking sits in finally, so the lock is released even if setting the mode throws.
     */
    private void resetDocumentHiddenSegmentsUsage(Bilingment document, boolean documentUseHiddenSegments) {
        try {
            document.setUseHiddenSegments(documentUseHiddenSegments);
        } finally {
            document.unlockDocument();
        }
    }
}
