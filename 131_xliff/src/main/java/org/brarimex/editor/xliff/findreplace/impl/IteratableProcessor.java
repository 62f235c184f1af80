/*
 * Walks the segments listed in an index result one at a time, downward or upward from a starting
 * index ordinal, and passes each one to a SegmentOperator. The walk stops when the operator
 * reports completion, when the segments run out, or when the progress monitor asks to cancel.
 * Subclasses supply the iterator through loadIterator and the result reset through clearResult.
 * Only the first visited segment uses the caller's cursor position; later segments start at the
 * beginning of their scope going down and at the end going up. A reported paragraph change updates
 * the paragraph and records a segment command. When the next search position comes back to the
 * original start, the search is marked as ended.
 */
package org.brarimex.editor.xliff.findreplace.impl;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.xliff.command.impl.UCommandSegment;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig.Direction;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.editor.xliff.services.findreplace.IteratableProcessorException;
import org.brarimex.editor.xliff.services.findreplace.IteratableProcessorResult;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperator;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperatorParameter;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperatorResult;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.editor.xliff.standalone.SegmentCursorPosition;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no search state of its own; iterate reads the iterator from loadIterator on every call and
 * resets the result through clearResult.
 */
public abstract class IteratableProcessor {

    /**
     * Cursor over the index result's segments array: _indexOrdinal is a position in that array,
     * and the entry at that position is a document segment ordinal. The first next() after
     * construction or reInitializeIterator returns the entry at the current ordinal without
     * moving; each later call steps one entry in the configured direction.
     */
    public static class IndexSegmentIterator {

        private Direction   _direction;
        private Bilingment  _document;
        private String      _filename;
        private int         _indexOrdinal;

        private IndexResult _indexResult;

        /**
         * False until the entry at the current ordinal has been returned once, so the starting
         * segment is visited before any step is taken.
         */
        private boolean     _initialUsed;

        public IndexSegmentIterator(final XliffDocumentHolder xliffHolder,
                final IndexResult indexResult, final int indexOrdinal,
                final Direction direction) {
            super();
            setDocument(xliffHolder.getDocument());
            setFilename(xliffHolder.getFilename());
            setIndexResult(indexResult);
            setIndexOrdinal(indexOrdinal);
            setDirection(direction);
            setInitialUsed(false);
        }

        /**
         * Counts from the current ordinal to the end of the array, whatever the direction; for a
         * segmentCount of 10 at ordinal 3 this gives 7.
         */
        public int getRemainingSegmentCount() {
            return getIndexResult().segmentCount - _indexOrdinal;
        }

        /**
         * True while the starting entry is still unused, or while one step in the direction stays
         * inside 0..segmentCount-1. Example: segmentCount 5 at ordinal 4, going down, initial
         * used: 4 + 1 < 5 is false, so iteration stops.
         */
        public boolean hasNext() {
            if (getDirection() == Direction.DOWN) {
                return (getIndexOrdinal() + 1 < getIndexResult().segmentCount)
                        || !_initialUsed;
            }

            // Going up, the next step must not drop below ordinal 0.
            return (getIndexOrdinal() - 1 >= 0) || !isInitialUsed();
        }

        public DocumentSegmentHolder next() {
            // The first call takes the starting ordinal as it is; only later calls move it.
            if (!isInitialUsed()) {
                setInitialUsed(true);
            } else if (getDirection() == Direction.DOWN) {
                _indexOrdinal++;
            } else {
                _indexOrdinal--;
            }

            int docOrdinal = -1;

            // An ordinal outside the segments array, such as a starting ordinal past its end, is
            // logged and turned into an IteratableProcessorException.
            try {
                docOrdinal = getIndexResult().segments[getIndexOrdinal()];
            } catch (final ArrayIndexOutOfBoundsException e) {
                LOG.error(e.getMessage(), e);

                throw new IteratableProcessorException(
                        "Bad index ordinal: " + getIndexOrdinal(), false);
            }

            // Resolves the document ordinal to its segment and packs the segment with both
            // ordinals and the file name.
            final XliffSegment segment = getDocument().getSegment(docOrdinal);
            return new DocumentSegmentHolder(segment, docOrdinal,
                    getIndexOrdinal(), getFilename());
        }

