/*
 * Unchecked exception for failures of a source content check; as a RuntimeException it need not be
 * caught even though checkContent declares it, and its four constructors pass straight to the
 * superclass.
 */
package org.brarimex.editor.xliff.services;

public class SourceContentCheckerException extends RuntimeException {
	private static final long serialVersionUID = -5947697493984411748L;

	public SourceContentCheckerException() {
	}

	public SourceContentCheckerException(String message) {
		super(message);
	}

	public SourceContentCheckerException(String message, Throwable cause) {
		super(message, cause);
	}

	public SourceContentCheckerException(Throwable cause) {
		super(cause);
	}
}
