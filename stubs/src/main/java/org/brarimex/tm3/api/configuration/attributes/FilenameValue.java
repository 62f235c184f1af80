// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): FilenameValue.
package org.brarimex.tm3.api.configuration.attributes;

public enum FilenameValue {
    ORIGINAL, FILENAME
}