        /**
         * Makes the next call to next() return the segment at the current ordinal again instead of
         * stepping away from it; the ordinal itself is kept.
         */
        public void reInitializeIterator() {
            _initialUsed = false;
        }

        private IndexResult getIndexResult() {
            return _indexResult;
        }

        private void setIndexResult(final IndexResult indexResult) {
            _indexResult = indexResult;
        }

        private Direction getDirection() {
            return _direction;
        }

        private void setDirection(final Direction direction) {
            _direction = direction;
        }

        private Bilingment getDocument() {
            return _document;
        }

        private void setDocument(final Bilingment document) {
            _document = document;
        }

        private int getIndexOrdinal() {
            return _indexOrdinal;
        }

        private void setIndexOrdinal(final int indexOrdinal) {
            _indexOrdinal = indexOrdinal;
        }

        private boolean isInitialUsed() {
            return _initialUsed;
        }

        private void setInitialUsed(final boolean initialUsed) {
            _initialUsed = initialUsed;
        }

        private String getFilename() {
            return _filename;
        }

        private void setFilename(final String filename) {
            _filename = filename;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(IteratableProcessor.class);

    /**
     * Create proper initial segment position based on
     * user specified search scope and search direction. If both source and
     * target are processed, going DOWN starts in the source and going UP
     * starts in the target. Going UP starts at the end of the segment.
     */
    private SegmentCursorPosition createSegmentBeginningPosition(
            final IteratableProcessorConfig config) {
        SegmentScopeType scope;

        switch (config.getSearchScope()) {
            case SOURCE:
                scope = SegmentScopeType.SOURCE;
                break;
            case TARGET:
                scope = SegmentScopeType.TARGET;
                break;
            case BOTH:
                scope = config.getDirection() == Direction.DOWN ? SegmentScopeType.SOURCE
                        : SegmentScopeType.TARGET;
                break;
            // Reached only by a search scope value that has no mapping above.
            default:
                throw new IteratableProcessorException(
                        "Unknown search scope: " + config.getSearchScope(), false);
        }

        // Going down starts at offset 0. Integer.MAX_VALUE is larger than any string length, so
        // going up the position sits past the last character.
        int position = 0;
        if (config.getDirection() == Direction.UP) {
            position = Integer.MAX_VALUE;
        }

        return new SegmentCursorPosition(scope, position);
    }

    /**
     * The search is marked as ended when the next search would start exactly where this search
     * first started. A null next position leaves the flag unchanged.
     */
    private void postProcessResult(final IteratableProcessorResult result,
            final IndexCursorPosition initialStartPosition) {
        if ((result.getNextSearchPosition() != null) && result.getNextSearchPosition()
                .equals(initialStartPosition)) {
            result.setEndOfSearch(true);
        }
    }

    /**
     * Refreshes the modified segment's paragraph first, then passes a UCommandSegment for that
     * segment to the command manager executor, together with the holder's command manager context.
     */
    private void updateParagraph(final XliffDocumentHolder holder,
            final DocumentSegmentHolder segmentHolder,
            final SegmentUpdaterService segmentUpdaterService) {
        segmentHolder.getSegment().getParagraph().update();

        final UCommandSegment command = new UCommandSegment(holder, segmentHolder);
        segmentUpdaterService.getCommandManagerExecutor().executedCommand(command,
                holder.getCommandManagerContext());
    }

    protected IteratableProcessor() {
        // nothing to do
    }

    /**
     * Puts a DummyProcessMonitor in place when none is set, because iterate calls the monitor
     * without a null check.
     */
    protected void checkConfig(final IteratableProcessorConfig config) {
        if (config.getMonitor() == null) {
            config.setMonitor(new DummyProcessMonitor());
        }
    }

    /**
     * Reset the internals of provided result object.
     * Usually needed before starting new iteration.
     */
    protected abstract void clearResult(IteratableProcessorResult result);

    /**
     * Shared processing loop. position gives the cursor for the first segment only;
     * initialStartPosition is where the whole search began, and it is used both to bound the
     * operator and to detect the end of the search.
     */
    protected void iterate(final IndexCursorPosition position,
            final IndexCursorPosition initialStartPosition,
            final IteratableProcessorConfig config, final SegmentOperator operator,
            final SegmentOperatorParameter parameter,
            final IteratableProcessorResult result)
            throws IteratableProcessorException {
        // A null iterator means the subclass never provided one, and processing cannot start.
        final IndexSegmentIterator segmentIt = loadIterator();

        if (segmentIt == null) {
            throw new IteratableProcessorException(
                    "Cannot find PseudoParagraphIterator, check initialization", false);
        }

        // Without this reset, an iterator reused from an earlier call would step past the segment
        // at its stored ordinal instead of visiting it first.
        segmentIt.reInitializeIterator();

        if (!segmentIt.hasNext()) {
            throw new IteratableProcessorException(
                    "No next paragraph available, check initialization", false);
        }

        // The result is cleared before any operator writes to it.
        clearResult(result);

        SegmentCursorPosition segmentBegining = position.getSegmentCursorPosition();
        // Assumes the end of the document is reached unless an operator reports completion, which
        // sets this back to false.
        result.setEndOfDoc(true);

        boolean operationCompleted = false;
        boolean startingSegmentProcessed = false;
        final ProcessMonitor monitor = config.getMonitor();
        // One monitor unit is planned per remaining segment, and each loop pass reports one as
        // done.
        monitor.setRemainingUnits(segmentIt.getRemainingSegmentCount());

        while (!operationCompleted && segmentIt.hasNext()) {
            boolean paragrpahModified = false;

            final DocumentSegmentHolder segmentHolder = segmentIt.next();

            if (LOG.isDebugEnabled()) {
                LOG.debug("Processing segment {}",
                        segmentHolder.getDocumentOrdinal());
            }

            // Only the segment whose index ordinal matches the original start gets that start's
            // in-segment cursor, passed to the operator as its ending position; every other
            // segment gets null.
            SegmentCursorPosition initialSegmentStartPosition = null;
            if ((initialStartPosition != null)
                    && (initialStartPosition.getIndexOrdinal() == segmentHolder
                            .getIndexOrdinal())) {
                initialSegmentStartPosition = initialStartPosition
                        .getSegmentCursorPosition();
            }

            final SegmentOperatorResult segmentOperatorResult = operator.operate(
                    segmentHolder, segmentBegining, config, parameter,
                    initialSegmentStartPosition, result);
            // Either flag counts as a modification. The value is overwritten on each pass, so the
            // result reflects the last segment processed.
            final boolean segmentModified = segmentOperatorResult.isSegmentModified()
                    || segmentOperatorResult.isParagraphModified();
            result.setSegmentModified(segmentModified);

            // Declared inside the loop, so it only ever reflects the current segment.
            paragrpahModified = paragrpahModified
                    || segmentOperatorResult.isParagraphModified();

            if (paragrpahModified) {
                updateParagraph(config.getHolder(), segmentHolder,
                        parameter.getSegmentUpdateService());
            }

            // Completion ends the loop once the rest of this pass has run and clears the
            // end-of-document flag.
            if (segmentOperatorResult.isOperationCompleted()) {
                result.setEndOfDoc(false);

                operationCompleted = true;
                result.setOperationCompleted(operationCompleted);
            }

            // After the first segment, if the operator did not complete there, later segments
            // start at their scope beginning rather than the caller's offset. If it did complete,
            // the loop ends anyway.
            if (!startingSegmentProcessed
                    && !segmentOperatorResult.isOperationCompleted()) {
                // from now on, scope beginning is set to beginning of segment
                segmentBegining = createSegmentBeginningPosition(config);
                startingSegmentProcessed = true;
            }

            // doneUnits returning true is treated as a cancel request.
            if (monitor.doneUnits(1)) {
                throw new ProcessCancelledException();
            }
        }

        postProcessResult(result, initialStartPosition);
    }

    /**
     * Supplies the iterator that iterate walks; a null return makes iterate throw.
     */
    protected abstract IndexSegmentIterator loadIterator();

    /**
     * Counterpart of loadIterator; iterate itself never calls it.
     */
    protected abstract void storeIterator(IndexSegmentIterator iterator);
}
