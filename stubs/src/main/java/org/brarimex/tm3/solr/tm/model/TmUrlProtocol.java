// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmUrlProtocol.
package org.brarimex.tm3.solr.tm.model;

/**
 * The URL prefixes of the kinds of TM.
 */
public enum TmUrlProtocol {
    LOCAL("local://"), TM("tm://"), TMS("tms://"), GLTM("gltm://"), WF("wf://");

    private final String _value;

    TmUrlProtocol(String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }
}
