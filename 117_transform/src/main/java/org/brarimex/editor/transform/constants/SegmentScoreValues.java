/*
 * Score column strings. The TM lookup uses SCORE_MT for MT, SCORE_INDICATOR for 0, NO_SCORE for
 * negative or missing scores, and SCORE_IN_CONTEXT_MATCH for 100 in context.
 */
package org.brarimex.editor.transform.constants;

public class SegmentScoreValues {

    public static final String NO_SCORE = "";

    public static final String SCORE_ALIGN = "Align";

    public static final String SCORE_MT = "MT";

    public static final String SCORE_CLIENT_PROVIDED = "Client";

    public static final String SCORE_EXACT_MATCH = "100%";

    public static final String SCORE_IN_CONTEXT_MATCH = "100+%";

    public static final String SCORE_INDICATOR = "-";

    private SegmentScoreValues() {
    }
}
