/*
 * ProgressBarExecutionQueue throws this ViewableException subtype when a progress bar is started
 * while queued operations or a queue from an earlier delayed start still exist. Each constructor
 * forwards its message, cause and viewable flag to ViewableException unchanged. The queue always
 * passes false as the viewable flag.
 */
package org.brarimex.editor.actions.progressbar;

import org.brarimex.editor.commons.services.ViewableException;

public class ProgressbarException extends ViewableException {

	private static final long serialVersionUID = 3028636518379956399L;

	public ProgressbarException() {
		super();
	}

	public ProgressbarException(boolean viewable) {
		super(viewable);
	}

	public ProgressbarException(String message) {
		super(message);
	}

	public ProgressbarException(String message, boolean viewable) {
		super(message, viewable);
	}

	public ProgressbarException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProgressbarException(String message, Throwable cause, boolean viewable) {
		super(message, cause, viewable);
	}

	public ProgressbarException(Throwable cause) {
		super(cause);
	}

	public ProgressbarException(Throwable cause, boolean viewable) {
		super(cause, viewable);
	}

	public ProgressbarException(ViewableException cause) {
		super(cause);
	}
}
