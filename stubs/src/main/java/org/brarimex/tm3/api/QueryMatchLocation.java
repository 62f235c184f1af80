// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): QueryMatchLocation.
package org.brarimex.tm3.api;

public enum QueryMatchLocation {
    SOURCE, TARGET, SOURCE_AND_TARGET
}
