/*
 * Outcome of one cleanup for a source and target locale pair. The constructor fixes the locales
 * and report path, and an error message may be added afterwards.
 */
package org.brarimex.editor.project.analyzer.services;

import org.brarimex.foundation.locale.Locale;

public class CleanupResultHolder {

	private String _errorMessage;

	private String _reportFilePath;

	private Locale _sourceLocale;

	private Locale _targetLocale;

	public CleanupResultHolder(Locale sourceLocale, Locale targetLocale, String reportFilePath) {
		_sourceLocale = sourceLocale;
		_targetLocale = targetLocale;
		_reportFilePath = reportFilePath;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		_errorMessage = errorMessage;
	}

	public String getReportFilePath() {
		return _reportFilePath;
	}

	public void setReportFilePath(String reportFilePath) {
		_reportFilePath = reportFilePath;
	}

	/**
	 * Any non-null message counts as an error, even an empty string; calling setErrorMessage(null)
	 * makes this false again.
	 */
	public boolean isErrorOccured() {
		return _errorMessage != null;
	}

	public Locale getSourceLocale() {
		return _sourceLocale;
	}

	public void setSourceLocale(Locale sourceLocale) {
		_sourceLocale = sourceLocale;
	}

	public Locale getTargetLocale() {
		return _targetLocale;
	}

	public void setTargetLocale(Locale targetLocale) {
		_targetLocale = targetLocale;
	}

}
