/*
 * Mutable holder for the outcome of a TM import or export: committed and processed item counts, an
 * exception, error messages, a parse error and a process id. It is filled either by copying fields
 * from a batch result or an import result, or through its setters.
 */
package org.brarimex.editor.tm.services.importexport;

import java.util.List;

import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.importer.model.ImportResult;

public class TmExportImportProcessResult {

    private int _committedItems;
    private Exception _error;
    /**
     * Stays null until a setter or extract method assigns a list; addErrorMessage appends to
     * whichever list is held, so one must be assigned first.
     */
    private List<String> _errorMessages;
    /**
     * Neither extract method touches this field; only setParseError sets it.
     */
    private String _parseError;
    private int _processedItems;
    private String _processId;

    public TmExportImportProcessResult() {
    }

    public void addErrorMessage(String message) {
        getErrorMessages().add(message);
    }

    /**
     * Copies five fields, including the process id, and replaces any values set earlier.
     */
    public void extractDataFromBatchProcessResult(BatchProcessResult batchProcessResult) {
        setCommittedItems(batchProcessResult.getCommittedItems());
        setError(batchProcessResult.getError());
        setErrorMessages(batchProcessResult.getErrorMessages());
        setProcessedItems(batchProcessResult.getProcessedItems());
        setProcessId(batchProcessResult.getProcessId());
    }

    /**
     * Copies four fields; unlike the batch variant it leaves the process id and any parse error as
     * they were.
     */
    public void extractDataFromImportResult(ImportResult result) {
        setCommittedItems(result.getCommittedItems());
        setError(result.getError());
        setErrorMessages(result.getErrorMessages());
        setProcessedItems(result.getProcessedItems());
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
