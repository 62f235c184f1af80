/*
 * Immutable result of a TM restriction check. It carries three flags whose values the constructor
 * fixes: local TMs only, number of TMs allowed, and TM size allowed.
 */
package org.brarimex.editor.tm.services;

public class TmRestrictionValidationResult {

    private final boolean _localTmsOnly;

    private final boolean _numberOfTmsAllowed;

    private final boolean _tmsSizeAllowed;

    public TmRestrictionValidationResult(boolean localTmsOnly, boolean numberOfTmsAllowed, boolean tmsSizeAllowed) {
        _localTmsOnly = localTmsOnly;
        _numberOfTmsAllowed = numberOfTmsAllowed;
        _tmsSizeAllowed = tmsSizeAllowed;
    }

    public boolean isLocalTmsOnly() {
        return _localTmsOnly;
    }

    public boolean isNumberOfTmsAllowed() {
        return _numberOfTmsAllowed;
    }

    public boolean isTmsSizeAllowed() {
        return _tmsSizeAllowed;
    }
}
