/*
 * Walks the segments of one indexed document in index order, up or down, and hands each to a
 * subclass's processSegment. It stops at an ending position, on a break or final end reported by
 * the subclass, or when the progress monitor is aborted. iterate runs three steps in a fixed
 * order: initialize loads the index and the start and end into the inner SegmentIndexIterator,
 * processSegments drives the loop and batches, and processEnd derives start, end and current
 * positions for the next run. All steps share the iterator cursor and the stored
 * SegmentProcessResult, which each processSegment call replaces and which the loop conditions
 * read.
 */
package org.brarimex.editor.xliff.iteration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.xliff.actions.IterationActionParameter;
import org.brarimex.editor.xliff.actions.IterationType;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses implement processSegment and may override preprocessBatch, processingDone and
 * processEnd; before iterate runs they can raise the batch size or ask that the start segment be
 * skipped.
 */
public abstract class AbstractSegmentsProcessor {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractSegmentsProcessor.class);

    private static final String PROCESSING_MONITOR_VIEWABLE = Messages
            .getString("AbstractSegmentsProcessor.0"); //$NON-NLS-1$

    /**
     * With a batch of one, each segment is processed as soon as it is collected, so the loop's end
     * and abort tests run between every two segments.
     */
    private static final int SEGMENTS_BATCH_SIZE = 1;

    /**
     * Null until processEnd runs; after that it holds the position reported as current for the
     * finished run.
     */
    private Integer _currentSegmentIndexPosition;

    /**
     * Inclusive last index position to process. It comes from the parameter and may be null; after
     * a run it holds the ending that processEnd derived.
     */
    private Integer _endingSegmentIndexPosition;

    private IterationActionParameter _param;

    private final SegmentIndexIterator _segmentIndexIterator;

    /**
     * Starts all false so the first loop test passes. It is replaced only by results returned from
     * processSegment, and end flags are set on whichever object is stored at that moment.
     */
    private SegmentProcessResult _segmentProcessResult = new SegmentProcessResult(false, false, false, false);

    private int _segmentsBatchSize;

    private SegmentUpdaterService _segmentUpdaterService;

    /**
     * When true, initialize places the cursor one step past the requested start in the iteration
     * direction.
     */
    private boolean _skipCurrentSegment;

    /**
     * Position the run began at, skip offset included; after processEnd it holds the suggested
     * start of the next run.
     */
    private Integer _startingSegmentIndexPosition;

    private XliffDocumentHolder _xliffContainer;

    /**
     * Iterates downward, that is toward increasing index positions, by default.
     */
    protected AbstractSegmentsProcessor(SegmentUpdaterService segmentUpdaterService) {
        this(segmentUpdaterService, true);
    }

    protected AbstractSegmentsProcessor(SegmentUpdaterService segmentUpdaterService, boolean directionDown) {
        _segmentUpdaterService = segmentUpdaterService;
        // With directionDown true, positions rise from the start toward the segment count; with
        // false, they fall toward 0.
        _segmentIndexIterator = new SegmentIndexIterator(directionDown);
        _skipCurrentSegment = false;
        _segmentsBatchSize = SEGMENTS_BATCH_SIZE;
    }

    public Integer getCurrentSegmentIndexPosition() {
        return _currentSegmentIndexPosition;
    }

    public Integer getEndingSegmentIndexPosition() {
        return _endingSegmentIndexPosition;
    }

    public SegmentIndexIterator getSegmentIndexIterator() {
        return _segmentIndexIterator;
    }

    public SegmentProcessResult getSegmentProcessResult() {
        return _segmentProcessResult;
    }

    public int getSegmentsBatchSize() {
        return _segmentsBatchSize;
    }

    public Integer getStartingSegmentIndexPosition() {
        return _startingSegmentIndexPosition;
    }

    /**
     * processSegments needs the iterator that initialize loaded, and processEnd reads where the
     * loop stopped. A null monitor is swapped for a no-op one, and mlProject stays null when the
     * container returns no BlProject.
     */
    public void iterate(XliffDocumentHolderExtended container, IterationActionParameter iterationParameter,
            ProcessMonitor monitor, Map<Class<? extends ConfigurationItem>, ConfigurationItem> items,
            IterationType iterationType, IterationResults results) throws SegmentProcessorException {

        initialize(container, iterationParameter);
        MlProject mlProject = null;
        BlProject blProject = container.getBlProject();

        if (null != blProject) {
            mlProject = blProject.getMlProject();
        }

        processSegments(items, mlProject, results, provideProcessMonitor(monitor));

        processEnd(iterationType);
    }

    /**
     * Ending used when none was given: one step before the start in the iteration direction, with
     * wrap-around, so a run covers a full cycle. With 10 segments, going down from 3 gives (10 - 1
     * + 3) % 10 = 2, and from 0 it gives 9; going up from 3 gives 4. Zero segments return 0 so
     * that % is never taken by zero.
     */
    private Integer calculateNewEndingSegmentPosition() {
        int startingSegmentPosition = getStartingSegmentIndexPosition();
        int sign = getSegmentIndexIterator().isDirectionDown() ? -1 : 1;
        int numberOfSegments = getSegmentIndexIterator().getSegmentCount();

        return numberOfSegments == 0 ? 0 : ((numberOfSegments + sign + startingSegmentPosition) % numberOfSegments);
    }

    /**
     * If the last result is processDone, the next run starts at the first unconsumed position.
     * Once the iterator is exhausted it wraps instead to the direction's first position and marks
     * startFromBegining. Otherwise it restarts at the last consumed position, so that segment is
     * offered again.
     */
    private Integer calculateNewStartingSegment(SegmentProcessResult segmentProcessResult) {
        Integer newStartingSegmentIndexPosition = null;
        if (segmentProcessResult.isProcessDone()) {
            if (hasNext()) {
                newStartingSegmentIndexPosition = getSegmentIndexIterator().getCurrentPosition();
            } else {
                newStartingSegmentIndexPosition = getSegmentIndexIterator().getFirstIteratorPosition();
                segmentProcessResult.setStartFromBegining(true);
            }
        } else {
            newStartingSegmentIndexPosition = getSegmentIndexIterator().getLastGivenPosition();
        }
        return newStartingSegmentIndexPosition;
    }

    /**
     * The current position is normally the last consumed one. For COMMIT_ALL, and for
     * TRANSLATE_ALL when the last result is processDone, it moves one more step with wrap-around:
     * going down with 10 segments, 9 becomes (10 + 1 + 9) % 10 = 0. This runs before processEnd
     * stores a derived ending, so the null test sees the ending the run started with.
     */
    private int fixCurrentSegment(IterationType iterationType) {
        int currentSegment = getSegmentIndexIterator().getLastGivenPosition();

        // With no explicit ending, or with at most one segment, the position is left where it is.
        if (null == getEndingSegmentIndexPosition() || getSegmentIndexIterator().getSegmentCount() <= 1) {
            return currentSegment;
        }

        boolean commitAll = iterationType == IterationType.COMMIT_ALL;
        boolean translateAll = iterationType == IterationType.TRANSLATE_ALL
                && getSegmentProcessResult().isProcessDone();
        if (commitAll || translateAll) {
            int sign = getSegmentIndexIterator().isDirectionDown() ? 1 : -1;
            int numberOfSegments = getSegmentIndexIterator().getSegmentCount();

            return numberOfSegments == 0 ? 0
                    : ((numberOfSegments + sign + currentSegment) % numberOfSegments);
        }

        return currentSegment;
    }

    /**
     * Maps an index position to a document ordinal through the index's segments array. An
     * out-of-range position is logged and rethrown as ControllerServiceException, which must be
     * unchecked because this method declares no checked exceptions.
     */
    private int getDocOrdinal(IndexResult indexResult, int indexOrdinal) {
        try {
            return indexResult.segments[indexOrdinal];
        } catch (ArrayIndexOutOfBoundsException e) {
            String message =
                    String.format("Bad index ordinal %d, available(%d,%d]", //$NON-NLS-1$
                            indexOrdinal,
                            0,
                            indexResult.segmentCount);
            LOG.error(message + "Detailed: " + e.getMessage(), e); //$NON-NLS-1$
            throw new ControllerServiceException(message, false);
        }
    }

    private DocumentSegmentHolder getSegmentHolder(IndexResult indexResults, Bilingment doc, String filename) {

        // next() must run first: the last given position is derived from the advanced cursor, so
        // reading it afterwards yields the slot just fetched. getSegment and docOrdinal therefore
        // use the same array value.
        final XliffSegment xliffSegment = doc.getSegment(getSegmentIndexIterator().next());
        final int indexOrdinal = getSegmentIndexIterator().getLastGivenPosition();
        final int docOrdinal = getDocOrdinal(indexResults, indexOrdinal);

        return new DocumentSegmentHolder(xliffSegment, docOrdinal, indexOrdinal, filename);
    }

    private boolean hasNext() {
        return getSegmentIndexIterator().hasNext();
    }

    /**
     * Before any next() call the last given position is the one just outside the start. So an
     * ending one step before the start, such as start 5 and ending 4 going down, stops the loop
     * before anything is processed.
     */
    private boolean isEndingSegment() {
        final Integer endingSegmentIndexPosition = getEndingSegmentIndexPosition();

        return null == endingSegmentIndexPosition ? false
                : endingSegmentIndexPosition.equals(Integer.valueOf(getSegmentIndexIterator().getLastGivenPosition()));
    }

    private boolean isNotEnd() {
        // Reads the most recently stored result, so a break or final end reported by
        // processSegment stops collection of further segments.
        return !getSegmentProcessResult().isFinalEnd() && !getSegmentProcessResult().isBreakEnd() && !isEndingSegment();
    }

    private boolean isSkipCurrentSegment() {
        return _skipCurrentSegment;
    }

    /**
     * The preprocessBatch hook runs only for batches larger than one. Each result replaces the
     * stored one; an abort marks it final, otherwise one progress unit is counted. A final end
     * drops the rest of the batch because the list is cleared either way, while a break end alone
     * does not stop the batch.
     */
    private void processBatch(Map<Class<? extends ConfigurationItem>, ConfigurationItem> items, MlProject mlProject,
            IterationResults result, ProcessMonitor monitor, List<DocumentSegmentHolder> segmentsBatch)
            throws SegmentProcessorException {
        if (getSegmentsBatchSize() > 1) {
            preprocessBatch(segmentsBatch);
        }

        for (DocumentSegmentHolder segmentToProcess : segmentsBatch) {
            segmentInternalProcessing(segmentToProcess, items, mlProject, result);

            if (monitor.isAborted()) {
                getSegmentProcessResult().setFinalEnd(true);
            } else {
                monitor.doneUnits(1);
            }
            if (getSegmentProcessResult().isFinalEnd()) {
                break;
            }
        }
        segmentsBatch.clear();
    }

    /**
     * Besides answering, an aborted monitor marks the stored result as final end, which the flush
     * below and processEnd then see.
     */
    private boolean processIsNotAborted(ProcessMonitor monitor) {
        boolean notAborted = true;

        if (monitor.isAborted()) {
            getSegmentProcessResult().setFinalEnd(true);
            notAborted = false;
        }

        return notAborted;
    }

    private void processSegments(Map<Class<? extends ConfigurationItem>, ConfigurationItem> items,
            MlProject mlProject, IterationResults result, ProcessMonitor monitor) throws SegmentProcessorException {

        // The progress total is the full segment count, even when the run starts mid-document or
        // stops early at an ending.
        monitor.setRemainingUnits(getSegmentIndexIterator().getSegmentCount());
        monitor.started(PROCESSING_MONITOR_VIEWABLE);

        final IndexResult indexResults = getXliffContainer().getIndexResults();
        final Bilingment doc = getXliffContainer().getDocument();
        final String filename = getXliffContainer().getFilename();

        List<DocumentSegmentHolder> segmentsToProcess = new ArrayList<>();

        // The ending segment is inclusive: the ending test runs after the segment at that position
        // has been consumed and, with a batch of one, processed.
        while (hasNext() && isNotEnd() && processIsNotAborted(monitor)) {

            DocumentSegmentHolder segmentHolder = getSegmentHolder(indexResults, doc, filename);
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Current docOrdinal is %d.", segmentHolder.getDocumentOrdinal())); //$NON-NLS-1$
                LOG.debug(String.format("Current segment id is %s.", segmentHolder.getSegment().getId())); //$NON-NLS-1$
            }

            segmentsToProcess.add(segmentHolder);

            if (segmentsToProcess.size() >= getSegmentsBatchSize()) {
                processBatch(items, mlProject, result, monitor, segmentsToProcess);
            }
        }

        // Flushes a partly filled batch; an empty one only clears the list. Having reached the
        // ending also counts as a final end.
        if (!getSegmentProcessResult().isFinalEnd() && monitor.isNotAborted()) {
            processBatch(items, mlProject, result, monitor, segmentsToProcess);
            if (isEndingSegment()) {
                getSegmentProcessResult().setFinalEnd(true);
            }
        }

        // Subclass hook, called after the loop whenever it finishes without an exception, abort
        // included.
        processingDone();

    }

    private ProcessMonitor provideProcessMonitor(ProcessMonitor monitor) {
        return monitor == null ? new DummyProcessMonitor() : monitor;
    }

    private void segmentInternalProcessing(DocumentSegmentHolder segmentHolder,
            Map<Class<? extends ConfigurationItem>, ConfigurationItem> items, MlProject mlProject,
            IterationResults result) throws SegmentProcessorException {

        SegmentProcessResult segmentProcessResult = processSegment(segmentHolder, items, mlProject, result);

        setSegmentProcessResult(segmentProcessResult);
    }

    private void setEndingSegmentIndexPosition(Integer endingSegmentIndexPosition) {
        _endingSegmentIndexPosition = endingSegmentIndexPosition;
    }

    private void setParam(IterationActionParameter param) {
        _param = param;
    }

    private void setSegmentProcessResult(SegmentProcessResult segmentProcessResult) {
        _segmentProcessResult = segmentProcessResult;
    }

    private void setStartingSegmentIndexPosition(Integer startingSegmentIndexPosition) {
        _startingSegmentIndexPosition = startingSegmentIndexPosition;
    }

    /**
     * When the start lies outside 0..count-1, nothing was consumed and the derived position would
     * point back inside the range, so the raw cursor is used. For example, going down with 10
     * segments and a start of 10 after a skip, the cursor stays at 10, so 10 rather than 9 is
     * compared with the ending.
     */
    private int trueLastGivenPosition() {
        int lastGivenPosition = getSegmentIndexIterator().getLastGivenPosition();
        if (getStartingSegmentIndexPosition() >= getSegmentIndexIterator().getSegmentCount()
                || getStartingSegmentIndexPosition() < 0) {
            lastGivenPosition = getSegmentIndexIterator().getCurrentPosition();
        }
        return lastGivenPosition;
    }

    protected IterationActionParameter getParam() {
        return _param;
    }

    protected SegmentUpdaterService getSegmentUpdaterService() {
        return _segmentUpdaterService;
    }

    protected XliffDocumentHolder getXliffContainer() {
        return _xliffContainer;
    }

    /**
     * iterate calls this first. The cursor is placed at the requested start, moved one step when
     * skipping is on: start 4 going down becomes 5. The stored starting position includes that
     * offset.
     */
    protected void initialize(XliffDocumentHolder container, IterationActionParameter iterationParameter) {

        final IndexResult indexResult = container.getIndexResults();

        getSegmentIndexIterator().setSegmentCount(indexResult.segmentCount);
        getSegmentIndexIterator().setSegments(indexResult.segments);

        int currentPosition = iterationParameter.getStartingSegmentIndex();
        int offset = getSegmentIndexIterator().isDirectionDown() ? 1 : -1;

        final int startingPosition = isSkipCurrentSegment() ? currentPosition + offset : currentPosition;

        getSegmentIndexIterator().setCurrentPosition(startingPosition);

        setXliffContainer(container);
        setParam(iterationParameter);
        setStartingSegmentIndexPosition(startingPosition);
        setEndingSegmentIndexPosition(iterationParameter.getEndingSegmentIndex());
    }

    protected void preprocessBatch(List<DocumentSegmentHolder> segmentsBatch) {
    }

    /**
     * Marks final end when the last consumed position equals the given or derived ending, when
     * COPY_SOURCE_ALL ends without a break, or when there are no segments. It then computes the
     * next start from that result and stores start, end and current positions for the caller to
     * read through the getters.
     */
    protected void processEnd(IterationType iterationType) {

        final SegmentProcessResult segmentProcessResult = getSegmentProcessResult();
        final Integer newEndingSegmentIndexPosition = getEndingSegmentIndexPosition() == null
                ? calculateNewEndingSegmentPosition()
                : getEndingSegmentIndexPosition();
        boolean copyAllSourceInd = iterationType == IterationType.COPY_SOURCE_ALL;
        boolean copyAllSource = copyAllSourceInd && !segmentProcessResult.isBreakEnd();
        // COPY_SOURCE_ALL is never judged by the ending position; only its break flag decides.
        boolean iterationReachedEndingSegment = !copyAllSourceInd
                && trueLastGivenPosition() == newEndingSegmentIndexPosition;
        boolean emptyIndexResults = getSegmentIndexIterator().getSegmentCount() == 0;

        if (iterationReachedEndingSegment || copyAllSource || emptyIndexResults) {
            segmentProcessResult.setFinalEnd(true);
        }

        // Must follow the final-end update, because it reads the same result object and may set
        // startFromBegining on it.
        final Integer newStartingSegmentIndexPosition = calculateNewStartingSegment(segmentProcessResult);

        int currentSegment = fixCurrentSegment(iterationType);

        setCurrentSegmentIndexPosition(currentSegment);

        setStartingSegmentIndexPosition(newStartingSegmentIndexPosition);

        setEndingSegmentIndexPosition(newEndingSegmentIndexPosition);
    }

    protected void processingDone() {
    }

    protected abstract SegmentProcessResult processSegment(DocumentSegmentHolder segmentHolder,
            Map<Class<? extends ConfigurationItem>, ConfigurationItem> items, MlProject mlProject,
            IterationResults results) throws SegmentProcessorException;

    protected void setCurrentSegmentIndexPosition(Integer currentSegmentIndexPosition) {
        _currentSegmentIndexPosition = currentSegmentIndexPosition;
    }

    protected void setSegmentsBatchSize(int segmentsBatchSize) {
        _segmentsBatchSize = segmentsBatchSize;
    }

    protected void setSkipCurrentSegment(boolean skipCurrentSegment) {
        _skipCurrentSegment = skipCurrentSegment;
    }

    protected void setXliffContainer(XliffDocumentHolder xliffContainer) {
        _xliffContainer = xliffContainer;
    }

    /**
     * Cursor over the index's position array. next() returns the value at the cursor and then
     * moves the cursor one step in the iteration direction, so the cursor names the next slot to
     * hand out. Bounds come from the count passed to setSegmentCount, not from the array length.
     */
    public class SegmentIndexIterator {

        private int _currentPosition = 0;

        private boolean _directionDown;

        private int[] _segments;

        private int _segmentCount;

        public SegmentIndexIterator(boolean directionDown) {
            _directionDown = directionDown;
        }

        public int getCurrentPosition() {
            return _currentPosition;
        }

        /**
         * Derived rather than recorded: the cursor moved one step back. Before the first next() it
         * names the slot just outside the start.
         */
        public int getLastGivenPosition() {
            return isDirectionDown() ? getCurrentPosition() - 1 : getCurrentPosition() + 1;
        }

        public void setSegmentCount(int segmentCount) {
            _segmentCount = segmentCount;
        }

        public void setSegments(int[] segments) {
            _segments = segments;
        }

        /**
         * Returns 0 going down and count - 1 going up, read through the enclosing processor's
         * iterator, which is this same object.
         */
        private int getFirstIteratorPosition() {
            return AbstractSegmentsProcessor.this.getSegmentIndexIterator().isDirectionDown() ? 0
                    : AbstractSegmentsProcessor.this.getSegmentIndexIterator()._segmentCount - 1;
        }

        private int getSegmentCount() {
            return _segmentCount;
        }

        private boolean hasNext() {
            // Going down, the cursor must stay below the count; going up, it must stay at or above
            // 0.
            return isDirectionDown() ? getCurrentPosition() < getSegmentCount() : getCurrentPosition() >= 0;
        }

        private boolean isDirectionDown() {
            return _directionDown;
        }

        private int next() {
            return isDirectionDown() ? _segments[_currentPosition++] : _segments[_currentPosition--];
        }

        private void setCurrentPosition(int currentPosition) {
            _currentPosition = currentPosition;
        }
    }
}
