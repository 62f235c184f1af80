/*
 * String keys for note details in transformed maps, held in a class that cannot be instantiated.
 */
package org.brarimex.editor.transform.constants;

public class NotesTransformUIConstants {

    // Constants for transform
    public static final String DATE = "noteDate";

    public static final String NOTE_CREATOR_ID = "noteCreatorId";

    public static final String NOTE_DETAILS = "noteDetails";

    public static final String NOTE_ID = "noteId";

    public static final String NOTE_TYPE = "noteType";

    public static final String NOTE_ORDINAL = "noteOrdinal";

    private NotesTransformUIConstants() {

    }
}
