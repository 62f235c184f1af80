/*
 * Immutable outcome of an exchange: an optional result, an optional error message, and flags
 * derived from them.
 */
package org.brarimex.editor.context.services;

public class GlpExchangerResult<T> {

    private final T _result;
    private final boolean _errorOccurred;
    private final boolean _sessionExpired;
    private final String _errorMessage;

    public GlpExchangerResult() {
        this(null, null, false, false);
    }

    public GlpExchangerResult(String errorMessage) {
        // The error flag follows the message alone. new GlpExchangerResult<File>("failed") has
        // errorOccurred true and a null result, and a null message leaves the flag false. An empty
        // string still counts as an error.
        this(null, errorMessage, errorMessage != null, false);
    }

    public GlpExchangerResult(T result) {
        this(result, null, false, false);
    }

    public GlpExchangerResult(T result, String errorMessage) {
        this(result, errorMessage, errorMessage != null, false);
    }

    /**
     * The only public way to set sessionExpired; every other constructor passes false.
     */
    public GlpExchangerResult(T result, String errorMessage, boolean sessionExpired) {
        this(result, errorMessage, errorMessage != null, sessionExpired);
    }

    /**
     * The only place the fields are assigned, so each final field is set exactly once.
     */
    private GlpExchangerResult(T result, String errorMessage, boolean errorOccurred, boolean sessionExpired) {
        _result = result;
        _errorMessage = errorMessage;
        _errorOccurred = errorOccurred;
        _sessionExpired = sessionExpired;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }

    public T getResult() {
        return _result;
    }

    public boolean isErrorOccurred() {
        return _errorOccurred;
    }

    public boolean isSessionExpired() {
        return _sessionExpired;
    }
}
