/*
 * Lists the failure kinds that a bilingment save can report, each with a default English message
 * read through getDefaultMessage.
 */
package org.brarimex.editor.xliff.services.saver;

public enum BilingmentSaverErrorType {

    ALIGN_ERROR("An unexpected error occurred during align of the file."),

    INVALID_FILTER("FilterService for requested file must be registered!"),

    SOURCE_FILE_MISSING("Invalid source file!"),

    TARGET_FILE_MISSING("Invalid target file!"),

    XLIFF_ERROR("Invalid or corrupted xliff file.");

    /**
     * Set once by the constructor and never changed afterward.
     */
    private String _defaultMessage;

    BilingmentSaverErrorType(String defaultMessage) {
        _defaultMessage = defaultMessage;
    }

    public String getDefaultMessage() {
        return _defaultMessage;
    }
}
