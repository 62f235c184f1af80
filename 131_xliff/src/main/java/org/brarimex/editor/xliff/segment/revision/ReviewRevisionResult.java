/*
 * Carries the outcome of ReviewRevisionCreator: a flag that is false by default and set true once
 * a review revision was added.
 */
package org.brarimex.editor.xliff.segment.revision;

public class ReviewRevisionResult {

    private boolean _reviewRevisionCreated;

    public boolean isReviewRevisionCreated() {
        return _reviewRevisionCreated;
    }

    public void setReviewRevisionCreated(final boolean reviewRevisionCreated) {
        _reviewRevisionCreated = reviewRevisionCreated;
    }
}
