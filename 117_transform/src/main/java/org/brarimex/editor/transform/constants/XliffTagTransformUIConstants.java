/*
 * String keys for XLIFF tag properties in transformed maps, held in a class that cannot be
 * instantiated.
 */
package org.brarimex.editor.transform.constants;

public class XliffTagTransformUIConstants {

    // Constants for transform
    public static final String CLOSING_TYPE = "closingType";

    public static final String CTYPE = "ctype";

    public static final String DISPLAY_TEXT = "displayText";

    public static final String EQUIV_TEXT = "equivText";

    public static final String NEXT_TAG_ID = "nextTagId";

    public static final String TAG = "tag";

    /**
     * The key string is "rid", shorter than the constant's name.
     */
    public static final String TAG_RID = "rid";

    public static final String TAG_TEXT = "tagText";

    public static final String TAG_TYPE = "tagType";

    private XliffTagTransformUIConstants() {
    }
}
