package org.brarimex.editor.transform.mutual;

/**
 * This class contains all the constants that are used in order to identify the
 * specific REVISION attributes to their appropriate UI elements.
 *
 */
public class HistoryTransformUIConstants {
    /**
     * ATTRIBUTES attribute
     */
    public static final String ATTRIBUTES = "attributes";
    /**
     * GRADE attribute
     */
    public static final String GRADE = "grade";
    /**
     * GRADE and SCORE indication attribute
     */
    public static final String GRADE_AND_SCORE_INDICATOR = "gradeAndScoreIndicator";
    /**
     * REVISION ID attribute
     */
    public static final String INDEX_ORDINAL = "indexOrdinal";
    /**
     * PHASE name attribute
     */
    public static final String PHASE = "phase";
    /**
     * RATINGS attribute.
     */
    public static final String RATINGS = "ratings";

    /**
     * Key for the flag marking that a revision has no ratings; the value is singular while the
     * constant name is plural.
     */
    public static final String RATINGS_MISSING = "ratingMissing";
    /**
     * REVIEW attribute
     */
    public static final String REVIEW = "review";

    public static final String REVIEW_HISTORY_INDICATOR = "reviewHistoryIndicator";

    /**
     * Key under which a revision's additional score attribute is placed in the per-revision
     * difference map.
     */
    public static final String REVISION_ADDITIONAL_SCORE = "revisionAdditionalScoreAttribute";
    /**
     * EDIT STATUS attribute descriptor
     */
    public static final String REVISION_EDIT_STATUS = "revisionEditStatus";
    /**
     * Key under which a revision's score string is placed in the per-revision difference map.
     */
    public static final String REVISION_SCORE = "revisionScore";
    /**
     * SCORE attribute
     */
    public static final String SCORE = "score";

    /**
     * Key for the combined, highlighted content of a revision.
     */
    public static final String SEGMENT_DIFF = "segmentDiff";
    /**
     * Key under which the provided target state of a revision is placed.
     */
    public static final String TARGET_STATE = "targetState";

    /**
     * Holds only constants, so no instances are created.
     */
    private HistoryTransformUIConstants() {
    }
}
