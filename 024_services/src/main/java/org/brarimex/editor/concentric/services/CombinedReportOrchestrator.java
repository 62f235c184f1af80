package org.brarimex.editor.concentric.services;

import java.io.File;
import java.util.concurrent.TimeoutException;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.concentric.services.exception.CombinedReportOrchestratorException;
import org.brarimex.editor.concentric.services.exception.ConcentricApiException;
import org.brarimex.editor.concentric.services.exception.JobExecutionException;

/**
 * Orchestrates the combined report generation workflow.
 */
public interface CombinedReportOrchestrator {

	/**
	 * Checks if NextGen report generation is enabled in settings.
	 */
	boolean isNextGenReportEnabled();

	/**
	 * Runs NextGen report.
	 *
	 * @return reportId
	 */
	String runNextGenTranscheck(NextGenReportConfig config) throws ConcentricApiException;

	/**
	 * Generates a combined report file for the given NextGen report id.
	 */
	File generateCombinedReportFromNxgReportId(String reportId, File legacyReportFile, ProcessMonitor monitor)
			throws CombinedReportOrchestratorException, JobExecutionException, TimeoutException;
}
