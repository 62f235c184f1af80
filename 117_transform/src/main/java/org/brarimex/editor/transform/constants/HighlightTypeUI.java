/*
 * String labels for three highlight kinds, in a holder class that cannot be instantiated.
 */
package org.brarimex.editor.transform.constants;

public class HighlightTypeUI {

    public static final String NONE = "none";

    public static final String ADDED = "added";

    public static final String REMOVED = "removed";

    private HighlightTypeUI() {

    }
}
