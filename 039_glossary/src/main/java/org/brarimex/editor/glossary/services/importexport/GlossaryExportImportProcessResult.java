/*
 * Gathers the outcome of a glossary import, export or batch process: item counts, error messages,
 * an exception, a parse error and a process id. extractDataFromBatchProcessResult fills every
 * field except the parse error from a BatchProcessResult, and setParseError sets that one on its
 * own.
 */
package org.brarimex.editor.glossary.services.importexport;

import java.util.List;

import org.brarimex.tm3.api.BatchProcessResult;

/**
 * GlossaryExportImportProcessResult class is used to hold the general information regarding a glossary
 * import/export/batchprocess.
 */
public class GlossaryExportImportProcessResult {

    private int _committedItems;
    /**
     * Starts null, so addErrorMessage works only after setErrorMessages or
     * extractDataFromBatchProcessResult has supplied a list.
     */
    private List<String> _errorMessages;
    private Exception _exception;
    private String _parseError;
    private int _processedItems;

    private String _processId;

    /**
     * Adds to whatever list is currently held, including one taken from a BatchProcessResult.
     */
    public void addErrorMessage(String message) {
        getErrorMessages().add(message);
    }

    /**
     * Overwrites any values set earlier; the parse error is left as it was.
     */
    public void extractDataFromBatchProcessResult(BatchProcessResult batchProcessResult) {
        setCommittedItems(batchProcessResult.getCommittedItems());
        setException(batchProcessResult.getError());
        setErrorMessages(batchProcessResult.getErrorMessages());
        setProcessedItems(batchProcessResult.getProcessedItems());
        setProcessId(batchProcessResult.getProcessId());
    }

    public int getCommittedItems() {
        return _committedItems;
    }

    public List<String> getErrorMessages() {
        return _errorMessages;
    }

    public Exception getException() {
        return _exception;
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

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setErrorMessages(List<String> errorMessages) {
        _errorMessages = errorMessages;
    }

    public void setException(Exception exception) {
        _exception = exception;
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
