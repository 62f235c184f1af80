/*
 * Holds the string ids of the Quick Tools blacklist commands as constants.
 */
package org.brarimex.editor.quicktools.blacklist;

public class CommandIds {

    public static final String QT_LOAD_CREATE_LOCAL_BLACKLIST = "qtPrepareLocalBlacklist";

    public static final String QT_IMPORT_BLACKLIST = "qtImportBlacklist";

    public static final String QT_CREATE_LOCAL_BLACKLIST = "qtCreateLocalBlacklist";

    /**
     * The private constructor throws, so the class can never be instantiated, not even through
     * reflection.
     */
    private CommandIds() {
        throw new IllegalStateException("Utility class");
    }

}
