/*
 * Options for one find or replace run, on top of the iteration settings of
 * IteratableProcessorConfig: case sensitivity, ignoring non-breaking spaces, regex, whole words,
 * and whether the run is new or restarted. Every flag starts false.
 */
package org.brarimex.editor.xliff.services.findreplace;

import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;

public class FindReplaceServiceConfig extends IteratableProcessorConfig {

	/**
	 * Its sense is the opposite of ignoreCase in FindReplaceConfigurationItem. When copying, true
	 * there must become false here.
	 */
	private boolean _caseSensitive;
	private boolean _ignoreNbsp;
	private boolean _newOperation;
	private boolean _restartedOperation;
	private boolean _useRegex;
	private boolean _wholeWordsOnly;

	public FindReplaceServiceConfig(XliffDocumentHolder documentHolder) {
		super(documentHolder);

		// Installs a DummyProcessMonitor so the config always has a monitor. Callers that want
		// progress reporting replace it with setMonitor.
		setMonitor(new DummyProcessMonitor());
	}

	public boolean isCaseSensitive() {
		return _caseSensitive;
	}

	public boolean isIgnoreNbsp() {
		return _ignoreNbsp;
	}

	public boolean isNewOperation() {
		return _newOperation;
	}

	public boolean isRestartedOperation() {
		return _restartedOperation;
	}

	public boolean isUseRegex() {
		return _useRegex;
	}

	public boolean isWholeWordsOnly() {
		return _wholeWordsOnly;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		_caseSensitive = caseSensitive;
	}

	public void setIgnoreNbsp(boolean ignoreNonBreakingSpace) {
		_ignoreNbsp = ignoreNonBreakingSpace;
	}

	public void setNewOperation(boolean newOperation) {
		_newOperation = newOperation;
	}

	public void setRestartedOperation(boolean restartedOperation) {
		_restartedOperation = restartedOperation;
	}

	public void setUseRegex(boolean useRegex) {
		_useRegex = useRegex;
	}

	public void setWholeWordsOnly(boolean wholeWordsOnly) {
		_wholeWordsOnly = wholeWordsOnly;
	}
	
}
