/*
 * Holds no settings of its own, only the modified flag that isModified reports and clearModified
 * resets.
 */
package org.brarimex.editor.preferences.services.items;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;

public class AdvancedSettingsConfigurationItem implements ApplicationConfigurationItem {

    private boolean _modified;

    @Override
    public void clearModified() {
        setModified(false);
    }

    @Override
    public boolean isModified() {
        return _modified;
    }

    private void setModified(boolean modified) {
        _modified = modified;
    }
}
