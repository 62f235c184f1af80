package org.brarimex.editor.concentric.services;

import java.util.Map;

/**
 * Contains the result of an async operation.
 */
public class CombinedReportResult {

	private String errorMessage;

	/**
	 * Stays 0 unless set, so 0 can also mean the time was never recorded.
	 */
	private long executionTimeMs;

	private String jobId;

	private Map<String, String> result;

	private String status;

	public CombinedReportResult() {
	}

	/**
	 * The error message, result and execution time stay at their defaults (null, null, 0) until
	 * set.
	 */
	public CombinedReportResult(String jobId, String status) {
		this.jobId = jobId;
		this.status = status;
	}

	/**
	 * @return the error message if failed, null otherwise
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @return the execution time in milliseconds
	 */
	public long getExecutionTimeMs() {
		return executionTimeMs;
	}

	/**
	 * @return the job Id
	 */
	public String getJobId() {
		return jobId;
	}

	/**
	 * @return the result data
	 */
	public Map<String, String> getResult() {
		return result;
	}

	/**
	 * @return the job status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Success needs both the exact status "COMPLETED" and no error message, so a completed job
	 * that still has an error message counts as failed. A null status is never a success.
	 */
	public boolean isSuccess() {
		return "COMPLETED".equals(status) && errorMessage == null;
	}

	/**
	 * @param errorMessage sets the error message
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * @param executionTimeMs the execution time to set
	 */
	public void setExecutionTimeMs(long executionTimeMs) {
		this.executionTimeMs = executionTimeMs;
	}

	/**
	 * @param jobId the job Id
	 */
	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	/**
	 * @param result the result to set
	 */
	public void setResult(Map<String, String> result) {
		this.result = result;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}
}
