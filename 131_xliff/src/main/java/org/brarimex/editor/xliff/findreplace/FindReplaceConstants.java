/*
 * Holds the direction strings "forward" and "backward" as constants; the private constructor
 * prevents instantiation.
 */
package org.brarimex.editor.xliff.findreplace;

public class FindReplaceConstants {

    public static final String BACKWARD = "backward";
    public static final String FORWARD = "forward";

    private FindReplaceConstants() {
    }
}
