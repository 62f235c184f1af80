/*
 * Holds one shared key string for initial settings and cannot be instantiated.
 */
package org.brarimex.editor.commons.constants;

public class ContextConstants {

    public final static String INITIAL_SETTINGS = "initialSettings";

    private ContextConstants() {

    }
}
