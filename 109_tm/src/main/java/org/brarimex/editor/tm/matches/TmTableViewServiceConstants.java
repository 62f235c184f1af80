/*
 * String constants shared within the matches package: map keys for penalty values, a pair of
 * attribute tags, and field names for TM table data. PenaltyProcessor imports them statically and
 * writes its map entries under the penalty keys. The values do not follow a single pattern
 * (camelCase, all lowercase, snake_case), so code reading these keys must use the constants rather
 * than derive strings from the names.
 */
package org.brarimex.editor.tm.matches;

public class TmTableViewServiceConstants {

    /**
     * Protected static members in a class that cannot be subclassed are in effect reachable only
     * from this package.
     */
    protected static final String ALIGNMENT_PENALTY = "alignmentPenalty";

    protected static final String ATTRIBUTE_PENALTY = "attributePenalty";

    /**
     * Closing tag paired with ATTRIBUTES_OPENING below.
     */
    protected static final String ATTRIBUTES_CLOSING = "</attributes>";

    protected static final String ATTRIBUTES_OPENING = "<attributes>";

    protected static final String CASE_PENALTY = "casePenalty";

    protected static final String CREATION_DATE = "creation_date";

    protected static final String CREATION_USER = "creation_user";

    protected static final String GROUP_ID = "group_id";

    protected static final String LOCAL_PENALTY = "localPenalty";

    protected static final String MACHINE_TRANSLATION_PENALTY = "machineTranslationPenalty";

    protected static final String MODIFICATION_DATE = "modification_date";

    protected static final String MODIFICATION_USER = "modification_user";

    protected static final String MT = "mt";

    protected static final String MULTIPLE_TRANSLATION_PENALTY = "multipleTranslationPenalty";

    /**
     * The value "nonliteral" does not match the constant name, as with PUNCTUATION_PENALTY,
     * SPECIAL_CHAR_PENALTY, TAG_PENALTY and WHITESPACE_PENALTY.
     */
    protected static final String NON_LITERAL_PENALTY = "nonliteral";

    protected static final String PRIVATE_PENALTY = "privatePenalty";

    protected static final String PUBLIC_PENALTY = "publicPenalty";

    protected static final String PUNCTUATION_PENALTY = "punctuation";

    protected static final String REMOTE_PENALTY = "remotePenalty";

    protected static final String SCORE = "score";

    protected static final String SECONDARY_PENALTY = "secondaryPenalty";

    protected static final String SECONDARY_TM = "secondaryTm";

    protected static final String SEGMENT_EDIT_STATUS = "segmentEditStatus";

    protected static final String SEGMENT_POS = "segment_pos";

    protected static final String SHOW_SCORE = "show_score";

    protected static final String SINGLE_WORD_PENALTY = "singleWordPenalty";

    protected static final String SPECIAL_CHAR_PENALTY = "specialchar";

    protected static final String TAG_PENALTY = "tag";

    protected static final String TM_NAME = "tm_name";

    protected static final String TOTAL_PENALTIES = "totalPenalties";

    protected static final String WHITESPACE_PENALTY = "whitespace";

    /**
     * Throws so the class is never instantiated, even through reflection.
     */
    private TmTableViewServiceConstants() {
        throw new IllegalStateException("Utility class");
    }

}
