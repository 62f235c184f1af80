/*
 * Records a segment's previous review (comments and ratings) as a segment revision when a review
 * update moves the segment into a different review phase. The caller passes the state captured
 * before the update, the flags saying what changed, and the segment. shouldRevisionBeAdded
 * compares the previous review with the segment's current review, and addRevision copies the
 * previous review's metadata onto the new revision. The returned result only reports whether a
 * revision was appended.
 */
package org.brarimex.editor.xliff.segment.revision;

import java.util.Date;
import java.util.Objects;

import org.brarimex.editor.xliff.segment.SegmentState;
import org.brarimex.editor.xliff.segment.SegmentUpdatedState;
import org.brarimex.foundation3.xliff.model.XliffAltTranslation;
import org.brarimex.foundation3.xliff.model.XliffReview;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class ReviewRevisionCreator {

    protected static final String SEGMENT_MISSING = "segment must be specified";

    protected static final String SEGMENT_STATE_MISSING = "segment state must be specified";

    protected static final String SEGMENT_UPDATED_STATE_MISSING = "segment updated state must be specified";

    /**
     * Throws IllegalArgumentException when any argument is null. Otherwise it returns a result
     * whose flag is true only if a revision was appended to the segment.
     */
    public ReviewRevisionResult createRevisionIfConditionsFulfilled(final SegmentState segmentState,
            final SegmentUpdatedState segmentUpdatedState, final XliffSegment segment) {

        checkParams(segmentState, segmentUpdatedState, segment);

        final ReviewRevisionResult result = new ReviewRevisionResult();

        if (shouldRevisionBeAdded(segmentState, segmentUpdatedState, segment)) {
            addRevision(segmentState, segment);
            result.setReviewRevisionCreated(true);
        }

        return result;
    }

    private void addRevision(final SegmentState segmentState, final XliffSegment segment) {

        // Not null here, because shouldRevisionBeAdded checked it before this method is reached.
        final XliffReview commentsAndRatings = segmentState.getCommentsAndRatings();

        final String username = commentsAndRatings.getFrom();
        final Date date = prepareRevisionDate(commentsAndRatings.getTimestamp());
        final String phaseName = commentsAndRatings.getPhaseName();
        final String toolName = commentsAndRatings.getToolName();
        final String toolVersion = commentsAndRatings.getToolVersion();

        // The revision is built from the previous review, and the fields below are then set on it.
        // Tool, version, user and phase are set only when present. The timestamp is always
        // written, falling back to the current time when the review had none.
        final XliffAltTranslation reviewRevision = segment.addSegmentRevision(commentsAndRatings);

        if (toolName != null) {
            reviewRevision.updateToolName(toolName);
        }

        if (toolVersion != null) {
            reviewRevision.updateToolVersion(toolVersion);
        }

        if (username != null) {
            reviewRevision.updateUserName(username);
        }

        reviewRevision.updateTimestamp(date);

        if (phaseName != null) {
            reviewRevision.updatePhaseName(phaseName);
        }

    }

    /**
     * The checks run in the order state, updated state, segment, so with several nulls the message
     * names the first one found.
     */
    private void checkParams(final SegmentState segmentState, final SegmentUpdatedState segmentUpdatedState,
            final XliffSegment segment) {

        if (segmentState == null) {
            throw new IllegalArgumentException(SEGMENT_STATE_MISSING);
        }

        if (segmentUpdatedState == null) {
            throw new IllegalArgumentException(SEGMENT_UPDATED_STATE_MISSING);
        }

        if (segment == null) {
            throw new IllegalArgumentException(SEGMENT_MISSING);
        }
    }

    private Date getCurrentDate() {
        return new Date(System.currentTimeMillis());
    }

    private Date prepareRevisionDate(final Date date) {
        return date == null ? getCurrentDate() : date;
    }

    /**
     * Evaluation short-circuits, so the segment's current review is read only when the review was
     * updated and previous comments exist.
     */
    private boolean shouldRevisionBeAdded(final SegmentState previousSegmentState,
            final SegmentUpdatedState segmentUpdatedState, final XliffSegment segment) {
        // A revision is added only when the review was updated, previous comments exist and their
        // phase name differs from the segment's current review phase. A null previous phase name
        // is compared like any other value.
        return segmentUpdatedState.isReviewUpdated() && previousSegmentState.getCommentsAndRatings() != null
                && !Objects.equals(previousSegmentState.getCommentsAndRatings().getPhaseName(),
                        segment.getSegmentReview().getPhaseName());
    }
}
