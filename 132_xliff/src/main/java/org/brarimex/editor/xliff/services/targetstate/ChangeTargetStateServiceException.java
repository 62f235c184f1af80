/*
 * Exception that ChangeTargetStateService methods declare for failed target-state changes. Each
 * constructor hands its arguments unchanged to the matching ViewableException constructor, so the
 * message, cause and viewable flag behave as the parent defines them.
 */
package org.brarimex.editor.xliff.services.targetstate;

import org.brarimex.editor.commons.services.ViewableException;

public class ChangeTargetStateServiceException extends ViewableException {

	/**
	 * A fixed serial version keeps serialized instances compatible across builds as long as the
	 * class shape stays the same.
	 */
	private static final long serialVersionUID = -2415130279694668592L;

	public ChangeTargetStateServiceException() {
		super();
	}

	public ChangeTargetStateServiceException(boolean viewable) {
		super(viewable);
	}

	public ChangeTargetStateServiceException(String message) {
		super(message);
	}

	public ChangeTargetStateServiceException(String message, boolean viewable) {
		super(message, viewable);
	}

	public ChangeTargetStateServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public ChangeTargetStateServiceException(String message, Throwable cause, boolean viewable) {
		super(message, cause, viewable);
	}

	public ChangeTargetStateServiceException(Throwable cause) {
		super(cause);
	}

	public ChangeTargetStateServiceException(Throwable cause, boolean viewable) {
		super(cause, viewable);
	}

	public ChangeTargetStateServiceException(ViewableException exception) {
		super(exception);
	}

}
