/*
 * Carries the create-local-glossary dialog's values into CreateLocalGlossaryAction as a plain
 * mutable bean. It also holds the proceed flag, which the warning dialog's answer sets on this
 * same instance.
 */
package org.brarimex.editor.glossary.desktop.actions;

import org.brarimex.editor.glossary.actions.AbstractAddOrModifyGlossaryActionParameter;

public class CreateLocalGlossaryActionParameter extends
AbstractAddOrModifyGlossaryActionParameter {
    
    /**
     * Identifies the create dialog so the action can close it once the glossary is added.
     */
    private String           _dialogId;
    
    private String           _glossaryPath;
    
    /**
     * False until the user answers Yes to the non-default-location warning. While false,
     * longProcess may show that warning instead of creating the glossary.
     */
    private boolean          _proceed;
    
    private boolean          _readOnly;
    
    /**
     * When true, the action asks the restriction service whether the glossary may be selected.
     */
    private boolean          _selected;
    
    private String           _sourceLocale;
    
    /**
     * A locale code that the action parses with Locale.makeLocale.
     */
    private String           _targetLocale;
    
    public String getDialogId() {
        return _dialogId;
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
    
    public boolean isProceed() {
        return _proceed;
    }
    
    public boolean isReadOnly() {
        return _readOnly;
    }
    
    public boolean isSelected() {
        return _selected;
    }
    
    public void setDialogId(final String dialogId) {
        _dialogId = dialogId;
    }
    
    public void setGlossaryPath(final String glossaryPath) {
        _glossaryPath = glossaryPath;
    }
    
    public void setProceed(final boolean proceed) {
        _proceed = proceed;
    }
    
    public void setReadOnly(final boolean readOnly) {
        _readOnly = readOnly;
    }
    
    public void setSelected(final boolean selected) {
        _selected = selected;
    }
    
    public void setSourceLocale(final String sourceLocale) {
        _sourceLocale = sourceLocale;
    }
    
    public void setTargetLocale(final String targetLocale) {
        _targetLocale = targetLocale;
    }
    
}
