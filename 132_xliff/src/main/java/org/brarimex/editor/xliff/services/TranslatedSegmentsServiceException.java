/*
 * Unchecked exception for errors of a translated-segments service, offering the four standard
 * RuntimeException constructors; callers are not forced to catch it.
 */
package org.brarimex.editor.xliff.services;

public class TranslatedSegmentsServiceException extends RuntimeException {
	private static final long serialVersionUID = -5947697493984411748L;

	public TranslatedSegmentsServiceException() {
		super();
	}

	public TranslatedSegmentsServiceException(String message) {
		super(message);
	}

	public TranslatedSegmentsServiceException(String message, Throwable cause) {
		super(message, cause);
	}

	public TranslatedSegmentsServiceException(Throwable cause) {
		super(cause);
	}
}
