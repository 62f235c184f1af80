package org.brarimex.editor.concentric.services.exception;

/**
 * A Concentric job ended without a usable result. Checked, like CombinedReportOrchestratorException.
 */
public class JobExecutionException extends Exception {

	private static final long serialVersionUID = 3316125745903917245L;

	public JobExecutionException(String message) {
		super(message);
	}

	/**
	 * Keeps the cause so ExceptionUtils.findCause can reach the first failure.
	 */
	public JobExecutionException(String message, Throwable cause) {
		super(message, cause);
	}
}
