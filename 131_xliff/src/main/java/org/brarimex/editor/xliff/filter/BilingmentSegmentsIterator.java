/*
 * Walks the ordered segment ordinals of an IndexResult in batches, forward (DOWN) or backward
 * (UP), and resolves each ordinal to an XliffSegment through the Bilingment. The constructor fixes
 * the start position, either at the edge of the result or at a position found through the result's
 * inverted table. Callers then repeat hasMoreSegments and getSegmentsBatch, and each batch moves
 * the shared cursor _nextSegmentToHandle. A ProcessMonitor can end a batch early, and the next
 * batch resumes where it stopped.
 */
package org.brarimex.editor.xliff.filter;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig.Direction;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BilingmentSegmentsIterator {

	private static final Logger LOG = LoggerFactory.getLogger(BilingmentSegmentsIterator.class);

	protected static final String BAD_START_SEGMENT_INDEX = "indexResult does not contain startSegmentIndex %s";

	protected static final String BAD_START_SEGMENT_INDEX_LOG = "indexResult does not contain startSegmentIndex {}";

	protected static final String INDEX_RESULT_ARRAY_BOUNDS_ERROR = "indexResult array out of bounds for %s";

	private final int _batchSize;

	private final Bilingment _bilingment;

	private final Direction _direction;

	private final IndexResult _indexResult;

	/**
	 * Cursor into indexResult.segments, a position in the result list rather than a segment
	 * ordinal; DOWN is exhausted once it reaches segmentCount, UP once it reaches -1.
	 */
	private int _nextSegmentToHandle;

	public BilingmentSegmentsIterator(final Bilingment bilingment, final IndexResult indexResult, final int batchSize,
			final Direction direction) {
		this(bilingment, indexResult, batchSize, direction, -1);
	}

	public BilingmentSegmentsIterator(final Bilingment bilingment, final IndexResult indexResult, final int batchSize,
			final Direction direction, final int startSegmentIndex) {
		_bilingment = bilingment;
		_indexResult = indexResult;
		_batchSize = batchSize;
		_direction = direction;
		initializeFirstSegmentIdToHandle(direction, startSegmentIndex);
	}

	/**
	 * Return the number of segments to return per batch
	 *
	 * @return batch size
	 */
	public int getBatchSize() {
		return _batchSize;
	}

	/**
	 * Returns a list of segments.
	 *
	 * @return List of segments. The number of items will not exceed the maximum
	 *         result set size specified via batchSize in the constructor. The
	 *         specified progress monitor may signal that processing has been
	 *         aborted before processing all segments.
	 */
	public List<XliffSegment> getSegmentsBatch(final ProcessMonitor monitor) {
		// A null monitor is swapped for a DummyProcessMonitor so the batch loops can call
		// isAborted without a null check.
		ProcessMonitor validMonitor = monitor;
		if (validMonitor == null) {
			validMonitor = new DummyProcessMonitor();
		}
		return Direction.DOWN == getDirection() ? getXliffSegmentBatchDown(validMonitor)
				: getXliffSegmentBatchUp(validMonitor);
	}

	/**
	 * Does this iterator have more segments?
	 *
	 * @return true or false
	 */
	public boolean hasMoreSegments() {
		return Direction.DOWN == getDirection()
				? getNextSegmentToHandle() < getIndexResult().segmentCount
				: getNextSegmentToHandle() > -1;
	}

	private Bilingment getBilingment() {
		return _bilingment;
	}

	private Direction getDirection() {
		return _direction;
	}

	/**
	 * @return the indexResult
	 */
	private IndexResult getIndexResult() {
		return _indexResult;
	}

	private int getNextSegmentToHandle() {
		return _nextSegmentToHandle;
	}

	private int getStarDocOrdinal(final int startSegmentIndex) {
		try {
			// The inverted table is looked up by startSegmentIndex and yields the result-list
			// position to start from; a -1 entry is treated as the segment not being in the result
			// and raises IllegalArgumentException.
			final int startDocOrdinal = getIndexResult().inverted[startSegmentIndex];
			if (startDocOrdinal == -1) {
				LOG.error(BAD_START_SEGMENT_INDEX_LOG, startSegmentIndex);
				throw new IllegalArgumentException(String.format(BAD_START_SEGMENT_INDEX, startSegmentIndex));
			}
			return startDocOrdinal;
		} catch (final ArrayIndexOutOfBoundsException e) {
			LOG.error(e.getMessage(), e);
			// An index outside the inverted table is logged and rethrown as the same
			// IllegalArgumentException type as the -1 case.
			throw new IllegalArgumentException(String.format(INDEX_RESULT_ARRAY_BOUNDS_ERROR, startSegmentIndex));
		}
	}

	private List<XliffSegment> getXliffSegmentBatchDown(final ProcessMonitor processMonitor) {
		final List<XliffSegment> xliffSegments = new ArrayList<>();
		if (getNextSegmentToHandle() < getIndexResult().segmentCount) {
			int i;
			// Trace: with the cursor at 0, batch size 10 and segmentCount 25, the batches cover
			// positions 0-9, then 10-19, then 20-24, leaving the cursor at 25.
			for (i = getNextSegmentToHandle(); (i < getIndexResult().segmentCount)
					&& (i < remainingDownSegmentsNum())
					&& !processMonitor.isAborted(); i++) {
				final int segmentOrdinal = getIndexResult().segments[i];
				final XliffSegment xliffSegment = getBilingment().getSegment(segmentOrdinal);
				if (xliffSegment != null) {
					xliffSegments.add(xliffSegment);
				} else {
					// A missing segment is only logged, but its position still counts toward the
					// batch, so a batch can hold fewer than batchSize items.
					LOG.warn("Segment for {} is null.", segmentOrdinal);
				}
			}
			// On abort the loop stops before handling i, so the next call resumes at that
			// position.
			setNextSegmentToHandle(i);
		}

		return xliffSegments;
	}

	private List<XliffSegment> getXliffSegmentBatchUp(final ProcessMonitor processMonitor) {
		final List<XliffSegment> xliffSegments = new ArrayList<>();
		if (getNextSegmentToHandle() >= 0) {
			int i;
			// Trace: with segmentCount 25, batch size 10 and a start at 24, the batches cover
			// positions 24-15, then 14-5, then 4-0, leaving the cursor at -1.
			for (i = getNextSegmentToHandle(); (i >= 0)
					&& (i > remainingUpSegmentsNum())
					&& !processMonitor.isAborted(); i--) {
				final int segmentOrdinal = getIndexResult().segments[i];
				final XliffSegment xliffSegment = getBilingment().getSegment(segmentOrdinal);
				if (xliffSegment != null) {
					xliffSegments.add(xliffSegment);
				} else {
					LOG.warn("Segment for {} is null.", segmentOrdinal);
				}
			}
			setNextSegmentToHandle(i);
		}

		return xliffSegments;
	}

	private void initializeFirstSegmentIdToHandle(final Direction direction, final int startSegmentIndex) {
		int startDocOrdinal;
		if (startSegmentIndex == -1) {
			// With an empty result, UP starts at -1 and DOWN at 0, so hasMoreSegments is false at
			// once in either direction.
			startDocOrdinal = Direction.UP == direction
					? getIndexResult().segmentCount - 1
					: 0;
		} else {
			startDocOrdinal = getStarDocOrdinal(startSegmentIndex);
		}

		setNextSegmentToHandle(startDocOrdinal);
	}

	private int remainingDownSegmentsNum() {
		// Exclusive upper bound for the DOWN batch; the cursor changes only after the loop, so the
		// bound stays fixed while the loop runs.
		return getBatchSize() + getNextSegmentToHandle();
	}

	private int remainingUpSegmentsNum() {
		// Exclusive lower bound for the UP batch, fixed during the loop for the same reason.
		return getNextSegmentToHandle() - getBatchSize();
	}

	/**
	 * @param nextSegmentToHandle
	 *            the nextSegmentToHandle to set
	 */
	private void setNextSegmentToHandle(final int nextSegmentToHandle) {
		_nextSegmentToHandle = nextSegmentToHandle;
	}
}
