// Stand-in for the maker's tm3 spell-check library: the Bing spell-check mode.
package org.brarimex.tm3.spellcheck.bing;

public enum BingSpellMode {
    SPELL
}
