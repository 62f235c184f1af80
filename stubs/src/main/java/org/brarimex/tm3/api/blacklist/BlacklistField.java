// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): BlacklistField.
package org.brarimex.tm3.api.blacklist;

public enum BlacklistField {
    ID, TEXT, SUGGESTION
}
