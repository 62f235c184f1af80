// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): UpdateOption.
package org.brarimex.tm3.api;

public enum UpdateOption {
    APPEND, OVERWRITE, DONTOVERWRITE, OVERWRITE_WHEN_IDENTICAL_ATTRIBUTES, SKIP
}
