/*
 * Immutable result of a restriction check, made of two boolean flags named local-blacklists-only
 * and number-of-blacklists-allowed. Both flags are fixed in the constructor.
 */
package org.brarimex.editor.blacklist.services;

public class BlacklistRestrictionValidationResult {

    private final boolean _localBlacklistsOnly;
    private final boolean _numberOfBlacklistsAllowed;

    public BlacklistRestrictionValidationResult(boolean localBlacklistsOnly, boolean numberOfBlacklistsAllowed) {
        _localBlacklistsOnly = localBlacklistsOnly;
        _numberOfBlacklistsAllowed = numberOfBlacklistsAllowed;
    }

    public boolean isLocalBlacklistsOnly() {
        return _localBlacklistsOnly;
    }

    public boolean isNumberOfBlacklistsAllowed() {
        return _numberOfBlacklistsAllowed;
    }

}
