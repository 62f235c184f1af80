/*
 * Immutable pair of an error message and an optional signature of what caused it.
 */
package org.brarimex.editor.commons.error;

public class ErrorMessageHolder {

    /**
     * This may be null.
     */
    private String _causerSignature;

    private String _errorMessage;

    /**
     * Leaves the causer signature null.
     */
    public ErrorMessageHolder(String errorMessage) {
        this(errorMessage, null);
    }

    public ErrorMessageHolder(String errorMessage, String causerSignature) {
        _errorMessage = errorMessage;
        _causerSignature = causerSignature;
    }

    public String getCauserSignature() {
        return _causerSignature;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }
}
