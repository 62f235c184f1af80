// Stand-in for the maker's tm3 spell-check library: URL prefixes of spell-check connections.
package org.brarimex.tm3.spellcheck.model;

public enum SpellCheckUrlProtocol {
    /** Followed by the dictionary path without extension: the .dic and .aff files share it. */
    HUNSPELL("hunspell:");

    private final String _protocol;

    SpellCheckUrlProtocol(String protocol) {
        _protocol = protocol;
    }

    public String getProtocol() {
        return _protocol;
    }
}
