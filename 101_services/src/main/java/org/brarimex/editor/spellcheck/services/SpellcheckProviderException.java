/*
 * Exception for SpellCheckProvider.provideSpellCheckConnectionInfo; every constructor passes its
 * arguments unchanged to ViewableException, so the viewable flag and cause handling are defined
 * there.
 */
package org.brarimex.editor.spellcheck.services;

import org.brarimex.editor.commons.services.ViewableException;

public class SpellcheckProviderException extends ViewableException {

    /**
     * Fixed serialization id; serialized instances are matched against it, so changing it breaks
     * reading previously serialized forms.
     */
    private static final long serialVersionUID = -5419076333545644560L;

    /**
     * Relies on ViewableException's no-argument constructor, which Java calls implicitly here.
     */
    public SpellcheckProviderException() {
    }

    public SpellcheckProviderException(boolean viewable) {
        super(viewable);
    }

    public SpellcheckProviderException(String message) {
        super(message);
    }

    public SpellcheckProviderException(String message, boolean viewable) {
        super(message, viewable);
    }

    public SpellcheckProviderException(String message, Throwable cause) {
        super(message, cause);
    }

    public SpellcheckProviderException(String message, Throwable cause, boolean viewable) {
        super(message, cause, viewable);
    }

    public SpellcheckProviderException(Throwable cause) {
        super(cause);
    }

    public SpellcheckProviderException(Throwable cause, boolean viewable) {
        super(cause, viewable);
    }

    public SpellcheckProviderException(ViewableException viewableException) {
        super(viewableException);
    }

}
