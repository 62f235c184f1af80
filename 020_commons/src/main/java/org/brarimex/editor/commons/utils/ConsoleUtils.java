/*
 * Builds a banner string that makes a message stand out in console logs.
 */
package org.brarimex.editor.commons.utils;

public class ConsoleUtils {

    private ConsoleUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * For "Ready" this returns a platform newline, a line of asterisks, then tab, tab, "Ready",
     * tab, tab, "!!!", another platform newline and asterisks. A null message gives an empty
     * string.
     */
    public static String consoleBigLog(String message) {
        if (message == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(StringUtils.PLATFORM_NEWLINE);
        builder.append("************************************************************\n");
        builder.append("\t\t");
        builder.append(message);
        builder.append("\t\t!!!");
        builder.append(StringUtils.PLATFORM_NEWLINE);
        builder.append("************************************************************\n");
        return builder.toString();
    }
}
