/*
 * Picks the index ordinal of the segment to move to, working over the holder's IndexResult, whose
 * segments array maps each index ordinal to a document ordinal. getNextIndexOrdinal and
 * getPreviousIndexOrdinal first scan from the current ordinal toward one end, then wrap around and
 * scan from the other end back to the current ordinal, and stay on the current ordinal if both
 * scans fail. Each candidate is tested by shouldSkipSegment against the project's editor layout
 * settings, while nextSegmentReachesEOF runs only the first forward scan.
 */
package org.brarimex.editor.xliff.mvc.updatesegment;

import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the next or previous segment to move to, leaving out segments
 * that the editor layout settings say to skip.
 *
 */
public class UpdateSegmentNavigator {

    /**
     * Constant that is returned when value is not found
     */
    private static final int INDEX_NOT_FOUND_RESULT = -1;

    /**
     * Logger for this class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(UpdateSegmentNavigator.class);

    private int calculateNextIndex(int indexOrdinal, boolean findNext) {
        return findNext ? indexOrdinal + 1 : indexOrdinal - 1;
    }

    /**
     * A missing segment is logged and thrown as ControllerServiceException, which ends the whole
     * navigation instead of skipping that ordinal.
     */
    private XliffSegment findSegment(XliffDocumentHolder xliffHolder, int docOrdinal) {
        XliffSegment segment = xliffHolder.getDocument().getSegment(docOrdinal);
        if ((segment == null)) {
            String message = String.format("No segment found for %s", docOrdinal);
            LOG.error(message);
            throw new ControllerServiceException(message);
        }
        return segment;
    }

    private EditorLayoutConfigurationItem getLayoutItem(MlProject defualtMlProject) {
        return defualtMlProject.getProjectConfigurationItem(EditorLayoutConfigurationItem.class);
    }

    /**
     * Returns the first ordinal from rangeStart to rangeEnd inclusive, upward when findNext is
     * true and downward otherwise, whose segment is not skipped, or INDEX_NOT_FOUND_RESULT. An
     * empty range, such as 5 to 4 going forward, runs no iterations and returns -1.
     */
    private int getNextIndexOrdinalInternal(int rangeStart, int rangeEnd, XliffDocumentHolderExtended xliffHolder,
                                            EditorLayoutConfigurationItem layoutItem, IndexResult indexResult, boolean findNext) {
        int currentIndex = rangeStart;
        boolean resultFound = false;
        // The comparison flips with direction so rangeEnd is still tested: going back from 3 to 0
        // checks 3, 2, 1, 0.
        while (findNext ? currentIndex <= rangeEnd : currentIndex >= rangeEnd) {
            if (!shouldSkipSegment(xliffHolder, currentIndex, layoutItem,
                    indexResult)) {
                resultFound = true;
                break;
            }

            currentIndex = calculateNextIndex(currentIndex, findNext);
        }
        return resultFound ? currentIndex : INDEX_NOT_FOUND_RESULT;
    }

    /**
     * Only leveraged segments are tested for match kinds, and a segment without a target has no
     * state qualifier, so it can be skipped only for being locked.
     */
    private boolean shouldSkipSegment(XliffDocumentHolderExtended xliffHolder, int indexOrdinal,
                                      EditorLayoutConfigurationItem layoutItem, IndexResult indexResult) {
        boolean skipSegment = false;

        // The scan works on index ordinals, so each is mapped to its document ordinal before
        // lookup; an ordinal outside the segments array throws ArrayIndexOutOfBoundsException.
        int docOrdinal = indexResult.segments[indexOrdinal];

        XliffSegment segment = findSegment(xliffHolder, docOrdinal);

        XliffSegmentEditStatus segmentEditStatus = segment.getEditStatus();
        XliffTarget target = segment.getTarget();

        XliffTargetStateQualifierEnum stateQualifier = null;
        if (target != null) {
            stateQualifier = target.getStateQualifier();
        }

        if (layoutItem.isSkipContextMatchSegment()
                && XliffSegmentEditStatus.LEVERAGED == segmentEditStatus
                && XliffTargetStateQualifierEnum.IN_CONTEXT_MATCH == stateQualifier) {
            skipSegment = true;

        } else if (layoutItem.isSkipExactMatchSegment()
                && XliffSegmentEditStatus.LEVERAGED == segmentEditStatus
                && (XliffTargetStateQualifierEnum.EXACT_MATCH == stateQualifier
                || XliffTargetStateQualifierEnum.GOLDEN_MATCH == stateQualifier)) {
            skipSegment = true;
        } else if (layoutItem.isSkipLockedSegment() && segment.isLocked()) {
            skipSegment = true;
        }
        return skipSegment;
    }

