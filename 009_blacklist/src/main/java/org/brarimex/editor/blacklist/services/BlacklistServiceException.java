/*
 * Exception for blacklist service failures; each constructor forwards its arguments unchanged to
 * the ViewableException constructor with the same parameters. The variants that take a boolean
 * pass a viewable flag. LocalBlacklistPathPreparator sets that flag to true together with messages
 * taken from Messages.
 */
package org.brarimex.editor.blacklist.services;

import org.brarimex.editor.commons.services.ViewableException;

public class BlacklistServiceException extends ViewableException {

    private static final long serialVersionUID = 1L;

    public BlacklistServiceException() {
        super();
    }

    public BlacklistServiceException(boolean viewable) {
        super(viewable);
    }

    public BlacklistServiceException(String message) {
        super(message);
    }

    public BlacklistServiceException(String message, boolean viewable) {
        super(message, viewable);
    }

    public BlacklistServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public BlacklistServiceException(String message, Throwable cause, boolean viewable) {
        super(message, cause, viewable);
    }

    public BlacklistServiceException(Throwable cause) {
        super(cause);
    }

    public BlacklistServiceException(Throwable cause, boolean viewable) {
        super(cause, viewable);
    }

    /**
     * Java picks this overload over the Throwable one whenever the argument's static type is
     * ViewableException.
     */
    public BlacklistServiceException(ViewableException cause) {
        super(cause);
    }
}
