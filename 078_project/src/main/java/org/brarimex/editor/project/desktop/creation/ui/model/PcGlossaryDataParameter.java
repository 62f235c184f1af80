/*
 * Mutable holder pairing a glossary identifier with a read-only flag, through plain getters and
 * setters; the id starts null and the flag false.
 */
package org.brarimex.editor.project.desktop.creation.ui.model;

public class PcGlossaryDataParameter {

    private String glossaryId;
    private boolean readOnly;

    public String getGlossaryId() {
        return glossaryId;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setGlossaryId(String id) {
        glossaryId = id;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

}
