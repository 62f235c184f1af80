/*
 * Carries a job's id, status, untyped result and retry flag. The fields are filled either through
 * one of the two constructors or through the setters.
 */
package org.brarimex.editor.concentric.services.dto;

public class JobInfoResponseDto {

	private String id;

	/**
	 * Typed as Object, so any payload type fits and readers must cast it.
	 */
	private Object result;

	private boolean retry;

	private String status;

	public JobInfoResponseDto() {
	}

	public JobInfoResponseDto(String id, String status, Object result) {
		this.id = id;
		this.status = status;
		this.result = result;
	}

	/**
	 * Sets only id and retry, leaving status and result null.
	 */
	public JobInfoResponseDto(String id, boolean retry) {
		this.id = id;
		this.retry = retry;
	}

	public String getId() {
		return id;
	}

	public Object getResult() {
		return result;
	}

	public String getStatus() {
		return status;
	}

	public boolean isRetry() {
		return retry;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public void setRetry(boolean retry) {
		this.retry = retry;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
