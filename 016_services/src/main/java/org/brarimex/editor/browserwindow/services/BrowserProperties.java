/*
 * Constant key strings for a stored browser configuration path, a browser mode, and the
 * lightweight and heavyweight mode entries.
 */
package org.brarimex.editor.browserwindow.services;

public class BrowserProperties {

    public static final String STORE_BROWSER_CONFIGURATION_PATH = "browserConfiguration";

    public static final String STORE_BROWSER_MODE = "browserMode";

    public static final String STORE_BROWSER_LIGHTWEIGHT_MODE = "browserLightweightMode";

    public static final String STORE_BROWSER_HEAVYWEIGHT_MODE = "browserHeavyweightMode";

    /**
     * Throws so the class can never be instantiated, even through reflection.
     */
    private BrowserProperties() {
        throw new IllegalStateException("Utility class");
    }
}
