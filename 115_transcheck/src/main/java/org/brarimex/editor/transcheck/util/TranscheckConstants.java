/*
 * Gathers string keys and type tags as named constants, so code that builds or reads maps and JSON
 * can refer to each field by name instead of repeating the literal text.
 */
package org.brarimex.editor.transcheck.util;

public class TranscheckConstants {

    public static final String ACTIVE_TRANSCHECK = "activeTranscheck";

    public static final String CURRENT_VALUE = "currentValue";

    public static final String ENABLED = "enabled";

    public static final String INITIAL_TRANSCHECK_NAME = "initialTranscheckName";

    public static final String PROPERTIES = "properties";

    public static final String PROPERTY = "property";

    public static final String PROPERTY_ALLOWED_VALUES = "propertyAllowedValues";

    public static final String PROPERTY_CURRENT_VALUE = "propertyCurrentValue";

    public static final String PROPERTY_PRETTY_NAME = "propertyPrettyName";

    public static final String PROPERTY_TYPE = "propertyType";

    public static final String PROPERTY_UGLY_NAME = "propertyUglyName";

    public static final String SUPPORTED_VALUES = "supportedValues";

    public static final String TRANSCHECK = "transcheck";

    public static final String TRANSCHECK_DISPLAY_NAME = "transcheckDisplayName";

    public static final String TRANSCHECKS = "transchecks";

    /**
     * Unlike the keys above, the TYPE_ constants hold short tag values. Changing any of these
     * strings changes the exact text emitted or compared wherever the constant is used.
     */
    public static final String TYPE = "type";

    public static final String TYPE_CHECK = "check";

    public static final String TYPE_COMBO = "combo";

    public static final String TYPE_FILE = "file";

    public static final String TYPE_GRID = "grid";

    public static final String TYPE_NUMBER = "number";

    public static final String TYPE_TEXT = "text";

    public static final String UGLY_TRANSCHECK_NAME = "uglyName";

    public static final String VALUE_HOLDER_TYPE = "valueHolderType";

    /**
     * The private constructor throws, so the class cannot be instantiated even through reflection.
     * It exists only to hold the static fields.
     */
    private TranscheckConstants() {
        throw new IllegalStateException("Utility class");
    }
}
