// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ConnectionInfo.
package org.brarimex.tm3.api;

import org.brarimex.foundation.locale.Locale;

/**
 * Where and how a repository is reached. Two infos are equal when they are of the same class and
 * have the same {@link #toString()}, which names the class and the address.
 */
public abstract class ConnectionInfo {

    private String _name;

    private Locale _source;

    private Locale _target;

    private String _userAgent;

    private String _sessionUser;

    private boolean _readOnly;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public Locale getSource() {
        return _source;
    }

    public void setSource(Locale source) {
        _source = source;
    }

    public Locale getTarget() {
        return _target;
    }

    public void setTarget(Locale target) {
        _target = target;
    }

    public String getUserAgent() {
        return _userAgent;
    }

    public void setUserAgent(String userAgent) {
        _userAgent = userAgent;
    }

    public String getSessionUser() {
        return _sessionUser;
    }

    public void setSessionUser(String sessionUser) {
        _sessionUser = sessionUser;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
    }

    /** The address (path or URL) this info points at; the name when it has none. */
    public String getAddress() {
        return getName();
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && obj.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getAddress() + "]";
    }
}
