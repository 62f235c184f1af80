/*
 * Application-wide options for the spellchecker named by these fields: whether it is enabled
 * (default false) and whether it checks as you type (default true). Each setter raises the
 * modified flag only when the value changes, and clearModified lowers it again.
 */
package org.brarimex.editor.spellcheck.services.item;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;

public class SpellcheckMsOfficeConfigurationItem implements ApplicationConfigurationItem {

    private boolean _modified;

    private boolean _msOfficeSpellcheckEnabled = false;

    private boolean _msOfficeSpellAsYouType = true;

    public void clearModified() {
        setModified(false);
    }

    public boolean isModified() {
        return _modified;
    }

    public boolean isMsOfficeSpellAsYouType() {
        return _msOfficeSpellAsYouType;
    }

    public boolean isMsOfficeSpellcheckEnabled() {
        return _msOfficeSpellcheckEnabled;
    }

    public void setMsOfficeSpellAsYouType(boolean msOfficeSpellAsYouType) {
        // Comparing first means that setting true while the value is already true leaves
        // isModified as it was, so a redundant write does not count as an edit.
        if (msOfficeSpellAsYouType != isMsOfficeSpellAsYouType()) {
            _msOfficeSpellAsYouType = msOfficeSpellAsYouType;
            setModified(true);
        }
    }

    public void setMsOfficeSpellcheckEnabled(boolean msOfficeSpellcheckEnabled) {
        if (msOfficeSpellcheckEnabled != isMsOfficeSpellcheckEnabled()) {
            _msOfficeSpellcheckEnabled = msOfficeSpellcheckEnabled;
            setModified(true);
        }
    }

    private void setModified(boolean modified) {
        _modified = modified;
    }

}
