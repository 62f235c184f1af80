/*
 * Pairs a result value with a list of BlacklistServiceErrorHolder entries and an error flag. The
 * flag becomes true as soon as a non-empty list is supplied. No public method turns it back to
 * false.
 */
package org.brarimex.editor.blacklist.services;

import java.util.ArrayList;
import java.util.List;

public class BlacklistServiceResult<T> {

    private boolean _errorOccurred;

    private final List<BlacklistServiceErrorHolder> _errors;
    private final T _result;

    public BlacklistServiceResult(T result) {
        // Gives an empty error list and a false flag.
        this(result, null, false);
    }

    public BlacklistServiceResult(T result, List<BlacklistServiceErrorHolder> errors) {
        // The flag follows the list: null or empty gives false, one or more entries gives true.
        this(result, errors, errors != null && !errors.isEmpty());
    }

    private BlacklistServiceResult(T result, List<BlacklistServiceErrorHolder> errors, boolean errorOccurred) {
        _result = result;
        // A null list is replaced by a new ArrayList, so getErrors never returns null and
        // addErrors can always append; a non-null list is stored as given, not copied, and later
        // additions go into it.
        _errors = (errors == null) ? new ArrayList<>() : errors;
        setErrorOccurred(errorOccurred);
    }

    public void addErrors(List<BlacklistServiceErrorHolder> errors) {
        // Null or empty input is ignored and leaves the flag unchanged.
        if (errors != null && !errors.isEmpty()) {
            getErrors().addAll(errors);
            setErrorOccurred(true);
        }
    }

    public List<BlacklistServiceErrorHolder> getErrors() {
        return _errors;
    }

    public T getResult() {
        return _result;
    }

    public boolean isErrorOccurred() {
        return _errorOccurred;
    }

    private void setErrorOccurred(boolean errorOccurred) {
        _errorOccurred = errorOccurred;
    }

}
