/*
 * Result of a TM service call: a fixed value of type T plus a list of per-TM errors, an error
 * flag, a general message and a set of TM ids. The flag is true when the result is built from a
 * non-empty error list, and it turns true whenever addTmErrors adds at least one error. Nothing
 * ever sets it back to false.
 */
package org.brarimex.editor.tm.services;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TmServiceResult<T> {

    private boolean _errorOccured;

    private final T _result;

    private Set<String> _tmIds;

    private String _generalErrorMessage;

    private final List<TmServiceErrorHolder> _tmErrors;

    public TmServiceResult(T result) {
        this(false, result, null);
    }

    public TmServiceResult(T result, List<TmServiceErrorHolder> errors) {
        // Example: an empty list gives an error flag of false, and a list with one holder gives
        // true.
        this(errors != null && !errors.isEmpty(), result, errors);
    }

    private TmServiceResult(boolean errorOccured, T result, List<TmServiceErrorHolder> errors) {
        _result = result;
        // A null list is replaced by a new ArrayList so that addTmErrors can append to it. A given
        // list is kept and appended to, so the caller's list grows too.
        _tmErrors = errors == null ? new ArrayList<TmServiceErrorHolder>() : errors;
        setErrorOccured(errorOccured);
        // Defaults are an empty general message and an empty, modifiable HashSet of ids.
        setGeneralErrorMessage("");
        setTmIds(new HashSet<String>());
    }

    /**
     * Copies only the other result's TM errors; its value, general message and ids are ignored.
     */
    public void addErrors(TmServiceResult<T> result) {
        if (result != null) {
            addTmErrors(result.getTmErrors());
        }
    }

    public void addTmErrors(List<TmServiceErrorHolder> errors) {
        if (errors != null && !errors.isEmpty()) {
            getTmErrors().addAll(errors);
            setErrorOccured(true);
        }
    }

    public String getGeneralErrorMessage() {
        return _generalErrorMessage;
    }

    public T getResult() {
        return _result;
    }

    public List<TmServiceErrorHolder> getTmErrors() {
        return _tmErrors;
    }

    public boolean isErrorOccurred() {
        return _errorOccured;
    }

    public void setGeneralErrorMessage(String generalErrorMessage) {
        _generalErrorMessage = generalErrorMessage;
    }

    private void setErrorOccured(boolean errorOccured) {
        _errorOccured = errorOccured;
    }

    public Set<String> getTmIds() {
        return _tmIds;
    }

    public void setTmIds(Set<String> tmIds) {
        _tmIds = tmIds;
    }

}
