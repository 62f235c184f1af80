// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): GlossaryField.
package org.brarimex.tm3.api.glossary;

public enum GlossaryField {
    ID, SOURCE, TARGET, DESCRIPTION, CREATION_DATE, CREATION_USER, MODIFICATION_DATE, MODIFICATION_USER
}
