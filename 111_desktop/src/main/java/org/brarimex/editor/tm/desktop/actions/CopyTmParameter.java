/*
 * Carries a TM copy request to CopyTmAction: the dialog to close, the multilingual project and
 * target locale that locate the bilingual project, the TM id within it, and the new name, location
 * and language-inversion flag for copyLocalTm.
 */
package org.brarimex.editor.tm.desktop.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class CopyTmParameter extends AbstractProgressActionParameter {

    private String _dialogId;
    /**
     * Passed unchanged to copyLocalTm, and false when never set.
     */
    private boolean _invertLanguages;
    private String _mlProjectId;
    /**
     * Turned into a Locale by makeLocale without prior validation, then used to pick the bilingual
     * project.
     */
    private String _targetLocale;
    /**
     * Looked up by getTmConnectionDescriptorById, which must yield a local descriptor.
     */
    private String _tmId;
    private String _tmLocation;
    private String _tmName;

    public String getDialogId() {
        return _dialogId;
    }

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public String getTargetLocale() {
        return _targetLocale;
    }

    public String getTmId() {
        return _tmId;
    }

    public String getTmLocation() {
        return _tmLocation;
    }

    public String getTmName() {
        return _tmName;
    }

    public boolean isInvertLanguages() {
        return _invertLanguages;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setInvertLanguages(boolean invertLanguages) {
        _invertLanguages = invertLanguages;
    }

    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

    public void setTargetLocale(String targetLocale) {
        _targetLocale = targetLocale;
    }

    public void setTmId(String tmId) {
        _tmId = tmId;
    }

    public void setTmLocation(String tmLocation) {
        _tmLocation = tmLocation;
    }

    public void setTmName(String tmName) {
        _tmName = tmName;
    }
}
