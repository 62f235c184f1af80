// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): BlacklistUrlProtocol.
package org.brarimex.tm3.solr.blacklist.model;

/**
 * The URL prefixes of the kinds of blacklist.
 */
public enum BlacklistUrlProtocol {
    LOCAL("local://"), TMGR("tmgr://"), TMGRS("tmgrs://");

    private final String _protocol;

    BlacklistUrlProtocol(String protocol) {
        _protocol = protocol;
    }

    public String getProtocol() {
        return _protocol;
    }
}
