/*
 * Deprecated ViewableException subtype. Each constructor passes its arguments straight to the
 * matching parent constructor, covering message, cause and the viewable flag in their
 * combinations, plus one that takes another ViewableException.
 */
package org.brarimex.editor.transcheck.services;

import org.brarimex.editor.commons.services.ViewableException;

@Deprecated
public class TranscheckServiceException extends ViewableException {

    /**
     * Fixed serial version, so serialized instances stay readable as long as it is unchanged;
     * altering it breaks reading forms written earlier.
     */
    private static final long serialVersionUID = -8308537298702995400L;

    public TranscheckServiceException() {
        super();
    }

    public TranscheckServiceException(boolean viewable) {
        super(viewable);
    }

    public TranscheckServiceException(String message) {
        super(message);
    }

    public TranscheckServiceException(String message, boolean viewable) {
        super(message, viewable);
    }

    public TranscheckServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public TranscheckServiceException(String message, Throwable cause, boolean viewable) {
        super(message, cause, viewable);
    }

    public TranscheckServiceException(Throwable cause) {
        super(cause);
    }

    public TranscheckServiceException(Throwable cause, boolean viewable) {
        super(cause, viewable);
    }

    public TranscheckServiceException(ViewableException e) {
        super(e);
    }
}
