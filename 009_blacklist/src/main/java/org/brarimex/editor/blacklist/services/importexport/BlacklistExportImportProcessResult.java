/*
 * Mutable holder for the outcome of a blacklist export or import run, filled either from a batch
 * process result or from an import result. The two extract methods overwrite the shared counters,
 * error and message list, while the process id and the parse error are kept apart. Callers read
 * the fields through plain getters afterwards.
 */
package org.brarimex.editor.blacklist.services.importexport;

import java.util.List;

import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.importer.model.ImportResult;

public class BlacklistExportImportProcessResult {

	private int _committedItems;

	private Exception _error;

	private List<String> _errorMessages;

	/**
	 * Neither extract method writes this field, so only setParseError fills it.
	 */
	private String _parseError;

	private int _processedItems;

	private String _processId;

	/**
	 * The field starts null, so a list must be set first, either by setErrorMessages or by an
	 * extract method.
	 */
	public void addErrorMessage(String errorMessage) {
		getErrorMessages().add(errorMessage);
	}

	public void extractDataFromBatchProcessResult(BatchProcessResult batchProcessResult) {
		setCommittedItems(batchProcessResult.getCommittedItems());
		setError(batchProcessResult.getError());
		setErrorMessages(batchProcessResult.getErrorMessages());
		setProcessedItems(batchProcessResult.getProcessedItems());
		setProcessId(batchProcessResult.getProcessId());
	}

	/**
	 * The process id and parse error are left untouched, so values from any earlier call stay in
	 * place.
	 */
	public void extractDataFromImportResult(ImportResult importResult) {
		setCommittedItems(importResult.getCommittedItems());
		setError(importResult.getError());
		setErrorMessages(importResult.getErrorMessages());
		setProcessedItems(importResult.getProcessedItems());
	}

	public int getCommittedItems() {
		return _committedItems;
	}

	public Exception getError() {
		return _error;
	}

	public List<String> getErrorMessages() {
		return _errorMessages;
	}

	public String getParseError() {
		return _parseError;
	}

	public int getProcessedItems() {
		return _processedItems;
	}

	public String getProcessId() {
		return _processId;
	}

	public void setCommittedItems(int committedItems) {
		_committedItems = committedItems;
	}

	public void setError(Exception error) {
		_error = error;
	}

	public void setErrorMessages(List<String> errorMessages) {
		_errorMessages = errorMessages;
	}

	public void setParseError(String parseError) {
		_parseError = parseError;
	}

	public void setProcessedItems(int processedItems) {
		_processedItems = processedItems;
	}

	public void setProcessId(String processId) {
		_processId = processId;
	}
}
