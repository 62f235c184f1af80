/*
 * String keys shared by several transforms to label values in UI maps; the private constructor
 * stops instantiation.
 */
package org.brarimex.editor.transform.constants;

public class MutualTransformUIConstants {

    // Constants for transform
    public static final String ADDITIONAL_SCORE = "additionalScoreAttribute";

    /**
     * Same string as the literal "attributes" under which getTmLookupSegmentData stores the
     * attribute map.
     */
    public static final String ATTRIBUTES = "attributes";

    public static final String COMMENT = "comment";

    public static final String COMMENTS = "comments";

    public static final String CONTENT = "content";

    /**
     * CREATION_DATE and CREATION_USER hold the same strings as their twins in
     * TmSegmentsTransformUIConstants, so either constant addresses the same map entry.
     */
    public static final String CREATION_DATE = "creationDate";

    public static final String CREATION_USER = "creationUser";

    public static final String DISPLAY_ID = "displayId";

    public static final String DISPLAY_ORDINAL = "displayOrdinal";

    public static final String DOC_ORDINAL = "docOrdinal";

    /**
     * In the TM lookup it holds the UI value of a UiSegmentEditStatus, chosen in the order MT,
     * context match, then score (100 exact, above 0 fuzzy, otherwise no match).
     */
    public static final String EDIT_STATUS = "editStatus";

    public static final String FIND_REPLACE_RANGE = "findReplaceRange";

    public static final String GRADE = "grade";

    public static final String INDEX = "index";

    public static final String INDEX_ORDINAL = "indexOrdinal";

    /**
     * LENGTH and OFFSET label the two entries of each range map built by getRangeData.
     */
    public static final String LENGTH = "length";

    public static final String MAXLEN = "maxlen";

    public static final String MAXLEN_PARAGRAPH = "maxlenParagraph";

    public static final String MAXLEN_SEGMENT = "maxlenSegment";

    public static final String MODIFICATION_DATE = "modificationDate";

    public static final String MODIFICATION_USER = "modificationUser";

    public static final String NOTE_INDICATOR = "noteIndicator";

    public static final String OFFSET = "offset";

    public static final String PARAGRAPH_WS_CHARS_COUNT = "paragraphWsCharsCount";

    public static final String PHASE = "phase";

    /**
     * In the TM lookup it holds the string from provideTmScoreColumnValue, for example "87%" for a
     * score of 87.
     */
    public static final String SCORE = "score";

    public static final String SEGMENT = "segment";

    public static final String SEGMENT_WS_CHARS_COUNT = "segmentWsCharsCount";

    public static final String SINGLE_SEGMENT = "singleSegment";

    /**
     * SOURCE and TARGET label the content lists built by addSourceAndTargetContent.
     */
    public static final String SOURCE = "source";

    public static final String SPELL_RANGE = "spellRange";

    public static final String SPLIT_MERGE_STATUS_KEY = "splitMergeStatus";

    public static final String TARGET = "target";

    public static final String TARGET_FOCUS = "targetFocus";

    public static final String TARGET_STATE = "targetState";

    public static final String TOGGLE_STATE_TO = "toggleStateTo";

    public static final String TERM_RANGES = "termRanges";

    public static final String TERMS = "terms";

    public static final String TEXT = "text";

    public static final String TRANSCHECK_ERRORS = "transcheckErrors";

    public static final String XLIFF_SEGMENT_ID = "xliffSegmentId";

    public static final String TIMESTAMP = "timestamp";

    public static final String CREATOR = "creator";

    /**
     * Private so the class is used only for its constants.
     */
    private MutualTransformUIConstants() {
    }
}
