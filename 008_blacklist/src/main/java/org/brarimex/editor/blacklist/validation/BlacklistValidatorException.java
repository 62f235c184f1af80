/*
 * Exception raised by blacklist validation. Each constructor passes its arguments unchanged to the
 * matching ViewableException constructor, so the message, the cause and the isViewable flag are
 * handled by that superclass. BlacklistValidator uses only the message-and-flag form, always with
 * true.
 */
package org.brarimex.editor.blacklist.validation;

import org.brarimex.editor.commons.services.ViewableException;

public class BlacklistValidatorException extends ViewableException {

    /**
     * A fixed value keeps serialized instances compatible across builds that leave the class's
     * serialized form unchanged.
     */
    private static final long serialVersionUID = 2789803625302848782L;

    public BlacklistValidatorException() {
        super();
    }

    public BlacklistValidatorException(boolean isViewable) {
        super(isViewable);
    }

    public BlacklistValidatorException(String message) {
        super(message);
    }

    public BlacklistValidatorException(String message, boolean isViewable) {
        super(message, isViewable);
    }

    public BlacklistValidatorException(String message, Throwable cause) {
        super(message, cause);
    }

    public BlacklistValidatorException(String message, Throwable cause, boolean isViewable) {
        super(message, cause, isViewable);
    }

    public BlacklistValidatorException(Throwable cause) {
        super(cause);
    }

    public BlacklistValidatorException(Throwable cause, boolean isViewable) {
        super(cause, isViewable);
    }

    public BlacklistValidatorException(ViewableException causeException) {
        super(causeException);
    }
}
