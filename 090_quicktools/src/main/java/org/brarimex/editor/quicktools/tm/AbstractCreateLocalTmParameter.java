/*
 * A mutable bean carrying the create-local-TM request: dialog id, source and target locale
 * strings, TM name and target folder path. AbstractCreateLocalTmAction requires all five to be
 * non-empty. It converts the locales with Locale.makeLocale and combines path and name through
 * LocalTmPathPreparator.
 */
package org.brarimex.editor.quicktools.tm;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public abstract class AbstractCreateLocalTmParameter extends AbstractProgressActionParameter {
    private String _dialogId;
    private String _sourceLocale;
    private String _targetLocale;
    /**
     * Used both to build the file path and as the descriptor's name.
     */
    private String _tmName;
    private String _tmPath;

    public String getDialogId() {
        return _dialogId;
    }

    public String getSourceLocale() {
        return _sourceLocale;
    }

    public String getTargetLocale() {
        return _targetLocale;
    }

    public String getTmName() {
        return _tmName;
    }

    public String getTmPath() {
        return _tmPath;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setSourceLocale(String sourceLocale) {
        _sourceLocale = sourceLocale;
    }

    public void setTargetLocale(String targetLocale) {
        _targetLocale = targetLocale;
    }

    public void setTmName(String tmName) {
        _tmName = tmName;
    }

    public void setTmPath(String tmPath) {
        _tmPath = tmPath;
    }
}
