/*
 * TM type names whose values equal the type strings that TmUrlHelper.correct accepts.
 */
package org.brarimex.editor.tm.services;

public class TmViewConstants {

    public static final String GLTM = "gltm";

    public static final String HTTP = "http";

    public static final String LOCAL = "local";

    public static final String WFATM = "wfa";

    private TmViewConstants() {
    }

}
