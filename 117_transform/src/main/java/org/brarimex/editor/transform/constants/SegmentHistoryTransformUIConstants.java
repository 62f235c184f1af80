/*
 * String keys for segment history entries: added and removed text, values and revision location
 * and type. The class cannot be instantiated.
 */
package org.brarimex.editor.transform.constants;

public class SegmentHistoryTransformUIConstants {
    // Constants for transform
    public static final String ADDED_TEXT = "addedText";

    public static final String PREVIOUS_VALUE = "previousValue";

    public static final String REMOVED_TEXT = "removedText";

    public static final String VALUE = "value";

    public static final String REVISION_LOCATION = "revisionLocation";

    public static final String REVISION_TYPE = "revisionType";

    private SegmentHistoryTransformUIConstants() {
    }
}
