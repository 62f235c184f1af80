/*
 * Collects the outcome of a save: the translated output file and a map of errors keyed by error
 * type, queried through errorOccurred and hasError.
 */
package org.brarimex.editor.xliff.services.saver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BilingmentSaverResult {

    /**
     * Keyed by type, so adding the same type twice keeps only the last message; errorOccurred
     * becomes true as soon as any entry exists.
     */
    private final Map<BilingmentSaverErrorType, String> _errors = new HashMap<BilingmentSaverErrorType, String>();

    private File _translatedFile;

    public void addError(BilingmentSaverErrorType errorType) {
        // This overload stores an empty detail string instead of null.
        getErrors().put(errorType, ""); //$NON-NLS-1$
    }

    public void addError(BilingmentSaverErrorType errorType, String detailedMessage) {
        getErrors().put(errorType, detailedMessage);
    }

    public boolean errorOccurred() {
        return !getErrors().isEmpty();
    }

    /**
     * Returns the live map, so entries that callers add or remove change what errorOccurred and
     * hasError report.
     */
    public Map<BilingmentSaverErrorType, String> getErrors() {
        return _errors;
    }

    public File getTranslatedFile() {
        return _translatedFile;
    }

    public boolean hasError(BilingmentSaverErrorType errorType) {
        return getErrors().containsKey(errorType);
    }

    public void setTranslatedFile(File translatedFile) {
        _translatedFile = translatedFile;
    }
}
