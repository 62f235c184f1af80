// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmField.
package org.brarimex.tm3.api;

/**
 * The fields TUs can be sorted by.
 */
public enum TmField {
    ID, SOURCE, TARGET, CREATION_DATE, CREATION_USER, MODIFICATION_DATE, MODIFICATION_USER, WORKGROUP,
    PREVIOUS_MD5_CHECKSUM, NEXT_MD5_CHECKSUM
}
