/*
 * Immutable carrier of a result value, an optional error text and an error flag. The no-argument
 * constructor yields a null result with no error.
 */
package org.brarimex.editor.project.services;

public class RestrictiveServiceResult<T>
{
    private final String _error;

    private final boolean _errorOccured;

    private final T      _result;

    public RestrictiveServiceResult()
    {
        this( null );
    }

    public RestrictiveServiceResult( T result )
    {
        this( result, null, false );
    }

    /**
     * The flag is stored independently of the text, so callers should test isErrorOccured rather
     * than checking the error for null.
     */
    public RestrictiveServiceResult( T result, String error, boolean errorOccured )
    {
        _result = result;
        _error = error;
        _errorOccured = errorOccured;
    }

    public String getError()
    {
        return _error;
    }

    public T getResult()
    {
        return _result;
    }

    public boolean isErrorOccured()
    {
        return _errorOccured;
    }
}
