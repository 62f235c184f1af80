// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ServerInfo.
package org.brarimex.tm3.api;

import org.brarimex.foundation.locale.Locale;

/**
 * What a connected repository reports about itself.
 */
public class ServerInfo {

    private final String _name;

    private final Locale _sourceLocale;

    private final Locale _targetLocale;

    private final boolean _readOnly;

    private final boolean _admin;

    public ServerInfo(String name, Locale sourceLocale, Locale targetLocale, boolean readOnly, boolean admin) {
        _name = name;
        _sourceLocale = sourceLocale;
        _targetLocale = targetLocale;
        _readOnly = readOnly;
        _admin = admin;
    }

    public String getName() {
        return _name;
    }

    public Locale getSourceLocale() {
        return _sourceLocale;
    }

    public Locale getTargetLocale() {
        return _targetLocale;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    /** True when the connection may administer (clean up) the repository. */
    public boolean isAdmin() {
        return _admin;
    }

    @Override
    public String toString() {
        return _name + " (" + _sourceLocale + " > " + _targetLocale + ")";
    }
}
