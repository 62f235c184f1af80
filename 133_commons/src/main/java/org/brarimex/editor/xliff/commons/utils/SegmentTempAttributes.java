/*
 * Collects the string keys of temporary segment attributes in one place, so that code writing an
 * attribute and code reading it use the same name. Besides the keys, it holds two value
 * conventions: the neutral segment diff value and the spellcheck range splitter. The private
 * constructor prevents instantiation.
 */
package org.brarimex.editor.xliff.commons.utils;

/**
 * Temporary segment attributes. Defines attributes names, doesn't represent
 * storage.
 */
public class SegmentTempAttributes {

    public static final String FIND_REPLACE_RANGE = "findReplaceRange";
    public static final String IGNORED_TRANSCHECK_ERRORS = "ignoredTranscheckErrors";
    public static final String NOTE_DATES = "noteDates";
    public static final String PARAGRAPH_MARK = "paragraphMark";
    public static final String PARAGRAPH_PAINTING = "paragraphPainting";
    public static final String RATING_MISSING = "ratingMissing";
    public static final String SEGMENT_DIFF = "segmentDiff";
    /**
     * Value stored under SEGMENT_DIFF as its neutral form: an empty object in braces rather than a
     * missing entry.
     */
    public static final String SEGMENT_DIFF_NEUTRAL_VALUE = "{}";
    public static final String SEGMENT_DISPLAY_ORDINAL = "segmentDisplayOrdinal";
    public static final String SEGMENT_STATUS_COMMITED = "segmentStatusCommited";
    public static final String SPELLCHECK_IGNORED_RANGE = "spellcheckIgnoredRange";
    public static final String SPELLCHECK_RANGE = "spellcheckRange";
    /**
     * Delimiter used to split spellcheck range values held as a single string.
     */
    public static final String SPELLCHECK_RANGE_SPLITTER = ";";
    public static final String TERMINOLOGY_HIGHLIGHT_RANGE_SOURCE = "terminologyRangeSource";
    public static final String TERMINOLOGY_HIGHLIGHT_RANGE_TARGET = "terminologyRangeTarget";
    public static final String TRANSCHECK_ERROR_EXISTS = "transcheckErrorExists";
    public static final String TRANSCHECK_ERRORS = "transcheckErrors";

    /**
     * The keys below follow the same rule: each names an attribute and says nothing about where or
     * how its value is stored.
     */
    public static final String ADDITIONAL_REDO = "additionalRedo";
    public static final String SEGMENT_VERIFIABLE = "segmentVerifiable";
    public static final String SPLIT_MERGE_STATUS = "splitMergeStatus";

    public static final String GLOSS_SOURCE_DATA = "glossarySourceData";
    public static final String GLOSS_TARGET_DATA = "glossaryTargetData";
    public static final String FILE_ID = "fileId";

    private SegmentTempAttributes() {
        // not to be instantiated
    }

}
