// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): BatchProcessResult.
package org.brarimex.tm3.api;

import java.util.List;

/**
 * What a batch job (export, import, removal, copy) did: items processed and committed, and its errors.
 */
public class BatchProcessResult {

    private String _processId;

    private int _processedItems;

    private int _committedItems;

    private List<String> _errorMessages;

    private TmException _error;

    public String getProcessId() {
        return _processId;
    }

    public void setProcessId(String processId) {
        _processId = processId;
    }

    public int getProcessedItems() {
        return _processedItems;
    }

    public void setProcessedItems(int processedItems) {
        _processedItems = processedItems;
    }

    public int getCommittedItems() {
        return _committedItems;
    }

    public void setCommittedItems(int committedItems) {
        _committedItems = committedItems;
    }

    public List<String> getErrorMessages() {
        return _errorMessages;
    }

    public void setErrorMessages(List<String> errorMessages) {
        _errorMessages = errorMessages;
    }

    public TmException getError() {
        return _error;
    }

    public void setError(TmException error) {
        _error = error;
    }
}
