/*
 * Holds the request for the modify-local-glossary action. It adds a dialog id, glossary id and
 * path, read-only and selected flags, and locale codes to the inherited fields. It only stores
 * values; ModifyLocalGlossaryAction.checkParameter validates them.
 */
package org.brarimex.editor.glossary.desktop.actions;

import org.brarimex.editor.glossary.actions.AbstractAddOrModifyGlossaryActionParameter;

public class ModifyLocalGlossaryActionParameter extends AbstractAddOrModifyGlossaryActionParameter {

    /**
     * Required; the action closes this dialog after a successful change.
     */
    private String _dialogId;

    /**
     * Required; used to look up the existing descriptor in the glossary configuration item.
     */
    private String _glossaryId;

    private String _glossaryPath;

    private boolean _readOnly;

    private boolean _selected;

    private String _sourceLocale;

    /**
     * Locale code string; it must pass Locale.checkLocale and selects the BL project.
     */
    private String _targetLocale;

    public String getDialogId() {
        return _dialogId;
    }

    public String getGlossaryId() {
        return _glossaryId;
    }

    public String getGlossaryPath() {
        return _glossaryPath;
    }

    public String getSourceLocale() {
        return _sourceLocale;
    }

    public String getTargetLocale() {
        return _targetLocale;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setGlossaryId(String glossaryId) {
        _glossaryId = glossaryId;
    }

    public void setGlossaryPath(String glossaryPath) {
        _glossaryPath = glossaryPath;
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
}
