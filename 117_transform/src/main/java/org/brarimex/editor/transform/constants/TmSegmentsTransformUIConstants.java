/*
 * String keys for TM match rows and their differences, held in a class that cannot be
 * instantiated. Several of them are used by TmTableTransformMutualData and
 * TmTableLookupTransformCommons.
 */
package org.brarimex.editor.transform.constants;

public class TmSegmentsTransformUIConstants {

    public static final String CREATION_DATE = "creationDate";

    public static final String CREATION_USER = "creationUser";

    public static final String DIFERENCE = "difference";

    public static final String ENGINE_ID = "engineId";

    public static final String MACHINE_TRANSLATION = "machineTranslation";

    public static final String MATCHES = "matches";

    public static final String PENALTIES = "penalties";

    /**
     * getTmLookupPrimaryData nests the primary map under this key, so the other row entries sit
     * beside it, not inside it.
     */
    public static final String PRIMARY_DATA = "primaryData";

    public static final String REPLACEMENT_TYPES = "replacementTypes";

    public static final String SECONDARY_TM = "secondaryTm";

    public static final String SEGMENT_INDEX = "segmentIndex";

    /**
     * Carries configuration.isAllowScore() for every row, next to the SCORE string itself.
     */
    public static final String SHOW_SCORE = "showScore";

    public static final String SOURCE_MATCH = "sourceMatch";

    public static final String TARGET_MATCH = "targetMatch";

    public static final String SOURCE_DIFFERENCES = "sourceDifferences";

    public static final String TM_CONTENT = "tmContent";

    public static final String TM_DIFFERENCES = "tmDifferences";

    public static final String TM_NAME = "tmName";

    public static final String TU_ID = "tuId";

    public static final String WORKGROUP = "workgroup";

    private TmSegmentsTransformUIConstants() {
    }
}
