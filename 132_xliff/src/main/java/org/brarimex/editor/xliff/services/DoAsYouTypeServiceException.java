/*
 * Exception type declared by DoAsYouTypeService.processAsYouType. Its constructors forward
 * straight to ViewableException, covering every combination of message, cause and viewable flag.
 * One more constructor wraps an existing ViewableException.
 */
package org.brarimex.editor.xliff.services;

import org.brarimex.editor.commons.services.ViewableException;

public class DoAsYouTypeServiceException extends ViewableException {

    private static final long serialVersionUID = 1L;

    public DoAsYouTypeServiceException() {
    }

    public DoAsYouTypeServiceException(boolean viewable) {
	super(viewable);
    }

    public DoAsYouTypeServiceException(String message) {
	super(message);
    }

    public DoAsYouTypeServiceException(String message, boolean viewable) {
	super(message, viewable);
    }

    public DoAsYouTypeServiceException(String message, Throwable cause) {
	super(message, cause);
    }

    public DoAsYouTypeServiceException(String message, Throwable cause, boolean viewable) {
	super(message, cause, viewable);
    }

    public DoAsYouTypeServiceException(Throwable cause) {
	super(cause);
    }

    public DoAsYouTypeServiceException(Throwable cause, boolean viewable) {
	super(cause, viewable);
    }

    public DoAsYouTypeServiceException(ViewableException e) {
	super(e);
    }
}
