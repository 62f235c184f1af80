/*
 * Carries the three strings of one log entry, filled through setters and read by
 * WriteJsLogController, which checks only the type, so message and stack trace may be null.
 */
package org.brarimex.editor.debug.mvc;

public class WriteJsLogParameter {

	private String _type;

	private String _message;

	private String _stackTrace;

	public WriteJsLogParameter() {
		super();
	}

	public String getMessage() {
		return _message;
	}

	public String getStackTrace() {
		return _stackTrace;
	}

	public String getType() {
		return _type;
	}

	public void setMessage(String message) {
		_message = message;
	}

	public void setStackTrace(String stackTrace) {
		_stackTrace = stackTrace;
	}

	public void setType(String type) {
		_type = type;
	}
}
