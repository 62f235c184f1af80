/*
 * Supplies the supported file extension and a display description derived from it; not
 * instantiable.
 */
package org.brarimex.editor.commons.constants;

public class XliffConstants {

    public static final String SUPPORTED_EXTENSION = "txlf";

    /**
     * This is recomputed from SUPPORTED_EXTENSION, so changing the extension also changes its
     * upper-cased and (*.ext) parts here.
     */
    public static final String SUPPORTED_EXTENSION_DESCRIPTION = "WF " + SUPPORTED_EXTENSION.toUpperCase()
            + " Document (*." + SUPPORTED_EXTENSION + ")";

    private XliffConstants() {

        throw new IllegalStateException("Utility class");

    }
}
