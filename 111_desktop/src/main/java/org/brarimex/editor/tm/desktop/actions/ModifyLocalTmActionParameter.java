/*
 * Plain bean holding the edit dialog's values for a local TM. ModifyLocalTmAction requires the tm
 * name, target locale and tm id to be non-empty, and uses the target locale only to find the BL
 * project. It reads read-only, selected and priority into the new descriptor; the source locale is
 * stored here but not read there.
 */
package org.brarimex.editor.tm.desktop.actions;

import org.brarimex.editor.tm.actions.AbstractTmActionParameter;

public class ModifyLocalTmActionParameter
        extends AbstractTmActionParameter {

    /**
     * Text form of the priority; TmPriorityProvider.convertToBooleanValue turns it into the
     * descriptor's primary flag.
     */
    private String _priority;
    private boolean _readOnly;
    private boolean _selected;
    private String _sourceLocale;
    private String _targetLocale;
    /**
     * Id of the existing descriptor to replace within the project's TM configuration.
     */
    private String _tmId;
    private String _tmName;

    public String getPriority() {
        return _priority;
    }

    public String getSourceLocale() {
        return _sourceLocale;
    }

    public String getTargetLocale() {
        return _targetLocale;
    }

    public String getTmId() {
        return _tmId;
    }

    public String getTmName() {
        return _tmName;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setPriority(String priority) {
        _priority = priority;
    }

    public void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
    }

    public void setSelected(boolean selected) {
        _selected = selected;
    }

    public void setSourceLocale(String sourceLocale) {
        _sourceLocale = sourceLocale;
    }

    public void setTargetLocale(String targetLocale) {
        _targetLocale = targetLocale;
    }

    public void setTmId(String tmId) {
        _tmId = tmId;
    }

    public void setTmName(String tmName) {
        _tmName = tmName;
    }
}
