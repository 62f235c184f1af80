/*
 * Exception for SpellcheckService methods; each constructor hands its arguments straight to
 * ViewableException and matches SpellcheckProviderException one for one, including the form that
 * copies another ViewableException.
 */
package org.brarimex.editor.spellcheck.services;

import org.brarimex.editor.commons.services.ViewableException;

public class SpellcheckServiceException extends ViewableException {

    /**
     * Serialization id that differs from SpellcheckProviderException's, so the serialized forms of
     * the two types are told apart.
     */
    private static final long serialVersionUID = -8442939224074203090L;

    public SpellcheckServiceException() {
    }

    public SpellcheckServiceException(boolean viewable) {
        super(viewable);
    }

    public SpellcheckServiceException(String message) {
        super(message);
    }

    public SpellcheckServiceException(String message, boolean viewable) {
        super(message, viewable);
    }

    public SpellcheckServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public SpellcheckServiceException(String message, Throwable cause, boolean viewable) {
        super(message, cause, viewable);
    }

    public SpellcheckServiceException(Throwable cause) {
        super(cause);
    }

    public SpellcheckServiceException(Throwable cause, boolean viewable) {
        super(cause, viewable);
    }

    /**
     * Accepts any ViewableException, a SpellcheckProviderException included, since both types
     * extend it.
     */
    public SpellcheckServiceException(ViewableException viewableException) {
        super(viewableException);
    }

}
