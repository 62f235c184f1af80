/*
 * Holds the shared key string named for the HTTP request and cannot be instantiated.
 */
package org.brarimex.editor.commons.constants;

public class HttpRequestConstants {

    public final static String HTTP_REQUEST = "httpRequest";

    private HttpRequestConstants() {

    }
}
