/*
 * Holds the keys under which context URLs are stored as paragraph user attributes; the class
 * cannot be instantiated.
 */
package org.brarimex.editor.xliff.commons.utils;

public class ParagraphUserAttributes {

    public static final String OPP_USER_ATTRIBUTE_KEY = "context_url";
    public static final String STATIC_CONTEXT_ATTRIBUTE_KEY = "static_context_url";

    private ParagraphUserAttributes() {
        // not to be instantiated
    }
}
