/*
 * Seventeen string keys for penalty entries, in a class that cannot be instantiated.
 */
package org.brarimex.editor.transform.constants;

public class PenaltiesConstants {

    public static final String ALIGNMENT_PENALTY = "alignmentPenalty";

    public static final String ATTRIBUTE_PENALTY = "attributePenalty";

    public static final String LOCAL_PENALTY = "localPenalty";

    public static final String PUBLIC_PENALTY = "publicPenalty";

    public static final String PRIVATE_PENALTY = "privatePenalty";

    /**
     * The value is "nonliteralPenalty", not camel-cased after the constant name. Consumers must
     * match this exact string; SPECIAL_CHAR_PENALTY follows the same pattern.
     */
    public static final String NON_LITERAL_PENALTY = "nonliteralPenalty";

    public static final String REMOTE_PENALTY = "remotePenalty";

    public static final String CASE_PENALTY = "casePenalty";

    public static final String WHITESPACE_PENALTY = "whitespacePenalty";

    public static final String SPECIAL_CHAR_PENALTY = "specialcharPenalty";

    public static final String PUNCTUATION_PENALTY = "punctuationPenalty";

    public static final String SINGLE_WORD_PENALTY = "singleWordPenalty";

    public static final String SECONDARY_PENALTY = "secondaryPenalty";

    public static final String TAG_PENALTY = "tagPenalty";

    public static final String TOTAL_PENALTIES = "totalPenalties";

    public static final String MULTIPLE_TRANSLATION_PENALTY = "multipleTranslationPenalty";

    public static final String MACHINE_TRANSLATION_PENALTY = "machineTranslationPenalty";

    private PenaltiesConstants() {
    }
}
