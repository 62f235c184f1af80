/*
 * Carries the id of a freshly created glossary from a `pcCreateLocalGlossary` event to
 * `PcImportIntoNewGlossarySequencer`, which imports into it.
 */
package org.brarimex.editor.project.desktop.creation.glossary.imports;

import org.brarimex.editor.actions.services.sequence.EventParameter;

public class PcImportIntoNewGlossaryEventParam implements EventParameter {

    private final String _glossaryId;

    public PcImportIntoNewGlossaryEventParam(String glossaryId) {
        _glossaryId = glossaryId;
    }

    public String getGlossaryId() {
        return _glossaryId;
    }

}
