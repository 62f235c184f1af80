/*
 * Lists the term table columns that getTerms takes alongside a sort order, and maps each of them
 * to the matching glossary field of the underlying API.
 */
package org.brarimex.editor.terminologyadmin.services;

import org.brarimex.tm3.api.glossary.GlossaryField;

public enum TerminologyAdminColumnType {
    CREATION_DATE, CREATION_USER, DESCRIPTION, ID, MODIFICATION_DATE, MODIFICATION_USER, SOURCE, TARGET;

    /**
     * The mapping goes one to one by name, and every constant has a case, so the default branch is
     * reached only if a constant is added without a matching case here.
     */
    public GlossaryField convert() {
        switch (this) {
        case ID:
            return GlossaryField.ID;
        case CREATION_DATE:
            return GlossaryField.CREATION_DATE;
        case CREATION_USER:
            return GlossaryField.CREATION_USER;
        case MODIFICATION_DATE:
            return GlossaryField.MODIFICATION_DATE;
        case MODIFICATION_USER:
            return GlossaryField.MODIFICATION_USER;
        case SOURCE:
            return GlossaryField.SOURCE;
        case TARGET:
            return GlossaryField.TARGET;
        case DESCRIPTION:
            return GlossaryField.DESCRIPTION;
        default:
            throw new IllegalArgumentException(String.format("%s is unknown terminology admin column", toString()));
        }
    }
}
