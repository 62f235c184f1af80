/*
 * Exception raised when opening an XLIFF file fails; every constructor passes its arguments
 * unchanged to the matching ViewableException constructor, so message, cause and the viewable flag
 * behave as in the parent class.
 */
package org.brarimex.editor.xliff.services.operator;

import org.brarimex.editor.commons.services.ViewableException;

public class XliffFileOpenerException extends ViewableException {

	private static final long serialVersionUID = 1057785669018913601L;

	public XliffFileOpenerException() {
	}

	public XliffFileOpenerException(boolean viewable) {
		super(viewable);
	}

	public XliffFileOpenerException(String message) {
		super(message);
	}

	public XliffFileOpenerException(String message, boolean viewable) {
		super(message, viewable);
	}

	public XliffFileOpenerException(String message, Throwable cause) {
		super(message, cause);
	}

	public XliffFileOpenerException(String message,
									Throwable cause,
									boolean viewable) {
		super(message, cause, viewable);
	}

	public XliffFileOpenerException(Throwable cause) {
		super(cause);
	}

	public XliffFileOpenerException(Throwable cause, boolean viewable) {
		super(cause, viewable);
	}

	/**
	 * Wraps another ViewableException by handing it to the parent's single-argument constructor.
	 */
	public XliffFileOpenerException(ViewableException e) {
		super(e);
	}
}
