/*
 * Groups key strings as named constants. All of them except TEST_ID repeat a name and value from
 * TranscheckConstants, so a value changed in one class is not changed in the other.
 */
package org.brarimex.editor.transcheck.util;

public class TranscheckStoragerConstants {

    public static final String ACTIVE_TRANSCHECK = "activeTranscheck";

    public static final String ENABLED = "enabled";

    public static final String PROPERTIES = "properties";

    public static final String PROPERTY = "property";

    public static final String PROPERTY_CURRENT_VALUE = "propertyCurrentValue";

    public static final String PROPERTY_PRETTY_NAME = "propertyPrettyName";

    public static final String PROPERTY_TYPE = "propertyType";

    public static final String PROPERTY_UGLY_NAME = "propertyUglyName";

    public static final String TRANSCHECK = "transcheck";

    public static final String TRANSCHECK_DISPLAY_NAME = "transcheckDisplayName";

    public static final String TRANSCHECKS = "transchecks";

    public static final String UGLY_TRANSCHECK_NAME = "uglyName";

    public static final String TEST_ID = "testId";

    /**
     * Throwing from the private constructor stops instantiation, including through reflection.
     */
    private TranscheckStoragerConstants() {
        throw new IllegalStateException("Utility class");
    }
}
