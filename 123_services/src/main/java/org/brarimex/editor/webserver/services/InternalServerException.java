/*
 * Reports an internal failure. It can carry presentation data, but the constructor never sets that
 * data.
 */
package org.brarimex.editor.webserver.services;

import org.brarimex.editor.commons.services.ViewableException;

/**
 * An internal failure; the servlets answer it with HTTP 500.
 */
public class InternalServerException extends ViewableException {
    private static final long serialVersionUID = -1472093446250960617L;

    /**
     * Stays null until the setter is called, so any reader of the getter must accept null.
     */
    private InternalServerExceptionAdditionalData _internalServerExceptionAdditionalData;

    /**
     * A message and a viewable flag are the only way to build this exception; the additional data
     * has to be attached afterwards.
     */
    public InternalServerException(String message, boolean viewable) {
        super(message, viewable);
    }

    public InternalServerExceptionAdditionalData getInternalServerExceptionAdditionalData() {
        return _internalServerExceptionAdditionalData;
    }

    public void setInternalServerExceptionAdditionalData(
            InternalServerExceptionAdditionalData internalServerExceptionAdditionalData) {
        _internalServerExceptionAdditionalData = internalServerExceptionAdditionalData;
    }
}
