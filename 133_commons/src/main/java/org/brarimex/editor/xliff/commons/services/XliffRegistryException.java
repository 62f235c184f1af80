/*
 * Exception for document registry operations, built on ViewableException. Each constructor passes
 * its arguments unchanged to the matching superclass constructor, so the message, the cause and
 * the viewable flag are all handled there. Constructors without a viewable argument leave that
 * flag to the superclass.
 */
package org.brarimex.editor.xliff.commons.services;

import org.brarimex.editor.commons.services.ViewableException;

public class XliffRegistryException extends ViewableException {
    
	private static final long serialVersionUID = -5453211593738145004L;

	public XliffRegistryException() {
        super();
    }


    public XliffRegistryException(boolean viewable) {
        super(viewable);
    }


    public XliffRegistryException(String message) {
        super(message);
    }


    public XliffRegistryException(String message, boolean viewable) {
        super(message, viewable);
    }


    public XliffRegistryException(String message, Throwable cause) {
        super(message, cause);
    }


    public XliffRegistryException(String message, Throwable cause, boolean viewable) {
        super(message, cause, viewable);
    }


    public XliffRegistryException(Throwable cause) {
        super(cause);
    }


    public XliffRegistryException(Throwable cause, boolean viewable) {
        super(cause, viewable);
    }


    /**
     * Passes an existing ViewableException straight to the superclass constructor that takes one.
     */
    public XliffRegistryException(ViewableException e) {
        super(e);
    }

}
