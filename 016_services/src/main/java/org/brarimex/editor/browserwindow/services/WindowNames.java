/*
 * Seven lower-case string constants naming views such as the editor, home and project views. The
 * private constructor throws, so the class is never instantiated.
 */
package org.brarimex.editor.browserwindow.services;

public class WindowNames {

    public static final String BLACKLISTADMINVIEW = "blacklistadminview";

    public static final String EDITORVIEW = "editorview";

    public static final String HOMEVIEW = "homeview";

    public static final String PROJECTVIEW = "projectview";

    public static final String QUICKTOOLSVIEW = "quicktoolsview";

    public static final String TERMINOLOGYADMINVIEW = "terminologyadminview";

    public static final String TMADMINVIEW = "tmadminview";

    private WindowNames() {
        throw new IllegalStateException("Utility class");
    }
}
