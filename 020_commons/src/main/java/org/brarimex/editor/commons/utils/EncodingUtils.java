package org.brarimex.editor.commons.utils;

import java.util.regex.Pattern;

public class EncodingUtils {

    private static Pattern lineSeparatorPattern = Pattern.compile("\u2028");

    private static Pattern paragraphSeparatorPattern = Pattern.compile("\u2029");

    private EncodingUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Replaces the special symbols U+2028 and U+2029, which are handled like line breaks,
     * with their numeric character references.
     */
    public static String replaceProblematicSymbols(String string) {

        string = lineSeparatorPattern.matcher(string).replaceAll("&#8232;"); //$NON-NLS-1$
        string = paragraphSeparatorPattern.matcher(string).replaceAll("&#8233;"); //$NON-NLS-1$

        return string;
    }
}
