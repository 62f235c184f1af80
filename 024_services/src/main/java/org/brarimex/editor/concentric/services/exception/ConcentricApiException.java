package org.brarimex.editor.concentric.services.exception;

/**
 * A call to the Concentric API failed. Checked, like CombinedReportOrchestratorException.
 */
public class ConcentricApiException extends Exception {

	private static final long serialVersionUID = -6603447261742593147L;

	public ConcentricApiException(String message) {
		super(message);
	}

	/**
	 * Keeps the cause so ExceptionUtils.findCause can reach the first failure.
	 */
	public ConcentricApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