    /**
     * With 5 ordinals and current 3, this tests 4, then wraps to 0, 1, 2, 3; if all are skipped, 3
     * itself is returned.
     */
    protected int getNextIndexOrdinal(XliffDocumentHolderExtended xliffHolder, DocumentSegmentHolder segmentHolder,
                                      MlProject defualtMlProject) {
        IndexResult indexResult = xliffHolder.getIndexResults();
        int rangeStart = segmentHolder.getIndexOrdinal() + 1;
        int rangeEnd = indexResult.segmentCount - 1;
        EditorLayoutConfigurationItem layoutItem = getLayoutItem(defualtMlProject);
        boolean findNext = true;
        int nextIndexOrdinal = getNextIndexOrdinalInternal(rangeStart, rangeEnd, xliffHolder, layoutItem,
                indexResult, findNext);
        if (nextIndexOrdinal == INDEX_NOT_FOUND_RESULT) {
            rangeStart = 0;
            // The wrap range includes the current ordinal, so the current segment is found here if
            // it is the only one not skipped.
            rangeEnd = segmentHolder.getIndexOrdinal();
            nextIndexOrdinal = getNextIndexOrdinalInternal(rangeStart, rangeEnd, xliffHolder, layoutItem, indexResult,
                    findNext);
        }
        if (nextIndexOrdinal == INDEX_NOT_FOUND_RESULT) {
            nextIndexOrdinal = segmentHolder.getIndexOrdinal();
        }
        return nextIndexOrdinal;
    }

    /**
     * With current ordinal 0 the first range starts at -1, so that loop runs no iterations and the
     * wrap scan from the last ordinal down to 0 decides the result.
     */
    protected int getPreviousIndexOrdinal(XliffDocumentHolderExtended xliffHolder, DocumentSegmentHolder segmentHolder,
                                          MlProject defualtMlProject) {
        IndexResult indexResult = xliffHolder.getIndexResults();
        int rangeStart = segmentHolder.getIndexOrdinal() - 1;
        int rangeEnd = 0;
        EditorLayoutConfigurationItem layoutItem = getLayoutItem(defualtMlProject);
        boolean findNext = false;
        int previousIndexOrdinal = getNextIndexOrdinalInternal(rangeStart, rangeEnd, xliffHolder, layoutItem,
                indexResult, findNext);
        if (previousIndexOrdinal == INDEX_NOT_FOUND_RESULT) {
            rangeStart = indexResult.segmentCount - 1;
            rangeEnd = segmentHolder.getIndexOrdinal();
            previousIndexOrdinal = getNextIndexOrdinalInternal(rangeStart, rangeEnd, xliffHolder, layoutItem,
                    indexResult, findNext);
        }
        if (previousIndexOrdinal == INDEX_NOT_FOUND_RESULT) {
            previousIndexOrdinal = segmentHolder.getIndexOrdinal();
        }
        return previousIndexOrdinal;
    }

    /**
     * Returns true if no segment after the current one is left to move to,
     * once the segments to skip are left out.
     */
    protected boolean nextSegmentReachesEOF(XliffDocumentHolderExtended xliffHolder,
                                            DocumentSegmentHolder segmentHolder, MlProject defualtMlProject) {
        IndexResult indexResult = xliffHolder.getIndexResults();
        int rangeStart = segmentHolder.getIndexOrdinal() + 1;
        int rangeEnd = indexResult.segmentCount - 1;
        EditorLayoutConfigurationItem layoutItem = getLayoutItem(defualtMlProject);
        boolean findNext = true;
        int nextIndexOrdinal = getNextIndexOrdinalInternal(rangeStart, rangeEnd, xliffHolder, layoutItem,
                indexResult, findNext);
        // No wrap-around is tried here, so segments before the current one do not affect the
        // result.
        return nextIndexOrdinal == INDEX_NOT_FOUND_RESULT;
    }

}
