/*
 * Mutable holder for a TM identifier, a priority and a read-only flag, read and written through
 * plain accessors.
 */
package org.brarimex.editor.project.desktop.creation.ui.model;

public class PcTmDataParameter {

    /**
     * The priority is kept as a String, so this class enforces no numeric range or format on it.
     */
    private String _priority;
    private boolean _readOnly;

    private String _tmId;

    public String getPriority() {
        return _priority;
    }

    public String getTmId() {
        return _tmId;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    public void setPriority(String priority) {
        _priority = priority;
    }

    public void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
    }

    public void setTmId(String tmId) {
        _tmId = tmId;
    }
}
