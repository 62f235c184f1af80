package org.brarimex.editor.quicktools.glossary;

import org.brarimex.editor.actions.services.sequence.EventParameter;

/**
 * Carries the id of the glossary that was just created to the sequencer's event from
 * "qtCreateLocalGlossary".
 */
public class QtImportIntoNewGlossaryEventParam implements EventParameter {

    private final String _glossaryId;

    public QtImportIntoNewGlossaryEventParam(final String glossaryId) {
        _glossaryId = glossaryId;
    }

    public String getGlossaryId() {
        return _glossaryId;
    }
}
