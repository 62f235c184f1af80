// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): SolrServerHeader.
package org.brarimex.tm3.commonlayer.model;

import org.brarimex.foundation.locale.Locale;

/**
 * What a local repository folder says about itself: its name, locales, kind and format version.
 */
public class SolrServerHeader {

    private final String _connectionName;

    private final Locale _source;

    private final Locale _target;

    private final SolrServerType _type;

    private final int _version;

    private final long _creationDate;

    public SolrServerHeader(String connectionName, Locale source, Locale target, SolrServerType type, int version,
            long creationDate) {
        _connectionName = connectionName;
        _source = source;
        _target = target;
        _type = type;
        _version = version;
        _creationDate = creationDate;
    }

    public String getConnectionName() {
        return _connectionName;
    }

    public Locale getSource() {
        return _source;
    }

    public Locale getTarget() {
        return _target;
    }

    public SolrServerType getType() {
        return _type;
    }

    public int getVersion() {
        return _version;
    }

    public long getCreationDate() {
        return _creationDate;
    }
}
