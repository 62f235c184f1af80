/*
 * Checked exception declared by generateCombinedReportFromNxgReportId, so callers must catch or
 * declare it; it takes a message and an optional cause.
 */
package org.brarimex.editor.concentric.services.exception;

public class CombinedReportOrchestratorException extends Exception {

	private static final long serialVersionUID = 1L;

	public CombinedReportOrchestratorException(String message) {
		super(message);
	}

	public CombinedReportOrchestratorException(String message, Throwable cause) {
		super(message, cause);
	}
}
