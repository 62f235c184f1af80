// Stand-in for the maker's tm3 XLIFF tools library: a file a tool could not process, and why.
package org.brarimex.tm3.xliff.tools.statistics;

public class ErrorHolder {

    private final String _documentPath;
    private final String _errorMessage;

    public ErrorHolder(String documentPath, String errorMessage) {
        _documentPath = documentPath;
        _errorMessage = errorMessage;
    }

    public String getDocumentPath() {
        return _documentPath;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }
}
