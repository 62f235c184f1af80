/*
 * Holds the localized prefix for merged file names, read from Messages once when the class loads.
 */
package org.brarimex.editor.wui.elements;

public class XliffFileHeaderConstants {
    public static final String MERGED_FILENAME_PREFIX = Messages.getString("XliffFileHeaderConstants.0"); //$NON-NLS-1$

    /**
     * The constructor throws, so even a reflective attempt to create an instance fails.
     */
    private XliffFileHeaderConstants() {
        throw new IllegalStateException("Utility class"); //$NON-NLS-1$
    }
}
