/*
 * Exception type for the command manager interfaces. Every constructor forwards its arguments
 * unchanged to the matching ViewableException constructor, so message, cause and viewable flag are
 * all handled there. The constructor that takes a ViewableException lets an existing one be
 * wrapped as this type.
 */
package org.brarimex.editor.xliff.command;

import org.brarimex.editor.commons.services.ViewableException;

public class CommandManagerException extends ViewableException {

	private static final long serialVersionUID = -3938924947709194011L;

	public CommandManagerException(String msg, boolean viewable) {
		super(msg, viewable);
	}

	public CommandManagerException(String msg, Throwable cause, boolean viewable) {
		super(msg, cause, viewable);
	}

	public CommandManagerException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public CommandManagerException(Throwable cause, boolean viewable) {
		super(cause, viewable);
	}

	public CommandManagerException(Throwable cause) {
		super(cause);
	}

	public CommandManagerException(ViewableException x) {
		super(x);
	}

	public CommandManagerException() {
		super();
	}

	public CommandManagerException(boolean viewable) {
		super(viewable);
	}

	public CommandManagerException(String msg) {
		super(msg);
	}

}
