/*
 * String keys for segment flags and display properties in transformed segment maps, held in a
 * class that cannot be instantiated.
 */
package org.brarimex.editor.transform.constants;

public class SegmentsTransformUIConstants {

    // Constants for transform
    public static final String ADDITIONAL_REDO = "additionalRedo";

    public static final String CAN_BE_VERIFIED = "canBeVerified";

    public static final String COMMITED = "commited";

    public static final String EDITED_SOURCE = "editedSource";

    public static final String HIDE_NOTES = "hideNotes";

    public static final String LOCKED_SEGMENT = "lockedSegment";

    public static final String PARAGRAPH_MARK = "paragraphMark";

    public static final String PARAGRAPH_PAINTING = "paragraphPainting";

    public static final String REPETITION = "repetition";

    /**
     * Same string as TmSegmentsTransformUIConstants.SECONDARY_TM, so both name the same map entry.
     */
    public static final String SECONDARY_TM = "secondaryTm";

    /**
     * The key string is "fileId", which differs from the constant's name.
     */
    public static final String SUBDOC_FILE_ID = "fileId";

    public static final String SUBDOCUMENT_COLOR = "subdocumentColor";

    public static final String TRANSCHECK_INDICATOR = "transcheckIndicator";

    public static final String UNCONFIRMED = "unconfirmed";

    private SegmentsTransformUIConstants() {
    }
}
