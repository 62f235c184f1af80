// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): SystemAttributeEnum.
package org.brarimex.tm3.api;

/**
 * The attributes the engine itself sets on TUs and queries.
 */
public enum SystemAttributeEnum {
    FILENAME("x-filename"), PROJECT("x-project");

    private final String _attribute;

    SystemAttributeEnum(String attribute) {
        _attribute = attribute;
    }

    public String attribute() {
        return _attribute;
    }
}
