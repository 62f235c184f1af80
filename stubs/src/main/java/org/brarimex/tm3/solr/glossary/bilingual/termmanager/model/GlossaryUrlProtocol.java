// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): GlossaryUrlProtocol.
package org.brarimex.tm3.solr.glossary.bilingual.termmanager.model;

/**
 * The URL prefixes of the kinds of glossary.
 */
public enum GlossaryUrlProtocol {
    LOCAL("local://"), TMGR("tmgr://"), TMGRS("tmgrs://");

    private final String _protocol;

    GlossaryUrlProtocol(String protocol) {
        _protocol = protocol;
    }

    public String getProtocol() {
        return _protocol;
    }
}
