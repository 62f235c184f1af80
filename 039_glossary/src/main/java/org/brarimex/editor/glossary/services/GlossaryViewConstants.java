package org.brarimex.editor.glossary.services;

// Simple value class, that contains all string constants, used in glossary view
// module.
public class GlossaryViewConstants {

    public static final String GL = "gl";

    public static final String HTTP = "http";

    public static final String LOCAL = "local";

    public static final String WFA = "wfa";

    private GlossaryViewConstants() {
    }

}
