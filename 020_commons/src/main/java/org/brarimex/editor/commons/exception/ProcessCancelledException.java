/*
 * ViewableException for a cancelled action, always carrying the fixed message "Action aborted" and
 * passing false as its flag, optionally with a cause.
 */
package org.brarimex.editor.commons.exception;

import org.brarimex.editor.commons.services.ViewableException;

public class ProcessCancelledException extends ViewableException {

	private static final String ACTION_ABORTED = "Action aborted";

	private static final long serialVersionUID = -2894554770960962520L;

	public ProcessCancelledException() {
		super(ACTION_ABORTED, false);
	}

	public ProcessCancelledException(Throwable e) {
		super(ACTION_ABORTED, e, false);
	}
}
