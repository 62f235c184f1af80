/*
 * Stores one on/off switch for quotations, which starts off. setEnable raises the modified flag
 * only when it actually changes the value, and clearModified lowers the flag again.
 */
package org.brarimex.editor.preferences.services.items;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;

public class QuotationConfigurationItem implements ApplicationConfigurationItem {

    private boolean _enable;

    private boolean _modified;

    public void clearModified() {
        setModified(false);
    }

    public boolean isEnable() {
        return _enable;
    }

    public boolean isModified() {
        return _modified;
    }

    public void setEnable(final boolean enable) {
        if (_enable != enable) {
            _enable = enable;
            setModified(true);
        }
    }

    public void setModified(final boolean modified) {
        _modified = modified;
    }
}
