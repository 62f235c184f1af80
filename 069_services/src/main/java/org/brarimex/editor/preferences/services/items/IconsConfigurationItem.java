/*
 * Holds the toolbar icon preferences: whether text is shown with icons, starting true, and the
 * icon size, starting at medium. Both setters raise the modified flag only on a real change, and
 * clearModified resets it.
 */
package org.brarimex.editor.preferences.services.items;

import java.util.Objects;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;

public class IconsConfigurationItem implements ApplicationConfigurationItem {

    private boolean _displayText;

    /**
     * Starts at ICON_MEDIUM, so getIconSize is not null until someone passes null to setIconSize.
     */
    private IconsIconSizeEnum _iconSize = IconsIconSizeEnum.ICON_MEDIUM;

    private boolean _modified;

    public IconsConfigurationItem() {
        super();
        _displayText = true;
    }

    public void clearModified() {
        setModified(false);
    }

    public IconsIconSizeEnum getIconSize() {
        return _iconSize;
    }

    public boolean isDisplayText() {
        return _displayText;
    }

    public boolean isModified() {
        return _modified;
    }

    public void setDisplayText(boolean displayText) {
        if (_displayText != displayText) {
            _displayText = displayText;
            setModified(true);
        }
    }

    public void setIconSize(IconsIconSizeEnum iconSize) {
        // Objects.equals keeps the check working when null is passed or stored. For enum constants
        // this gives the same result as a reference comparison.
        if (!Objects.equals(_iconSize, iconSize)) {
            _iconSize = iconSize;
            setModified(true);
        }
    }

    public void setModified(boolean modified) {
        _modified = modified;
    }
}
