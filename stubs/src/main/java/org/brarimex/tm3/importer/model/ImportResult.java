// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ImportResult.
package org.brarimex.tm3.importer.model;

import java.util.List;

/**
 * What an import did: items read and stored, and its errors.
 */
public class ImportResult {

    private int _processedItems;

    private int _committedItems;

    private List<String> _errorMessages;

    private Exception _error;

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

    public Exception getError() {
        return _error;
    }

    public void setError(Exception error) {
        _error = error;
    }
}
