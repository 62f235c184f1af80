/*
 * Result of a check run whose exception list and error count are fixed at construction, since both
 * setters are private.
 */
package org.brarimex.editor.transcheck.services;

import java.util.List;

public class TranscheckResult {

    /**
     * The caller's list is kept by reference and returned as is, and it may be null.
     */
    private List<Throwable> _exceptions;

    private int _numberOfErrors;

    public TranscheckResult(List<Throwable> exceptions, int numberOfErrors) {
        setExceptions(exceptions);
        setNumberOfErrors(numberOfErrors);
    }

    public List<Throwable> getExceptions() {
        return _exceptions;
    }

    public int getNumberOfErrors() {
        return _numberOfErrors;
    }

    private void setExceptions(List<Throwable> exceptions) {
        _exceptions = exceptions;
    }

    private void setNumberOfErrors(int numberOfErrors) {
        _numberOfErrors = numberOfErrors;
    }
}
