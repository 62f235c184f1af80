/*
 * Holds the settings for creating a local glossary as a mutable bean: the id of the dialog that
 * sent them, the glossary name and path, the source and target locales, and a proceed flag. It
 * extends the progress-action parameter base, so an action can run it as a long task. Every field
 * starts as null or false and can be changed at any time through its setter.
 */
package org.brarimex.editor.quicktools.glossary;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtCreateLocalGlossaryParameter extends AbstractProgressActionParameter {

    private String  _dialogId;

    private String  _glossaryName;

    private String  _glossaryPath;

    private boolean _proceed;

    private String  _sourceLocale;

    private String  _targetLocale;

    public String getDialogId() {
        return _dialogId;
    }

    public String getGlossaryName() {
        return _glossaryName;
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

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setGlossaryName(String glossaryName) {
        _glossaryName = glossaryName;
    }

    public void setGlossaryPath(String glossaryPath) {
        _glossaryPath = glossaryPath;
    }

    public void setProceed(boolean proceed) {
        _proceed = proceed;
    }

    public void setSourceLocale(String sourceLocale) {
        _sourceLocale = sourceLocale;
    }

    public void setTargetLocale(String targetLocale) {
        _targetLocale = targetLocale;
    }
}
