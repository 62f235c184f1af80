/*
 * Holds string keys shared by the filter services code; the private constructor throws, so the
 * class is never instantiated and serves only as a holder of constants.
 */
package org.brarimex.editor.filters.services;

public class GUIConstants {

    public static final String CONFIG = "config";
    public static final String CONFIG_NAME = "configName";
    public static final String DEFAULT = "default";
    public static final String FIELD_LABEL = "fieldLabel";
    public static final String FILE_FORMAT = "fileFormat";
    public static final String NAME = "name";

    private GUIConstants() {
        throw new IllegalStateException("Utility class");
    }
}
