/*
 * Holds the shared "webapp" name; the class cannot be instantiated.
 */
package org.brarimex.editor.webserver.util;

public class WebserverConstants {

    public static final String WEBAPP = "webapp";

    private WebserverConstants() {
        throw new IllegalStateException("Utility class");
    }
}
