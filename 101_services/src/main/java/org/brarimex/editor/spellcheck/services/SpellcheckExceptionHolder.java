/*
 * Pairs an exception with the message and causer signature kept by ErrorMessageHolder; the
 * no-argument constructor leaves all three null.
 */
package org.brarimex.editor.spellcheck.services;

import org.brarimex.editor.commons.error.ErrorMessageHolder;

public class SpellcheckExceptionHolder extends ErrorMessageHolder {

    private final Exception _exception;

    public SpellcheckExceptionHolder() {
        this(null, null, null);
    }

    public SpellcheckExceptionHolder(Exception exception, String message, String causerSignature) {
        super(message, causerSignature);
        _exception = exception;
    }

    public Exception getException() {
        return _exception;
    }

}
